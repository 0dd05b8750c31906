/*
 * Sends remote-control key presses through the custom key map held in StaticMemory, turning them
 * into player actions, catalog actions, a synthesized OK press or menu actions. onKeyEvent tries,
 * in order, the player manager if one was set, the channels catalog if the activity is one, and
 * then the map entries for the key code. A description of the last remapped key is kept in a
 * static string.
 */
package com.pelleza.hims.tv.api;

import android.app.Activity;
import android.view.KeyEvent;

import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.pelleza.hims.tv.screens.StandartMainMenuListener;

public class KeyRemapControllerActivity {
    Activity activity;
    StandartMainMenuListener mainMenuListener;
    /**
     * Volatile, so other threads see the latest write. It is set on the player, catalog, OK and
     * key-up paths and set to null when no entry matches; early returns and key-down events leave
     * it unchanged.
     */
    public static volatile String lastRemapedKeyInfo;
    ManagerPlayer managerPlayer;

    public void setManagerPlayer(ManagerPlayer probManagerPlayer) { managerPlayer = probManagerPlayer; }

    public KeyRemapControllerActivity(Activity probactivity) {
        activity = probactivity;
        mainMenuListener = new StandartMainMenuListener(activity);
    }

    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (StaticMemory.instance().customRemoteMap == null || StaticMemory.instance().customRemoteMap.isEmpty())
            return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP) // don't need remap standard key and back key
            return false;
        // The one-element array lets the callee hand back the map item it used; that item is read
        // below to build the log text.
        RemoteMapInfo.MapItem[] remapedMapItemList = new RemoteMapInfo.MapItem[1];
        remapedMapItemList[0] = null;
        // managerPlayer stays null until setManagerPlayer is called, and until then the player
        // step is skipped.
        if (managerPlayer != null && managerPlayer.onCustomKeyPressed(keyCode, action, StaticMemory.instance().customRemoteMap, remapedMapItemList)){
            lastRemapedKeyInfo = "Remaped player action, pressed key:" + keyCode + " remaped to action:" + remapedMapItemList[0].actionAsType().name();
            return true;
        }
        if (activity instanceof ActivityChannelsCatalog) {
            if (((ActivityChannelsCatalog) activity).onCustomKeyPressed(event, StaticMemory.instance().customRemoteMap, remapedMapItemList)){
                lastRemapedKeyInfo = "Remaped channel action, pressed key:" + keyCode + " remaped to action:" + remapedMapItemList[0].actionAsType().name();
                return true;
            }
        }
        // The first entry with this code decides, except for events that are neither down nor up,
        // which move on to later entries.
        for (RemoteMapInfo.MapItem mapItem : StaticMemory.instance().customRemoteMap)
            if (mapItem.code == keyCode) {
                if (mapItem.actionAsType() == MenuInfo.MenuType.REMAP_ACTION_OK) {
                    // The new event keeps the original action but uses the center D-pad code, so
                    // both the press and the release reach the activity's normal OK handling.
                    KeyEvent newEvent = new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER);
                    lastRemapedKeyInfo = "Remaped \"OK\", pressed key:" + keyCode + " remaped to key:" + newEvent.getKeyCode();
                    return activity.dispatchKeyEvent(newEvent);
                }
                // The press is consumed without running anything, so the menu action runs only
                // once, on release.
                if (action == KeyEvent.ACTION_DOWN)
                    return true;
                if (action == KeyEvent.ACTION_UP) {
                    MenuInfo menuInfo = new MenuInfo(mapItem.actionAsType(), mapItem.targetId);
                    if (mainMenuListener.onItemRun(menuInfo))
                        lastRemapedKeyInfo = "Remaped action, pressed key:" + keyCode + " remaped to action:" + mapItem.actionAsType().name();
                    else
                        lastRemapedKeyInfo = "Action not executed, pressed key:" + keyCode + " remaped to action:" + mapItem.actionAsType().name() + ((mapItem.actionAsType() != MenuInfo.MenuType.UNKNOWN) ? "" : "(" + mapItem.getActionAsString() + ")");
                    return true;
                }
            }
        lastRemapedKeyInfo = null;
        return false;
    }
}
