package com.mstar.android.tv;

/** Stand-in for the TV firmware's MStar API (not served by any registry): the CI module's events. */
public class TvCiManager {
    public interface OnUiEventListener {
        boolean onUiEvent(int msg);
    }
}
