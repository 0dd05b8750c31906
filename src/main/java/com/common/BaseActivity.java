/*
 * Keeps the screen on and routes every key event through a debug hook and a lazily created key
 * remapper before normal dispatch. dispatchKeyEvent first reports the event to
 * DebugKeyEventManager, then asks the KeyRemapControllerActivity; if that returns true the event
 * is consumed and the framework never sees it.
 */
package com.common;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.api.KeyRemapControllerActivity;

public class BaseActivity  extends AppCompatActivity {
    /**
     * Null until getKeyRemapController first runs, then reused for the activity's lifetime.
     */
    private KeyRemapControllerActivity keyRemapController;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before remapping, so the debug hook sees every event, including ones the remapper
        // consumes.
        DebugKeyEventManager.onKeyEventAppear(this, event);
        if (keyRemapIfNeed(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every create, so the display stays awake while any subclass is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppDecisionConfig.logActivityRun)
            Log.d("LogActivityRun", "OnCreate Activity:" + this.getLocalClassName() + " App: " + this.getApplication());
    }

    public KeyRemapControllerActivity getKeyRemapController() {
        if (keyRemapController == null)
            keyRemapController = new KeyRemapControllerActivity(this);
        return keyRemapController;
    }

    private boolean keyRemapIfNeed(KeyEvent event) {
        return getKeyRemapController().onKeyEvent(event);
    }

    /**
     * Calls the superclass back handling directly, bypassing any onBackPressed override in a
     * subclass.
     */
    public void forceBack() { super.onBackPressed(); }
}
