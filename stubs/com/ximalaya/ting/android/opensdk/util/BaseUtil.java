/*
 * Stand-in for the player SDK's process helpers (the SDK is served by no registry). The player
 * stand-in runs in the app's own process, whose name is the package name.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.app.Application;
import android.content.Context;

public class BaseUtil {
    public static boolean isMainApp() {
        return !Application.getProcessName().contains(":");
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
