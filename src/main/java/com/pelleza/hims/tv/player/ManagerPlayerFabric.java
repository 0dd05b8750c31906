/*
 * Factory methods for the player used in each playback context. All four return a new
 * ManagerPlayerExoImpl built from the given context and listener, so they differ only in name. A
 * caller keeps the returned object as the abstract ManagerPlayer.
 */
package com.pelleza.hims.tv.player;

import android.content.Context;

public class ManagerPlayerFabric
{
    public static ManagerPlayer createDefaultPlayer( Context context, ManagerPlayer.MenagePlayerListener listener)
    {
        return new ManagerPlayerExoImpl(context, listener);
    }

    public static ManagerPlayer createChannelsPlayer( Context context, ManagerPlayer.MenagePlayerListener listener)
    {
        return new ManagerPlayerExoImpl(context, listener);
    }

    public static ManagerPlayer createSingleVideoPlayer( Context context, ManagerPlayer.MenagePlayerListener listener)
    {
        return new ManagerPlayerExoImpl(context, listener);
    }

    public static ManagerPlayer createMultiBackGroudPlayer( Context context, ManagerPlayer.MenagePlayerListener listener)
    {
        return new ManagerPlayerExoImpl(context, listener);
    }
}
