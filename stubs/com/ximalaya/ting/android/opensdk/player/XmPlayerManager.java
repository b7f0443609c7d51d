/*
 * Stand-in for the player SDK's player (the SDK is served by no registry; the player is a device).
 * It plays nothing aloud: it keeps the play list, index, mode and state, checks that each track
 * it starts has a source, and calls its listeners as the player does. While a track plays, the
 * notification given to init is shown under its id, with the buttons of XmNotificationCreater.
 * No ads are rebuilt: ad listeners are kept and never called.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private static XmPlayerManager instance;

    private final Context context;
    private final List<IXmPlayerStatusListener> playerStatusListeners = new ArrayList<>();
    private final List<IXmAdsStatusListener> adsStatusListeners = new ArrayList<>();
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private List<Track> playList = new ArrayList<>();
    private int index = -1;
    private int state = STOPPED;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private boolean breakpointResume = true;
    private boolean connected;
    private int notificationId;
    private Notification notification;

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    /** Stops the player, removes its notification and forgets it with its listeners. */
    public static synchronized void release() {
        if (instance != null) {
            instance.state = STOPPED;
            if (instance.notification != null) {
                instance.notificationManager().cancel(instance.notificationId);
            }
            instance = null;
        }
    }

    public interface IConnectListener {
        void onConnected();
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        connectListeners.add(listener);
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        playerStatusListeners.add(listener);
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        adsStatusListeners.add(listener);
    }

    /**
     * The flag is stored but never read and no position is kept, so nothing resumes here, whereas
     * the SDK with this on resumes a track where it last stopped.
     */
    public void setBreakpointResume(boolean breakpointResume) {
        this.breakpointResume = breakpointResume;
    }

    /** Readies the player with its notification; the connect listeners hear of it once, later. */
    public void init(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
        if (!connected) {
            connected = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (IConnectListener listener : connectListeners) {
                        listener.onConnected();
                    }
                }
            });
        }
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public List<Track> getPlayList() {
        return playList;
    }

    public int getCurrentIndex() {
        return index;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    /** Loads the list at index without playing it. */
    public void setPlayList(List<Track> list, int startIndex) {
        state = STOPPED;
        playList = new ArrayList<>(list);
        index = startIndex;
    }

    public void playList(List<Track> list, int startIndex) {
        Track last = current();
        setPlayList(list, startIndex);
        switchTo(last);
    }

    public void play() {
        Track track = current();
        if (track == null || state == PLAYING) {
            return;
        }
        String file = track.getDownloadedSaveFilePath();
        if (file != null ? !new File(file).isFile() : track.getPlayUrl32() == null) {
            state = STOPPED;
            XmPlayerException exception = new XmPlayerException("no source for track " + track.getDataId());
            for (IXmPlayerStatusListener listener : playerStatusListeners) {
                listener.onError(exception);
            }
            return;
        }
        // Listeners are called on the calling thread before play returns, unlike the SDK, whose
        // player service reports start and errors asynchronously.
        state = PLAYING;
        if (notification != null) {
            notification.actions = XmNotificationCreater.getInstanse(context).getActions();
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, track.getTrackTitle());
            notificationManager().notify(notificationId, notification);
        }
        for (IXmPlayerStatusListener listener : playerStatusListeners) {
            listener.onPlayStart();
        }
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            for (IXmPlayerStatusListener listener : playerStatusListeners) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        if (state != STOPPED) {
            state = STOPPED;
            for (IXmPlayerStatusListener listener : playerStatusListeners) {
                listener.onPlayStop();
            }
        }
    }

    public void playNext() {
        skip(1);
    }

    public void playPre() {
        skip(-1);
    }

    /** Reports the position at that part of the current track's duration. */
    public void seekToByPercent(float percent) {
        // Unlike the SDK, which moves playback to that point, this only reports the position once,
        // and nothing later starts from it.
        Track track = current();
        if (track == null) {
            return;
        }
        int duration = track.getDuration() * 1000;
        for (IXmPlayerStatusListener listener : playerStatusListeners) {
            listener.onPlayProgress((int) (percent * duration), duration);
        }
    }

    /** The loop modes go round the list; the others stop at its ends. */
    private void skip(int step) {
        int size = playList.size();
        int next = index + step;
        if (size == 0 || (next < 0 || next >= size)
                && playMode != PlayMode.PLAY_MODEL_LIST_LOOP && playMode != PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            return;
        }
        Track last = current();
        state = STOPPED;
        index = (next + size) % size;
        switchTo(last);
    }

    private void switchTo(Track last) {
        for (IXmPlayerStatusListener listener : playerStatusListeners) {
            listener.onSoundSwitch(last, current());
        }
        play();
    }

    private Track current() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
