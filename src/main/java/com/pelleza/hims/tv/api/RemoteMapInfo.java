/*
 * Maps remote-control key codes to menu actions. Each MapItem carries either a raw action string,
 * resolved lazily by actionAsType, or a MenuType given directly. Every new List starts with one
 * built-in mapping.
 */
package com.pelleza.hims.tv.api;

import android.view.KeyEvent;

import java.util.ArrayList;

public class RemoteMapInfo {

    public static class MapItem {
        public MapItem( int key_, String action_, String targetId_ ){
            code = key_;
            action = action_;
            targetId = targetId_;
        }

        public MapItem( int key_, MenuInfo.MenuType type_, String targetId_ ){
            code = key_;
            type = type_;
            targetId = targetId_;
        }

        /**
         * Parses the action string only when no usable type is stored. For example, an item built
         * with "OK" resolves to REMAP_ACTION_OK. An item built from a MenuType returns that type
         * as is.
         */
        public MenuInfo.MenuType actionAsType(){
            if( type == null || type == MenuInfo.MenuType.UNKNOWN ) {
                type = MenuInfo.MenuType.fromString(action);
            }
            return type;
        }

        public int code;
        private String action;
        private MenuInfo.MenuType type = null;
        public String targetId;

        /**
         * Returns null for items built from a MenuType.
         */
        public String getActionAsString(){return action;}
    }

    public RemoteMapInfo (){}

    public static class List extends ArrayList<MapItem>{
        /**
         * Each new List already holds the Enter key mapped to REMAP_ACTION_OK with no target, so
         * any later add comes after it.
         */
        public List(){
            add( new MapItem(KeyEvent.KEYCODE_ENTER, MenuInfo.MenuType.REMAP_ACTION_OK, null) );
        }
    }
}
