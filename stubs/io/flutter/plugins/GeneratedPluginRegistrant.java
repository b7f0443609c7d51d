/*
 * Stand-in for the registrant that Flutter's tool generates: no plugins are known, so it
 * registers none.
 */
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
    }
}
