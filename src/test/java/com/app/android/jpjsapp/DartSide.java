/*
 * Drives the app under Robolectric. start builds the activity, listens on the event channel and
 * settles. line turns one text command into a method call, a scan result, a notification tap, a
 * battery level, a hot upload, a notification dump or a timed wait, and then settles again. settle
 * runs the main looper and starts each requested service by hand, because Robolectric only records
 * start requests. Each reply, event and started activity goes through print, which keeps the line
 * in out for the tests and echoes it to the console.
 */
package com.app.android.jpjsapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.zxing.client.android.Intents;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The Dart side's stand-in: the Flutter engine and the Dart code can't run here. It starts
 * MyApplication and MainActivity under Robolectric as Android does, listens on the event channel,
 * then plays each line of the file -Dcalls (README.md lists the lines) and prints what comes back.
 * The tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    private static final String METHOD_CHANNEL = "dar.flutter.io/method_channel_jpjs";
    private static final String EVENT_CHANNEL = "dar.flutter.io/event_channel_jpjs";
    /** Whole numbers arrive as Integer (Long past 32 bits), fractions as Double, as Flutter's codec gives them. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(DartSide::number).create();

    /**
     * The last byte written to System.out: the app prints some lines without their end, the first
     * in MyApplication.onCreate, before this class loads.
     */
    private static int lastByte = 0;

    static {
        // Replaces System.out with a pass-through stream that records the last byte written, so
        // print can tell whether the console is in the middle of a line. The array write is
        // overridden as well, because FilterOutputStream's own version would send each byte
        // through write(int).
        System.setOut(new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                // An empty write leaves lastByte unchanged.
                lastByte = length > 0 ? bytes[offset + length - 1] : lastByte;
                out.write(bytes, offset, length);
            }

            @Override
            public void write(int b) throws IOException {
                lastByte = b;
                out.write(b);
            }
        }, true));
    }

    /** Every line printed, in order. */
    final List<String> out = new ArrayList<>();
    MainActivity activity;
    boolean listening;
    /** The last activity started with a component: the scan screen that "scan" answers. */
    Intent scanIntent;

    /**
     * Plays the file named by the calls property, one line at a time; if the property is not set,
     * Paths.get receives null and the test fails.
     */
    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line(line);
        }
    }

    void start() throws IOException {
        // If the storage property is set, external storage points at that folder, made absolute
        // and created when missing. Storage is reported as mounted in either case.
        if (System.getProperty("storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(
                    Files.createDirectories(Paths.get(System.getProperty("storage")).toAbsolutePath()));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No run calls the hot-level server that the code names: by default it is this machine's.
        MyApplication.hotServer = System.getProperty("hotServer", "http://127.0.0.1");
        // setup runs the activity's create, start and resume steps, so the app is running before
        // the listener is attached.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        listening = activity.getFlutterView().listen(EVENT_CHANNEL, event -> print("event " + event));
        settle();
    }

    void line(String line) throws Exception {
        // The line is trimmed, its first word picks the command, and the rest, which may be empty,
        // is the argument.
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            // A blank line returns without settling, as does a line that starts with #.
            case "":
                return;
            case "call":
                String[] call = rest.split("\\s+", 2);
                // When no JSON part follows the method name, the arguments parse as an empty map.
                call(call[0], GSON.fromJson(call.length > 1 ? call[1] : "{}", Object.class));
                break;
            case "scan":
                // An empty text answers the remembered scan screen as cancelled; any other text is
                // returned as the scan result. scanIntent is null until an activity with a
                // component has started.
                shadowOf(activity).receiveResult(scanIntent, rest.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        new Intent().putExtra(Intents.Scan.RESULT, rest));
                break;
            case "tap":
                tap(rest);
                break;
            case "battery":
                shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(rest));
                break;
            case "uploadHot":
                ((MyApplication) activity.getApplication()).uploadHot(Long.valueOf(rest));
                break;
            case "notifications":
                for (StatusBarNotification shown : shadowOf(notificationManager()).getActiveNotifications()) {
                    print("notification " + shown.getId() + " " + describe(shown.getNotification()));
                }
                break;
            case "wait":
                // Waits in real time and idles the main looper every 10 ms, so results that
                // background threads post back are handled during the wait.
                for (long end = System.currentTimeMillis() + Long.parseLong(rest); System.currentTimeMillis() < end; ) {
                    shadowOf(getMainLooper()).idle();
                    Thread.sleep(10);
                }
                break;
            default:
                if (!words[0].startsWith("#")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                return;
        }
        settle();
    }

    void call(final String method, Object arguments) {
        // Each outcome prints one reply line that names the method, so tests can match the exact
        // text.
        activity.getFlutterView().invokeMethod(METHOD_CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("reply " + method + ": success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("reply " + method + ": error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                print("reply " + method + ": notImplemented");
            }
        });
    }

    /** Sends the broadcast of the shown notification's button with that action. */
    private void tap(String action) throws Exception {
        // Fires the first button, in any notification, whose pending intent carries that action;
        // the settle that follows delivers what it caused.
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            for (Notification.Action button : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (action.equals(shadowOf(button.actionIntent).getSavedIntent().getAction())) {
                    button.actionIntent.send();
                    return;
                }
            }
        }
        print("tap " + action + ": no such button");
    }

    private String describe(Notification notification) {
        // A notification without the update layout is read from its standard extras, and its
        // progress reads 0 when none was set.
        if (notification.contentView == null || notification.contentView.getLayoutId() != R.layout.zsystem_activity_notification_update_item) {
            return "title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " progress=" + notification.extras.getInt(Notification.EXTRA_PROGRESS);
        }
        // The update layout is inflated so its title, percent label and bar can be read back as
        // they would appear.
        View view = notification.contentView.apply(activity, null);
        return "title=" + ((TextView) view.findViewById(R.id.notificationTitle)).getText()
                + " text=" + ((TextView) view.findViewById(R.id.notificationPercent)).getText()
                + " progress=" + ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress();
    }

    /** Runs the main looper, starts each service that the app asked for, prints each activity it started. */
    @SuppressWarnings("unchecked")
    private void settle() {
        shadowOf(getMainLooper()).idle();
        Intent intent;
        // Loops until no start requests remain, so a service started by another service's start
        // command also runs. Each service is created and given start id 1, and the looper then
        // runs again for anything it posted.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            ResolveInfo service = activity.getPackageManager().resolveService(intent, 0);
            // An intent that matches no declared service is reported and skipped instead of
            // failing the run.
            if (service == null) {
                print("service not found " + intent.getComponent());
                continue;
            }
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            // Only intents with a component are remembered for scan; the others are still printed.
            if (intent.getComponent() != null) {
                scanIntent = intent;
            }
            print("activity " + intent.getAction() + " " + (intent.getComponent() == null ? null
                    : intent.getComponent().getClassName()) + " " + intent.getData() + " " + intent.getType());
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void print(String line) {
        out.add(line);
        // Starts a new line first when the last output did not end in one. lastByte begins at 0,
        // so the first print always does.
        System.out.println(lastByte == '\n' ? line : "\n" + line);
    }

    /**
     * Whole numbers that fit in an int give Integer, larger ones give Long, and anything else
     * gives Double. For example, 42 gives Integer 42, 5000000000 gives Long, and 0.5 fails
     * parseLong and gives Double 0.5.
     */
    private static Number number(JsonReader in) throws IOException {
        String text = in.nextString();
        try {
            long value = Long.parseLong(text);
            return value == (int) value ? (Number) (int) value : (Number) value;
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }
}
