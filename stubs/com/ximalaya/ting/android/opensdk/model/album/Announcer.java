/* Stand-in for the player SDK's announcer model (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
