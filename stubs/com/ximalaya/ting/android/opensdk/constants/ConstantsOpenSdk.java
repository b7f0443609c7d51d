/* Stand-in for the player SDK's constants (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {
    public static boolean isDebug = true;
}
