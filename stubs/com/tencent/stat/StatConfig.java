/* Stand-in for the analytics SDK's settings: an analytics service, not rebuilt. */
package com.tencent.stat;

public class StatConfig {
    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}
