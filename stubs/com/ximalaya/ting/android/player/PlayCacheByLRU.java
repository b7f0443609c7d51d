/* Stand-in for the player SDK's play cache setting (the SDK is served by no registry). */
package com.ximalaya.ting.android.player;

public class PlayCacheByLRU {
    public static int PLAY_CACHE_NUM = 5;
}
