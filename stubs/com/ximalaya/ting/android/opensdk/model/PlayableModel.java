/* Stand-in for the player SDK's playable item (the SDK is served by no registry). */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    private long dataId;
    private String kind;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
