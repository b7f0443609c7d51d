/*
 * Stand-in for the player SDK's notification builder (the SDK is served by no registry): it builds
 * the player notification, which opens the given activity, and keeps the four buttons' intents,
 * which the player adds as the notification's actions when it shows it.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class XmNotificationCreater {
    private static XmNotificationCreater instance;
    private PendingIntent startOrPausePendingIntent;
    private PendingIntent prePendingIntent;
    private PendingIntent nextPendingIntent;
    private PendingIntent closePendingIntent;

    public static synchronized XmNotificationCreater getInstanse(Context context) {
        if (instance == null) {
            instance = new XmNotificationCreater();
        }
        return instance;
    }

    public Notification initNotification(Context context, Class<?> activityClass) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
        return new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(contentIntent)
                .build();
    }

    public void setStartOrPausePendingIntent(PendingIntent pendingIntent) {
        startOrPausePendingIntent = pendingIntent;
    }

    public void setPrePendingIntent(PendingIntent pendingIntent) {
        prePendingIntent = pendingIntent;
    }

    public void setNextPendingIntent(PendingIntent pendingIntent) {
        nextPendingIntent = pendingIntent;
    }

    public void setClosePendingIntent(PendingIntent pendingIntent) {
        closePendingIntent = pendingIntent;
    }

    /** The buttons whose intents are set: play/pause, previous, next, close. */
    public Notification.Action[] getActions() {
        List<Notification.Action> actions = new ArrayList<>();
        addAction(actions, "播放/暂停", startOrPausePendingIntent);
        addAction(actions, "上一首", prePendingIntent);
        addAction(actions, "下一首", nextPendingIntent);
        addAction(actions, "关闭", closePendingIntent);
        return actions.toArray(new Notification.Action[0]);
    }

    private static void addAction(List<Notification.Action> actions, String title, PendingIntent intent) {
        if (intent != null) {
            actions.add(new Notification.Action(0, title, intent));
        }
    }
}
