/* Stand-in for the player SDK's album model, filled from the content catalogue. */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;
}
