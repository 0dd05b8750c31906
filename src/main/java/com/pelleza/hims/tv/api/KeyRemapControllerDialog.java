/*
 * For a dialog, applies only the OK entries of the custom key map: a key mapped to the OK action
 * is resent to the dialog as a center D-pad event with the same action. Unmapped keys, navigation
 * keys and an empty map return false, so the caller handles them.
 */
package com.pelleza.hims.tv.api;

import android.app.Dialog;
import android.view.KeyEvent;

import com.pelleza.hims.tv.StaticMemory;

public class KeyRemapControllerDialog {
    Dialog dialog;

    public KeyRemapControllerDialog(Dialog probDialog) {
        dialog = probDialog;
    }

    public boolean onKeyEvent(int keyCode, int action) {
        if (StaticMemory.instance().customRemoteMap == null || StaticMemory.instance().customRemoteMap.isEmpty())
            return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP) // don't need remap standard key and back key
            return false;
        for (RemoteMapInfo.MapItem mapItem : StaticMemory.instance().customRemoteMap)
            if (mapItem.code == keyCode && mapItem.actionAsType() == MenuInfo.MenuType.REMAP_ACTION_OK) {
                KeyEvent newEvent = new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER);
                // Returns whatever the dialog reports for the synthesized event; later map entries
                // are not checked.
                return dialog.dispatchKeyEvent(newEvent);
            }
        return false;
    }
}
