/*
 * Forwards each CI manager UI event to K_onUiEvent and returns its boolean result unchanged.
 */
package com.prideto.mtvplay.tvapi.listener;

import com.mstar.android.tv.TvCiManager;

public abstract class K_OnUiEventListener implements TvCiManager.OnUiEventListener {

    @Override
    public boolean onUiEvent(int msg) {

        return K_onUiEvent(msg);
    }


    public abstract boolean K_onUiEvent(int msg);
}
