/*
 * Lazily creates one shared wrapper, then forwards reads and switches of the TV input source to
 * TvCommonManager's own instance.
 */
package com.prideto.mtvplay.tvapi;

import com.mstar.android.tv.TvCommonManager;

/**
 * Passes on to the firmware's TvCommonManager.
 */
public class K_TvCommonManager {
    private static K_TvCommonManager instance;

    public static K_TvCommonManager getInstance() {
        // No locking here, so the first call is expected on one thread.
        if (instance == null)
            instance = new K_TvCommonManager();
        return instance;
    }

    public int K_getCurrentTvInputSource() {
        return TvCommonManager.getInstance().getCurrentTvInputSource();
    }

    public boolean K_setInputSource(int source) {
        return TvCommonManager.getInstance().setInputSource(source);
    }
}
