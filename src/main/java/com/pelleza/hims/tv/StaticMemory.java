/*
 * Holds the app's loaded info objects (applications, channels, VOD, library, layouts, menus and
 * others) in one shared object, together with an OkHttp interceptor chain, a pending Response and
 * a cancel flag. instance() creates the object on first call and keeps it in
 * HimsApplication.staticMemory, so later callers get that same object. Fields marked volatile give
 * other threads an up-to-date reference after reassignment. The find methods scan the current
 * arrays linearly.
 */
package com.pelleza.hims.tv;

import com.pelleza.hims.tv.api.APKsInfo;
import com.pelleza.hims.tv.api.AdvertisingInfo;
import com.pelleza.hims.tv.api.ApplicationInfo;
import com.pelleza.hims.tv.api.BenefisInfo;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EmergencyInfo;
import com.pelleza.hims.tv.api.Genre;
import com.pelleza.hims.tv.api.LayoutWidgetsInfo;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.api.LibraryItemInfo;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.RedirectsInfo;
import com.pelleza.hims.tv.api.RemoteMapInfo;
import com.pelleza.hims.tv.api.VodInfo;
import com.pelleza.hims.tv.api.WelcomeInfo;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StaticMemory {

    public volatile Interceptor.Chain requestChain;
    public volatile Response waitingRespose;
    public volatile boolean waitingResposeCanceled;

    public ApplicationInfo.ApplicationInfoArray applications;

    public WelcomeInfo welcomeInfo;
    public BenefisInfo benefisInfo;

    public EmergencyInfo emergencyInfo;

    public volatile AdvertisingInfo advertising;

    public LayoutWidgetsInfo layoutWidgetsInfo;

    volatile public APKsInfo.APKsInfoArray updatesMetta;

    public LibraryItemInfo.LibraryItemsArray libraryInfo;

    public LayoutsInfo layoutsInfo;

    public volatile VodInfo.VodInfoArray vodItems;
    public volatile Genre.GenresArray vodGenresItems;

    public ChannelInfo.ChannelInfoArray channelsItems;
    public Genre.GenresArray channelsGenresItems;

    public volatile RedirectsInfo redirectsInfo;

    public volatile RemoteMapInfo.List customRemoteMap;

    public MenuInfo.MenuInfoArray menuInfoArray;

    /**
     * Private, so instance() is the only way to build one. EmergencyInfo and the remote map start
     * non-null, while the other info fields start null.
     */
    private StaticMemory(){
        emergencyInfo = new EmergencyInfo();
        waitingResposeCanceled = false;
        customRemoteMap = new RemoteMapInfo.List();
    }

    public static StaticMemory instance(){
        // If HimsApplication.staticMemory is ever reset to null, the next call starts a fresh,
        // empty store.
        if (HimsApplication.staticMemory == null){
            HimsApplication.staticMemory = new StaticMemory();
        }

        return HimsApplication.staticMemory;
    }

    public ChannelInfo findChannelByNum(int num) {
        // Reading the field once into a local keeps the null check and the loop on the same array
        // even if channelsItems is reassigned meanwhile. Returns the first match, or null.
        ChannelInfo.ChannelInfoArray items = channelsItems;
        if(items == null)return null;
        for(ChannelInfo item : items){
            if(item.number == num){
                return item;
            }
        }
        return null;
    }

    public ChannelInfo findChannelByID(String id) {
        ChannelInfo.ChannelInfoArray items = channelsItems;
        if(items == null)return null;
        for(ChannelInfo item : items){
            // A null id argument finds nothing, but an item whose own id is null makes equals
            // throw NullPointerException.
            if(item.id.equals(id)){
                return item;
            }
        }
        return null;
    }

    public LibraryItemInfo findCameraByID(String id) {
        LibraryItemInfo.LibraryItemsArray items = libraryInfo;
        if(items == null)return null;
        for(LibraryItemInfo item : items){
            if(item.id.equals(id)){
                return item;
            }
        }
        return null;
    }
}
