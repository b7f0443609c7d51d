/*
 * Stand-in for the Flutter engine's application class: the engine is a host program and is not
 * rebuilt, so there is nothing to initialise here.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
