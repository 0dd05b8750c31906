package com.mstar.android.tv;

/** Stand-in for the TV firmware's MStar API (not served by any registry): the TV's input source, kept in memory. */
public class TvCommonManager {
    private static final TvCommonManager instance = new TvCommonManager();
    private int inputSource;

    public static TvCommonManager getInstance() {
        return instance;
    }

    public int getCurrentTvInputSource() {
        return inputSource;
    }

    public boolean setInputSource(int source) {
        inputSource = source;
        return true;
    }
}
