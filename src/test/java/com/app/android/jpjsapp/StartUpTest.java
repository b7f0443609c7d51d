/*
 * Checks what start-up leaves in place and the simple method-channel replies: a battery level, the
 * error when the level is -1, the version string, and notImplemented for an unknown method.
 */
package com.app.android.jpjsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

public class StartUpTest extends AppTest {

    @Test
    public void appAndActivityStartWithTheirChannels() {
        assertTrue(dart.activity.getApplication() instanceof MyApplication);
        assertTrue(dart.listening);
        assertTrue(MyApplication.eventSink != null);
        assertEquals(Color.TRANSPARENT, dart.activity.getWindow().getStatusBarColor());
        assertEquals("official", MyApplication.getChannel(dart.activity));
    }

    @Test
    public void batteryLevelOrUnavailable() throws Exception {
        // Both calls run before any assertion, and printed only checks that a line is present, so
        // the order of the two replies is not tested.
        line("battery 57");
        line("call getBatteryLevel {}");
        line("battery -1");
        line("call getBatteryLevel {}");
        assertTrue(printed("reply getBatteryLevel: success 57"));
        assertTrue(printed("reply getBatteryLevel: error UNAVAILABLE Battery level not available."));
    }

    @Test
    public void currentVersionAndUnknownMethod() throws Exception {
        line("call getCurrentVersion {}");
        line("call noSuchMethod {}");
        assertTrue(printed("reply getCurrentVersion: success 1.0.0"));
        assertTrue(printed("reply noSuchMethod: notImplemented"));
    }
}
