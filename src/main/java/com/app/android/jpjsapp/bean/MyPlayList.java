package com.app.android.jpjsapp.bean;

import java.util.List;

/**
 * The play list that the Dart side sends as listData, and that getNowPlayList sends back.
 */
public class MyPlayList {
    public String bookName;
    public int bagId;
    public int index;
    /** 0 list loop, 1 single loop, 2 single, 3 list. */
    public int playModel;
    /** 1 while the user only listens on trial. */
    public int mPlayState;
    public List<MyTrack> list;

    public static class MyTrack {
        public long dataId;
        public String trackTitle;
        public String trackIntro;
        public String playUrl32;
        public String pic;
        public int duration;
    }
}
