/* Stand-in for the player SDK's page of tracks, filled from the content catalogue. */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {
    private final List<Track> tracks;

    public TrackList(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
