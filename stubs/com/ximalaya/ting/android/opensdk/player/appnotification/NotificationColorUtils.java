/* Stand-in for the player SDK's notification setting (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.player.appnotification;

public class NotificationColorUtils {
    public static boolean isTargerSDKVersion24More = false;
}
