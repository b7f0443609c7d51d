/*
 * Stand-in for the Flutter engine's messenger: the engine is a host program and is not rebuilt.
 * It keeps the handlers that the app's channels register, by channel name, and hands the Dart
 * side's calls and listening to them.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** A call with no handler is not implemented; a handler's exception is an error reply, as in Flutter. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Returns false when nothing listens to that channel. */
    public boolean listen(String channel, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(null, events);
        }
        return handler != null;
    }
}
