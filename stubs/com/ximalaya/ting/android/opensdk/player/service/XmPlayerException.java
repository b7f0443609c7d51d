/* Stand-in for the player SDK's playback error (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
