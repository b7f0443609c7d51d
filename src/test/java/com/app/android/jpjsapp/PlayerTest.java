package com.app.android.jpjsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class PlayerTest extends AppTest {
    private static final String START = "event {\"type\":\"player\",\"status\":\"onPlayStart\"}";
    private static final String STOP = "event {\"type\":\"player\",\"status\":\"onPlayStop\"}";
    private static final String TRY_END = "event {\"type\":\"player\",\"status\":\"onTryListenEnd\"}";

    private static String switchedTo(int id) {
        return "event {\"type\":\"player\",\"status\":\"onSoundSwitch\",\"id\":" + id + "}";
    }

    /**
     * Looks the notification up by its fixed id and returns null when nothing is shown under that
     * id.
     */
    private Notification playerNotification() {
        return shadowOf((NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(611226);
    }

    @Test
    public void albumFromTheContentServiceOrItsError() throws Exception {
        // Id 1 is expected to resolve to an album, and id 9 to come back as an error reply.
        line("call getAlbumJsonInfo {\"platformbid\":\"1\",\"platform\":\"xmly\"}");
        line("call getAlbumJsonInfo {\"platformbid\":\"9\",\"platform\":\"xmly\"}");
        assertTrue(printed("reply getAlbumJsonInfo: success {\"id\":1,\"albumTitle\":\"示例专辑\"}"));
        assertTrue(printed("reply getAlbumJsonInfo: error album not found: 9 null"));
    }

    @Test
    public void chaptersComePageByPage() throws Exception {
        line("call getChaptersJsonInfo {\"platformbid\":\"1\",\"platform\":\"xmly\",\"page\":1,\"pageSize\":2}");
        line("call getChaptersJsonInfo {\"platformbid\":\"1\",\"platform\":\"xmly\",\"page\":2,\"pageSize\":2}");
        // Relies on start printing nothing, so the two replies are the first two lines: page 1 of
        // size 2 holds 11 and 12, and page 2 holds only 13.
        assertTrue(dart.out.get(0).matches("reply getChaptersJsonInfo: success \\[.*\"dataId\":11},.*\"dataId\":12}]"));
        assertTrue(dart.out.get(1).matches("reply getChaptersJsonInfo: success \\[\\{[^{]*\"dataId\":13}]"));
    }

    @Test
    public void playListPlaysTheFirstTrackWithTheNotification() throws Exception {
        line(playList(0, 0, true, "u", "u", "u"));
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"uploadPlaying\",\"id\":11}"));
        // The switch to track 11 must be reported before playback starts.
        assertTrue(dart.out.indexOf(switchedTo(11)) < dart.out.indexOf(START));
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onConnected\"}"));
        assertEquals(4, playerNotification().actions.length);
        assertEquals("u1", MyApplication.openid);
        // The stored book name is expected to be the bag id 5 as text, since the list data carries
        // no bookName.
        assertEquals("5", dart.activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("nowPlayBookName", null));
    }

    @Test
    public void aTrackWithoutSourceGivesAnError() throws Exception {
        line(playList(0, 0, true, (String) null));
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onError\"}"));
        assertFalse(printed(START));
    }

    @Test
    public void transportMovesThroughTheLoadedList() throws Exception {
        // With playNow false, nothing starts until playerPlay.
        line(playList(3, 0, false, "u", "u", "u"));
        assertFalse(printed(START));
        line("call playerPlay {}");
        assertTrue(printed(START));
        line("call playerNext {}");
        assertTrue(printed(switchedTo(12)));
        line("call playerPrev {}");
        line("call playerPrev {}");
        // Stepping back from 12 reports 11 once; the second playerPrev, at the start of a list in
        // model 3, must not switch again.
        assertEquals(1, Collections.frequency(dart.out, switchedTo(11)));
        line("call playerPause {}");
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onPlayPause\"}"));
        assertFalse(XmPlayerManager.getInstance(dart.activity).isPlaying());
    }

    @Test
    public void playModelsAsSetAndReported() throws Exception {
        line(playList(0, 0, true, "u", "u", "u"));
        // In model 0, stepping back from the first of three tracks wraps to index 2, as the first
        // reply shows.
        line("call playerPrev {}");
        line("call getNowPlayList {}");
        line("call setPlayModel {\"model\":1}");
        line("call getNowPlayList {}");
        // A new list with model 3 resets the index to 0 but keeps model 1 from setPlayModel.
        line(playList(3, 0, true, "u"));
        line("call getNowPlayList {}");
        List<String> replies = dart.out.stream().filter(line -> line.startsWith("reply getNowPlayList")).collect(Collectors.toList());
        assertTrue(replies.get(0).startsWith("reply getNowPlayList: success {\"bagId\":0,\"index\":2,\"playModel\":0,"));
        assertTrue(replies.get(0).contains("\"dataId\":13,\"trackTitle\":\"t2\""));
        assertTrue(replies.get(1).contains("\"index\":2,\"playModel\":1,"));
        assertTrue(replies.get(2).contains("\"index\":0,\"playModel\":1,"));
    }

    @Test
    public void seekReportsTheProgressAtThatPart() throws Exception {
        line(playList(0, 0, true, "u"));
        // Half of a 30-second track is 15000 of 30000 ms.
        line("call seekToByPercent {\"percent\":0.5}");
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onPlayProgress\",\"now\":15000,\"all\":30000}"));
        assertFalse(printed(STOP));
    }

    @Test
    public void trialListeningEndsNearTheTracksEnd() throws Exception {
        line(playList(0, 1, true, "u"));
        // In trial mode, 95% is not yet the end. 100% must give the trial end immediately followed
        // by stop, and the notification stays until tryListenRealse removes it and resets
        // mPlayState.
        line("call seekToByPercent {\"percent\":0.95}");
        assertFalse(printed(STOP));
        line("call seekToByPercent {\"percent\":1.0}");
        assertTrue(dart.out.indexOf(TRY_END) + 1 == dart.out.indexOf(STOP));
        assertNotNull(playerNotification());
        line("call tryListenRealse {}");
        assertNull(playerNotification());
        assertEquals(0, MyApplication.mPlayState);
    }

    @Test
    public void tryListenStopStopsWithoutTrialEnd() throws Exception {
        line(playList(0, 1, true, "u"));
        line("call tryListenStop {}");
        assertTrue(printed(STOP));
        assertFalse(printed(TRY_END));
    }

    @Test
    public void notificationButtonsReachTheReceiver() throws Exception {
        line(playList(0, 0, true, "u", "u"));
        // Each tap of the combined button toggles playback, pausing first and then playing.
        line("tap com.app.android.jpjsapp.PLAY_PAUSE_START");
        assertFalse(XmPlayerManager.getInstance(dart.activity).isPlaying());
        line("tap com.app.android.jpjsapp.PLAY_PAUSE_START");
        assertTrue(XmPlayerManager.getInstance(dart.activity).isPlaying());
        line("tap com.app.android.jpjsapp.PLAY_NEXT");
        assertEquals(1, XmPlayerManager.getInstance(dart.activity).getCurrentIndex());
        line("tap com.app.android.jpjsapp.PLAY_PRE");
        assertEquals(0, XmPlayerManager.getInstance(dart.activity).getCurrentIndex());
    }

    @Test
    public void adCallbacksReachTheDartSide() throws Exception {
        // Reads the manager's private listener list by reflection and takes the first entry, which
        // is expected to be the app's listener.
        Field field = XmPlayerManager.class.getDeclaredField("adsStatusListeners");
        field.setAccessible(true);
        IXmAdsStatusListener listener = ((List<IXmAdsStatusListener>) field.get(XmPlayerManager.getInstance(dart.activity))).get(0);
        listener.onStartPlayAds(null, 0);
        listener.onCompletePlayAds();
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onStartPlayAds\"}"));
        assertTrue(printed("event {\"type\":\"player\",\"status\":\"onCompletePlayAds\"}"));
    }
}
