/*
 * Stores app state in Android SharedPreferences across separate files: login data (token,
 * credentials, IP address, room), general settings (favorite package list as JSON, logo URL,
 * restart time, manager pin), EPG reminders, wake-up items and per-item VOD positions. Reminders
 * and wake-ups are read lazily into static lists on first access. Each add or remove edits that
 * list in memory and then rewrites the whole list as a JSON array. Every write uses apply, which
 * updates the in-memory preferences at once and saves to disk in the background.
 */
package com.pelleza.hims.tv;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.FileUtility;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.epg.EPGProgram;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PrefUtils {
    private static final String TOKEN = "token";
    private static final String LOGIN = "login";
    private static final String PASS = "pass";
    private static final String IP_ADDRESS = "ip_address";
    private static final String ROOM = "room";


    /**
     * File names, not keys: login values, general settings, reminders and wake-ups each use their
     * own file. VOD_SAVED_POSITIONS below also names a file, whose keys are the item strings
     * themselves.
     */
    private static final String LOGIN_PREFS_FILE = "login_prefs_file";
    private static final String SHARED_PREFS_FILE = "shared_prefs_file";
    private static final String SHARED_EGPNOTIFY_PREFS_FILE = "egpnotify_shared_prefs_file";
    private static final String SHARED_WAKEUPS_PREFS_FILE = "wakeup_shared_prefs_file";

    private static final String VOD_SAVED_POSITIONS = "vod_saved_positions";
    private static final String SAVED_LOGO_URL = "saved_logo_url";

    /**
     * One Gson instance serves every JSON conversion here; Gson objects hold no per-call state and
     * can be shared.
     */
    static Gson gson = new Gson();
    private static final String FAVORITES_APPLICATION = "favoritesApplication";
    private static final String EGPNOTIFY = "egpnotify";
    private static final String WAKEUPNOTIFY = "wakeupnotify";

    private static final String LAST_TIME_RESTART_APP_BYRESOLVE_REBOOTCASE = "LastTimeRestartAppByResolveRebootCase";
    private static final String SAVED_SYSTEM_MANAGER_PINCODE = "saved_system_manager_pincode";

    //helper classes
    public static class EpgProgramNotify implements Serializable {
        /**
         * Gson writes these fields by name, so renaming one changes the stored JSON, and earlier
         * saved entries would no longer fill it on load.
         */
        public String channelID;
        public EPGProgram epgProgram;
        public EpgProgramNotify(String _channelId, EPGProgram _epgProgram) {
            epgProgram = _epgProgram;
            channelID = _channelId;
        }

        /**
         * Compares the channel id and the program's epgItem, not the whole EPGProgram. A null
         * channelID, epgProgram or epgItem on this entry, or a null argument program, throws
         * NullPointerException.
         */
        boolean isEqual(String _channelId, EPGProgram _epgProgram) {
            return channelID.equals(_channelId) && epgProgram.epgItem.equals(_epgProgram.epgItem);
        }
    }

    /**
     * Null means not yet read from storage. Once loaded, these lists are the working copy that
     * each method edits and then saves in full.
     */
    static ArrayList<EpgProgramNotify> programs = null;
    static ArrayList<WakeUpItem> wakeUpItems = null;
    //end helper classes

    public static void addPackageToFavorites(Context context, String packageName){
        ArrayList<String> elements = loadFavoritesApplication(context);
        // No duplicate check: adding a package already present stores it twice, and one
        // removePackageFromFavorites call then deletes only the first copy.
        elements.add(packageName);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        // If serialization throws, apply still runs with no pending change, so the stored list
        // stays as it was.
        try {
            editor.putString(FAVORITES_APPLICATION, gson.toJson(elements));
        }
         catch (Throwable e){
            e.printStackTrace();
        }

        editor.apply();
    }

    public static void removePackageFromFavorites(Context context, String packageName){
        ArrayList<String> elements = loadFavoritesApplication(context);

        int indexOf = elements.indexOf(packageName);
        // Returns without writing when the package is absent; indexOf matches with equals.
        if(indexOf == -1)return;

        elements.remove(indexOf);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        try {
            editor.putString(FAVORITES_APPLICATION, gson.toJson(elements));
        }
         catch (Throwable e){
            e.printStackTrace();
        }

        editor.apply();
    }

    public static ArrayList<String> loadFavoritesApplication(Context context){
        ArrayList<String> elements = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);

        try {
            String savedData = prefs.getString(FAVORITES_APPLICATION, null);
            // A missing key means first use: the list is seeded from the raw default_application
            // resource and saved, so later calls decode JSON instead. The text is split on CRLF
            // only, so "a.b\r\nc.d" gives two names, while a file with plain LF endings yields one
            // element holding the whole text.
            if(savedData == null){
                String[] packageNames = FileUtility.readRawAsString(context, R.raw.default_application).split("\r\n");
                elements.addAll(Arrays.asList(packageNames));
                SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                        Context.MODE_PRIVATE).edit();
                editor.putString(FAVORITES_APPLICATION, gson.toJson(elements));
                editor.apply();
            }
            else{
                elements = gson.fromJson(savedData, new TypeToken<ArrayList<String>>() {}.getType());
            }
        }
        catch (Throwable e){
            // Any failure, such as a missing resource or bad JSON, is logged instead of thrown,
            // and whatever list exists is returned, possibly empty.
            e.printStackTrace();
        }

        return elements;
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public static void saveRoomNumber(Context context, String room) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(ROOM, room);
        editor.apply();
    }

    public static String getRoomNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no room was saved, as with the token and
        // IP address.
        return prefs.getString(ROOM, "");
    }


    public static InitLoginData.Credentials getCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE);
        // A new Credentials object on every call; missing values come back as empty strings.
        InitLoginData.Credentials credentials = new InitLoginData.Credentials();
        credentials.username = prefs.getString(LOGIN, "");
        credentials.password = prefs.getString(PASS, "");
        return credentials;
    }

    public static void saveCredentials(Context context, InitLoginData.Credentials credentials){
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE).edit();

        if(credentials != null) {
            editor.putString(LOGIN, credentials.username);
            editor.putString(PASS, credentials.password);
        }
        else{
            // Putting null removes the key in SharedPreferences, so after saveCredentials(null),
            // getCredentials returns two empty strings, not nulls.
            editor.putString(LOGIN, null);
            editor.putString(PASS, null);
        }
        editor.apply();
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(TOKEN, "");
    }

    public static void saveIpAddress(Context context, String ip) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(IP_ADDRESS, ip);
        editor.apply();
    }

    public static String getIpAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(IP_ADDRESS, "");
    }

    public static void saveCurrentVodPosition(Context context, String vodItem, long position ) {
        SharedPreferences.Editor editor = context.getSharedPreferences(VOD_SAVED_POSITIONS,
                Context.MODE_PRIVATE).edit();
        // The item string itself is the key, so each distinct vodItem has one position, and saving
        // again overwrites it.
        editor.putLong(vodItem, position);
        editor.apply();
    }

    public static long getCurrentVodPosition(Context context, String vodItem) {
        SharedPreferences prefs = context.getSharedPreferences(VOD_SAVED_POSITIONS,
                Context.MODE_PRIVATE);
        // Returns 0 for an item that was never saved or was wiped by cleanUpUserData.
        return prefs.getLong(vodItem, 0);
    }

    public static String getSavedLogoImageUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        // Null, not an empty string, when no logo URL was saved; the manager pin getter below
        // behaves the same.
        return prefs.getString(SAVED_LOGO_URL, null);
    }

    public static void saveLogoImageUrl(Context context, String logo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(SAVED_LOGO_URL, logo);
        editor.apply();
    }

    public static long getLastTimeRestartAppByResolveRebootCase(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        // 0 when no restart time has been recorded.
        return prefs.getLong(LAST_TIME_RESTART_APP_BYRESOLVE_REBOOTCASE, 0);
    }

    public static void setLastTimeRestartAppByResolveRebootCase(Context context, long last) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_TIME_RESTART_APP_BYRESOLVE_REBOOTCASE, last);
        editor.apply();
    }

    public static void saveSystemManagerPinCode(Context context, String pinCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(SAVED_SYSTEM_MANAGER_PINCODE, pinCode);
        editor.apply();
    }

    public static String getSystemManagerPinCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        return prefs.getString(SAVED_SYSTEM_MANAGER_PINCODE, null);
    }

    //notify api
    public static boolean isEpgItemHaveNatification(Context context, String channelId, EPGProgram epgProgram) {
        // Loading first guarantees programs is non-null. The scan is linear and stops at the first
        // isEqual match.
        loadEpgNotifyItemsIfNeed(context);
        for (EpgProgramNotify t : programs) {
            if (t.isEqual(channelId, epgProgram)) return true;
        }
        return false;
    }

    public static void addEpgItemNatification(Context context, String channelId, EPGProgram epgProgram) {
        loadEpgNotifyItemsIfNeed(context);

        EpgProgramNotify reminder = new EpgProgramNotify(channelId, epgProgram);
        // No duplicate check here either, so adding the same channel and program twice leaves two
        // entries, and each remove call deletes one.
        programs.add(reminder);

        saveEpgNotifyItems(context);
    }

    public static void removeEpgItemNatification(Context context, String channelId, EPGProgram epgProgram) {
        loadEpgNotifyItemsIfNeed(context);
        for (EpgProgramNotify t : programs) {
            if (t.isEqual(channelId, epgProgram)){
                // Removing inside the for-each works only because break leaves the loop at once;
                // continuing would make the iterator throw ConcurrentModificationException.
                programs.remove(t);
                break;
            }
        }
        // Saves even when nothing matched.
        saveEpgNotifyItems(context);
    }

    public static void saveEpgNotifyItems(Context context){
        // Loading first ensures the cached list is what gets written, not a null that would be
        // stored as the JSON text null.
        loadEpgNotifyItemsIfNeed(context);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EGPNOTIFY_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        try {
            editor.putString(EGPNOTIFY, gson.toJson(programs));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        editor.apply();
    }

    /**
     * Reads storage only while the cache is null. After that, the in-memory list is used until
     * loadEpgNotifyItems is called again.
     */
    public static ArrayList<EpgProgramNotify> loadEpgNotifyItemsIfNeed(Context context) {
        if(programs == null){
            loadEpgNotifyItems(context);
        }
        return programs;
    }

    public static void loadEpgNotifyItems(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(SHARED_EGPNOTIFY_PREFS_FILE,
                Context.MODE_PRIVATE);

        try {
            // A missing key defaults to an empty JSON array, which decodes to an empty list.
            String savedData = prefs.getString(EGPNOTIFY, "[]");
            programs = gson.fromJson(savedData, new TypeToken<ArrayList<EpgProgramNotify>>() {}.getType());
            // Gson can return null, for example when the stored text is null, so an empty list is
            // put in its place.
            if(programs == null) programs =new ArrayList<>();
        }
        catch (Throwable e){
            e.printStackTrace();
            // On a decoding error, a list already loaded is kept; otherwise an empty one is set,
            // so programs is non-null after every call.
            if(programs == null) programs =new ArrayList<>();
        }
    }

    //wakeup items
    public static boolean isWakeUpItemsHave(Context context, WakeUpItem item) {
        // Wake-up items follow the same pattern as reminders: lazy load, linear isEqual scan,
        // append or remove the first match, then rewrite the whole list in their own file.
        loadWakeUpItemsIfNeed(context);
        for (WakeUpItem t : wakeUpItems) {
            if (t.isEqual(item)) return true;
        }
        return false;
    }

    public static void addWakeUpItem(Context context, WakeUpItem item) {
        loadWakeUpItemsIfNeed(context);

        wakeUpItems.add(item);

        saveWakeUpItems(context);
    }

    public static void removeWakeUpItem(Context context, WakeUpItem item) {
        loadWakeUpItemsIfNeed(context);
        for (WakeUpItem t : wakeUpItems) {
            if (t.isEqual(item)){
                // As with reminders, break must follow the removal to avoid
                // ConcurrentModificationException.
                wakeUpItems.remove(t);
                break;
            }
        }
        saveWakeUpItems(context);
    }

    public static void saveWakeUpItems(Context context){
        loadWakeUpItemsIfNeed(context);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_WAKEUPS_PREFS_FILE,
                Context.MODE_PRIVATE).edit();
        try {
            editor.putString(WAKEUPNOTIFY, gson.toJson(wakeUpItems));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        editor.apply();
    }

    public static ArrayList<WakeUpItem> loadWakeUpItemsIfNeed(Context context) {
        if(wakeUpItems == null){
            loadWakeUpItems(context);
        }
        return wakeUpItems;
    }

    public static void loadWakeUpItems(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(SHARED_WAKEUPS_PREFS_FILE,
                Context.MODE_PRIVATE);

        try {
            String savedData = prefs.getString(WAKEUPNOTIFY, "[]");
            wakeUpItems = gson.fromJson(savedData, new TypeToken<ArrayList<WakeUpItem>>() {}.getType());
            // Same null guard as for reminders, so wakeUpItems is non-null after every call.
            if(wakeUpItems == null) wakeUpItems =new ArrayList<>();
        }
        catch (Throwable e){
            e.printStackTrace();
            if(wakeUpItems == null) wakeUpItems =new ArrayList<>();
        }
    }

    /**
     * Resets user data: wake-up items, EPG reminders and saved VOD positions. Login values,
     * favorites and other settings are left as they are.
     */
    public static void cleanUpUserData(Context context){
        //clean up wakeuo
        {
            // Assigning before saving matters: the save first calls loadWakeUpItemsIfNeed, which
            // would otherwise reload the stored items while the cache is still null.
            wakeUpItems = new ArrayList<>();
            saveWakeUpItems(context);
        }
        //epg notif
        {
            programs = new ArrayList<>();
            saveEpgNotifyItems(context);
        }
        //vod saved positions
        {
            SharedPreferences vodResumeData = context.getSharedPreferences(VOD_SAVED_POSITIONS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = vodResumeData.edit();
            // clear removes every key in the positions file, whatever item it belonged to.
            editor.clear();
            editor.apply();
        }
    }
}
