/*
 * Stand-in for the Flutter engine's activity (io.flutter.app.FlutterActivity): the engine is a
 * host program and is not rebuilt. Its view is the messenger that the app's channels attach to.
 */
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterActivity extends Activity {
    private final BinaryMessenger flutterView = new BinaryMessenger();

    public BinaryMessenger getFlutterView() {
        return flutterView;
    }
}
