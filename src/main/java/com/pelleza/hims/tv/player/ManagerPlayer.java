/*
 * Plays an ordered list of stream variants of one item, offers an audio-language choice, and moves
 * to another URL when loading fails. It can also play a URL from a local file that is downloaded
 * on first use. Subclasses supply the engine operations: starting a URL, listing and selecting
 * tracks, seeking, stopping. playStreams stores the list and activity that later failover and
 * language switching read. The internal listener sends engine events back here: several languages
 * open the chooser, low-level multi-audio goes to the outer listener, and a load failure either
 * reports an error or starts the next candidate URL.
 */
package com.pelleza.hims.tv.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.common.FileUtility;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.LanguageItem;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.RemoteMapInfo;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.screens.FragmentLanguages;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.alvetor.LP;

import java.io.File;
import java.util.ArrayList;

public abstract class ManagerPlayer
{
    /**
     * Host screen for fragment transactions and alerts; set by playStreams and by
     * planPlayByURLtoFile.
     */
    Activity activity;
    MenagePlayerListener listener;
    /**
     * Ordered variants of the current item; a position in this list is also the id of a
     * stream-based language entry.
     */
    ArrayList<StreamInfo> streams;
    boolean silent = false;
    /**
     * When true, playStreams starts the first stream at once and never opens the language chooser.
     */
    public boolean selectFirstLanguageAudioByDefault = false;

    /**
     * When false, a load failure is reported to the listener instead of trying another URL.
     */
    boolean reconnectAvailable = true;

    public void setSelectFirstLanguageAudioByDefault(boolean selectFirst)
    {
        selectFirstLanguageAudioByDefault = selectFirst;
    }

    public void setSilent(boolean isSilent)
    {
        silent = isSilent;
    }

    /**
     * Catch-up status is taken from the first stream only; a null or empty list counts as not
     * catch-up.
     */
    public boolean isCatchup()
    {
        if(streams == null || streams.size() == 0) return false;

        return  streams.get(0).isCatchup;
    }

    /**
     * The list and activity are stored before the empty check, so failover and language selection
     * read this call's list even when it is empty. If the chooser opens, nothing plays here;
     * playback starts from the fragment's selection handler. Any Throwable is printed and
     * swallowed.
     */
    public void playStreams(Activity activity, ArrayList<StreamInfo> streams)
    {
        try
        {
            this.streams = streams;
            this.activity = activity;
            if(streams == null || streams.size() == 0) return;

            if(selectFirstLanguageAudioByDefault)
            {
                this.playByVideoUrl(activity, streams.get(0), menagePlayerListenerInternal);
            }
            else if(showChooseLanguageFragmentIfNeed() == null)
            {
                this.playByVideoUrl(activity, streams.get(0), menagePlayerListenerInternal);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public abstract void initPlayer(View view);

    public void playByVideoUrl( Activity activity,  StreamInfo vi,  MenagePlayerListenerInternal listener)
    {
        // -1 asks for the stream's default URL, unlike the explicit alternate-URL indexes that
        // failover passes.
        playByVideoUrl(activity, vi, listener, -1);
    }

    public abstract void playByVideoUrl( Activity activity,  StreamInfo vi,  MenagePlayerListenerInternal listener, int indexOfUrl);

    public abstract void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

    public abstract void stop();

    public abstract void release();

    public abstract void setNeedLoop(boolean isNeedLoop);

    public abstract boolean getControlVisible();

    public abstract void selectAudioLanguageLowLevel(LanguageItem item);

    /**
     * Only the four transport keys (play/pause, stop, forward, backward) count as player keys.
     */
    protected boolean isKeyForPlayer(MenuInfo.MenuType mt)
    {
        return (
                mt == MenuInfo.MenuType.PLAYER_PLAY_PAUSE ||
                mt == MenuInfo.MenuType.PLAYER_STOP ||
                mt == MenuInfo.MenuType.PLAYER_FORWARD ||
                mt == MenuInfo.MenuType.PLAYER_BACKWARD);
    }

    public abstract boolean onCustomKeyPressed(int keyCode, int keyAction, RemoteMapInfo.List map, RemoteMapInfo.MapItem[]matchedItem);

    public abstract void showControl();

    public abstract void setRepeat(boolean repeat);

    public abstract void setProgressViewVisible(boolean progressViewVisible);

    public void setReconnectAvailable(boolean available)
    {
        reconnectAvailable = available;
    }


    /**
     * Outer callbacks with empty default bodies, so a caller overrides only the events it needs;
     * onStoppedByError returns false unless overridden.
     */
    public abstract static class MenagePlayerListener
    {
        public void onFailedLoadingStream(String text, String title)
        {

        }

        public void onPlaySuccess()
        {

        }

        public void onSelectLanguage()
        {

        }

        public void onStoppedByEnd()
        {

        }

        public boolean onStoppedByError()
        {
            return false;
        }

        public void onHaveMultiAudio(boolean focus)
        {

        }

        public void init(View root )
        {

        }
    }

    /**
     * Every playByVideoUrl call made by this class passes this listener, so engine events for
     * those streams come back to it.
     */
    MenagePlayerListenerInternal menagePlayerListenerInternal = new MenagePlayerListenerInternal() {
        @Override
        public void onHaveSeveralLanguage()
        {
            showChooseLanguageFragmentIfNeed();
        }

        @Override
        public void onHaveSeveralLanguageInLowLevel()
        {
            listener.onHaveMultiAudio(true);
        }

        @Override
        public void onFailedLoadingStrem(String url)
        {
            if(!reconnectAvailable)
            {
                listener.onFailedLoadingStream(LP.tr("checkup_error_desc", R.string.checkup_error_desc),
                        LP.tr("checkup_error_title", R.string.checkup_error_title));
            }
            else
            {
                // A zero delay retries synchronously; otherwise the retry is posted to the main
                // looper after the configured milliseconds.
                if(AppDecisionConfig.delayBeforVideoStreamReconnect == 0)
                {
                    findAndPlayNextStreamAfterURL(url);
                }
                else
                {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            findAndPlayNextStreamAfterURL(url);
                        }
                    }, AppDecisionConfig.delayBeforVideoStreamReconnect);
                }

            }
        }
    };

    /**
     * Picks the URL to try after the given one fails. A match on a stream's main URL plays the
     * next stream, so for streams [A, B], a failure of A plays B. A match on the last stream's
     * main URL finds no next stream and falls through to stream 0. Alternate URLs are checked only
     * when the main URL does not match. They advance within the same stream and wrap around: for
     * urls [u0, u1, u2], a failure of u1 plays index 2 and a failure of u2 plays index 0. An
     * unknown URL restarts stream 0. Exceptions are swallowed without output.
     */
    public void findAndPlayNextStreamAfterURL(String url)
    {
        try
        {
            if (streams.size() == 0) return;

            for (int j = 0; j < streams.size(); j++)
            {
                StreamInfo vi = streams.get(j);

                if ((vi.url != null) && (vi.url.equals(url)))
                {
                    if (streams.size() > j + 1)
                    {
                        this.playByVideoUrl(activity, streams.get(j + 1), menagePlayerListenerInternal, -1);
                        return;
                    }
                } else if (vi.urls != null)
                {
                    for (int k = 0; k < vi.urls.size(); k++)
                    {
                        if (url.equals(vi.urls.get(k)))
                        {
                            //после последнего дополнительного источника начинаем с первого
                            if (k == vi.urls.size() - 1)
                            {
                                this.playByVideoUrl( activity, streams.get(j),  menagePlayerListenerInternal, 0);
                            } else
                            {
                                this.playByVideoUrl(activity, streams.get(j),  menagePlayerListenerInternal, k + 1);
                            }
                            return;
                        }
                    }
                }
            }
            this.playByVideoUrl( activity, streams.get(0),  menagePlayerListenerInternal);
        }
        catch (Throwable th)
        {
        }
    }

    /**
     * Same as showChooseLanguageFragmentIfNeed, but shows an alert when there is nothing to choose
     * (zero or one language).
     */
    public FragmentLanguages showAudioLanguageChooser() {
        FragmentLanguages flang = showChooseLanguageFragmentIfNeed();
        if(flang == null) {
            CommonAlerts.showSimpleAlert(activity,
                    LP.tr("have_no_languages_for_select", R.string.have_no_languages_for_select));
        }
        return flang;
    }

    /**
     * Engine audio tracks come first. Labelled streams are used only when the engine reports none,
     * and isStreamSources records which source was chosen, so a selection either switches streams
     * or switches tracks. It returns null for zero or one entries. Otherwise it replaces
     * R.id.container with the chooser on the back stack and returns the fragment.
     */
    public FragmentLanguages showChooseLanguageFragmentIfNeed()
    {
        LanguageItem.LanguageItemArray languages = getAudioTracksLowLevel();
        LanguageItem.LanguageItemArray streamTracks = getAudioTracksFromStreamArray(streams);
        boolean isStreamSources = false;
        if (languages.size() == 0)
        {
            languages = streamTracks;
            isStreamSources = true;
        }

        if (languages != null && languages.size() != 0) {
            if(languages.size() == 1) {
                return null;
            } else {
                FragmentLanguages lang = new FragmentLanguages();
                lang.setLanguagesArray(languages);
                final boolean finalIsStreamSources = isStreamSources;
                lang.setCustomChooseListener(new FragmentLanguages.ChooseListener() {
                    @Override
                    public void onSelectLanguageItem(LanguageItem item) {
                        // Stream entries stop the current playback and start another stream.
                        // Engine entries only switch the track in the current playback.
                        if (finalIsStreamSources) {
                            stop();
                            selectAudioLanguageInStrams(item);

                            if (listener != null) {
                                listener.onSelectLanguage();
                            }
                        } else {
                            selectAudioLanguageLowLevel(item);
                            if (listener != null) {
                                listener.onSelectLanguage();
                            }
                        }
                    }
                });
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .beginTransaction()
                        // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack so the user can navigate back
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out)
                        .replace(R.id.container, lang, "stuff")
                        .commit();
                return lang;
            }
        }
        return null;
    }

    void selectAudioLanguageInStrams(LanguageItem item)
    {
        // The id is the stream's index as set by getAudioTracksFromStreamArray; a non-numeric id
        // throws NumberFormatException.
        int sindex = Integer.parseInt(item.id);
        StreamInfo si = streams.get(sindex);

        // Starting a stream resets the position: the chosen one goes on from where the player was
        // (e.g. a VOD resume point accepted before the choice).
        long position = getPlayPosition();
        playByVideoUrl(activity, si, menagePlayerListenerInternal);
        seekTo(position);
    }

    public abstract void resume();

    protected abstract void startPlayFile(String localPath, boolean isRepeat);

    public void planPlayByURLtoFile(Activity activity, String url, final Runnable onBeginPlayRunable)
    {
        planPlayByURLtoFile(activity, url, onBeginPlayRunable, true);
    }

    public abstract LanguageItem.LanguageItemArray getAudioTracksLowLevel();

    /**
     * Builds one entry per stream that has a label. The id is the index in the full list, so
     * unlabelled streams leave gaps: for streams [labelled, unlabelled, labelled] the ids are "0"
     * and "2". The name is looked up through LP.tr, with -1 as the resource fallback, and the raw
     * label is used when that lookup returns null.
     */
    public static LanguageItem.LanguageItemArray getAudioTracksFromStreamArray(ArrayList<StreamInfo> streams)
    {
        LanguageItem.LanguageItemArray languages = new LanguageItem.LanguageItemArray();

        for (int i = 0; i < streams.size(); i++)
        {
            StreamInfo si = streams.get(i);
            if (si.label != null)
            {
                LanguageItem li = new LanguageItem();
                li.name = LP.tr(si.label, -1);

                if(li.name == null)
                {
                    li.name = si.label;
                }
                li.id = i + "";
                languages.add(li);
            }
        }
        return languages;
    }

    private void startPlayFile(String filePathForDownload)
    {
        startPlayFile(filePathForDownload, true);
    }

    /**
     * Defaults to waiting for the download to finish before playback starts.
     */
    public void planPlayByURLtoFile(Activity activity, String url, final Runnable onBeginPlayRunable, boolean isRepeat)
    {
        planPlayByURLtoFile(activity, url, onBeginPlayRunable, isRepeat, false);
    }

    /**
     * The local path is derived from the URL, so repeated calls for one URL reuse the cached file.
     * With playByLinkDuiringDownload set, the URL is also streamed directly with a null listener,
     * so the failover above does not apply to it. onBeginPlayRunable then runs right after that
     * start and again when the download ends or fails.
     */
    public void planPlayByURLtoFile(    final Activity activity,
                                        final String url,
                                        final Runnable onBeginPlayRunable,
                                        final boolean isRepeat,
                                        final boolean playByLinkDuiringDownload
                                    )
    {
        this.activity = activity;
        final String filePathForDownload = SystemUtils.generateFileNameForURL(activity, url);
        File file = new File(filePathForDownload);

       // A zero-length file is treated as absent and downloaded again.
       if(file.exists() && file.length() != 0 ) //файл уже есть. запустим сразу
        {
            //стартуем плеер
            if(onBeginPlayRunable!= null) onBeginPlayRunable.run();
            startPlayFile(filePathForDownload, isRepeat);
        }
        else
        {
            // Clears the target folder before downloading, and again after a failed download, so
            // no partial file is left that the length check would accept as complete.
            SystemUtils.clearFolderForFile(filePathForDownload);


            FileUtility.DownloadFileListener downloadListener = new FileUtility.DownloadFileListener()
            {
                @Override
                public void onDownloaded(String localSource, String remoteSource)
                {

                    if(onBeginPlayRunable!= null) onBeginPlayRunable.run();
                    if(!playByLinkDuiringDownload)
                    {
                        // Skipped when the link is already streaming, so playback does not restart
                        // from the file.
                        startPlayFile(filePathForDownload, isRepeat);
                    }
                }

                @Override
                public void onFailed(String url)
                {

                    if(onBeginPlayRunable!= null) onBeginPlayRunable.run();

                    SystemUtils.clearFolderForFile(filePathForDownload);
                }


            };
            FileUtility.runDownloadFiles(activity, url, filePathForDownload, downloadListener);

            if(playByLinkDuiringDownload)
            {
                StreamInfo vi = new StreamInfo(url);
                playByVideoUrl(activity, vi, null);
                if(onBeginPlayRunable!= null) onBeginPlayRunable.run();
            }
        }
    }

    /**
     * Together with getPlayPosition, this lets selectAudioLanguageInStrams carry the position
     * across a stream switch.
     */
    public abstract void seekTo(long position);
    public abstract long getPlayPosition();

    /**
     * Engine-to-base callbacks; onFailedLoadingStrem gets the URL that failed, which
     * findAndPlayNextStreamAfterURL uses to pick the next URL.
     */
    public interface MenagePlayerListenerInternal
    {
        void onHaveSeveralLanguage();
        void onHaveSeveralLanguageInLowLevel();
        void onFailedLoadingStrem(String url);
    }


}
