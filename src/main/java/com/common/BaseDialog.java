/*
 * Does for dialogs what BaseActivity does for activities: every key event is reported to
 * DebugKeyEventManager with the dialog's context, then offered to a KeyRemapControllerDialog. Only
 * when the remapper returns false does the event reach Dialog's own dispatch.
 */
package com.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelleza.hims.tv.api.KeyRemapControllerDialog;

public class BaseDialog extends Dialog {
    /**
     * Null until getKeyRemapController first runs, then reused for the dialog's lifetime.
     */
    private KeyRemapControllerDialog keyRemapController;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Protected like the matching Dialog constructor, so only subclasses can pass the cancel
     * listener.
     */
    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DebugKeyEventManager.onKeyEventAppear(this.getContext(), event);
        if (keyRemapIfNeed(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    public KeyRemapControllerDialog getKeyRemapController() {
        if (keyRemapController == null)
            keyRemapController = new KeyRemapControllerDialog(this);
        return keyRemapController;
    }

    private boolean keyRemapIfNeed(KeyEvent event) {
        // Unlike the activity version, the remapper gets only the key code and action, so repeat
        // count and meta state are not passed on.
        return getKeyRemapController().onKeyEvent(event.getKeyCode(), event.getAction());
    }
}
