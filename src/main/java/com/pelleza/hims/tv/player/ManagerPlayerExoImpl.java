/*
 * Plays media through ExoPlayer: the constructor builds one player with a custom track selector
 * and long buffers, initPlayer binds it to a layout's player view, and the start methods for raw
 * resources, local files and network URLs each build a source, store it in mediaSource, register
 * this object as a player listener and start playback. Network URLs go through buildMediaSource,
 * which chooses DASH, SmoothStreaming, HLS, UDP or progressive loading from the URI, and a
 * per-source event listener drives a delayed progress view and reports load failures. Player
 * callbacks report readiness, end and errors to the listener, and retry a failed source unless the
 * listener handles the error. D-pad and remote-map keys drive accelerating seeks that share the
 * velocity field, and audio tracks are listed and chosen by language through the same track
 * selector.
 */
package com.pelleza.hims.tv.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.LanguageItem;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.RemoteMapInfo;
import com.pelleza.hims.tv.api.StreamInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.alvetor.LP;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Acts as its own Player.Listener; it is registered on the player by each start method, not by the
 * constructor, so no callbacks arrive before playback is started.
 */
public class ManagerPlayerExoImpl extends ManagerPlayer implements Player.Listener{
    static final String TAG= ManagerPlayerExoImpl.class.getSimpleName();
    PlayerView simpleExoPlayerView;
    ExoPlayer player;
    /**
     * Last source handed to prepare by a start method; resume and the error retry prepare this
     * same object again, so a start method must have run first.
     */
    MediaSource mediaSource;
    /**
     * The same selector instance is passed to the player in the constructor, so parameters set on
     * it later change what the running player selects.
     */
    DefaultTrackSelector trackSelector;
    /**
     * Found in initPlayer and null until then; every progress method checks for null before
     * touching it.
     */
    private  View progressView;


    /**
     * This and the similar overrides that only call Player.Listener's default do nothing beyond
     * that empty default, so those events have no effect here.
     */
    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    /**
     * Track callback, called from onTracksChanged(Tracks). The internal listener is told only
     * when at least two audio entries remain after any de-duplication.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Example: groups [video, English audio, English audio, German audio] give items with ids
        // "1", "2", "3"; with de-duplication on, "1" and "3" remain, the size is 2, and the
        // internal listener is told.
        LanguageItem.LanguageItemArray languages=getAudioTracksLowLevel();
        Log.i("onTracksChanged","detected audios: "+languages.size());

        if (!languages.isEmpty() && languages.size()>1)
        {
            if (menagePlayerListenerInternal!=null) menagePlayerListenerInternal.onHaveSeveralLanguageInLowLevel();
        }

    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // Bridges the newer callback to the older overload, reading the groups from the player
        // rather than from the Tracks argument.
        onTracksChanged(player.getCurrentTrackGroups(), player.getCurrentTrackSelections());
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void selectAudioLanguageLowLevel(LanguageItem item) {
        // Built on the current parameters, so the audio channel limit from the constructor is
        // kept; the selector then prefers audio tracks tagged with item.code and caps video at
        // 1279x719, the library's SD limit.
        DefaultTrackSelector.Parameters.Builder overrideBuilder =
                trackSelector.buildUponParameters();
        trackSelector.setParameters(
                overrideBuilder
                        .setMaxVideoSizeSd()

                        .setPreferredAudioLanguage(item.code));

    }

    @Override
    public LanguageItem.LanguageItemArray getAudioTracksLowLevel() {
        // Reads the player's current track groups, so the list is empty until a source has been
        // prepared and its tracks are known.
        LanguageItem.LanguageItemArray res = new LanguageItem.LanguageItemArray();

        for (int i = 0; i < player.getCurrentTrackGroups().length; i++)
        {
            // Only the first format of each group is inspected, so a group is classed by that one
            // format's MIME type, id and language.
            final Format format = player.getCurrentTrackGroups().get(i).getFormat(0);
            final String mimeType = format.sampleMimeType;
            String name = format.label;
            String lang = format.language;
            String idRaw = format.id;
            System.out.println(player.getCurrentTrackGroups().get(i).getFormat(0));
            // Groups without an id or a language are skipped; the item id is the group index as
            // text, for example "3" for the fourth group, which ties it back to
            // getCurrentTrackGroups.
            if(mimeType.contains("audio") && idRaw !=null&& lang!=null)
            {
                LanguageItem item = new LanguageItem();
                item.name = LP.languageCodeToName(lang);
                item.code = lang;
                item.id = "" + i;
                res.add(item);
            }
        }
        // With the flag set, only the first item per language code survives, so ids can have gaps
        // such as "1" and "3".
        if (AppDecisionConfig.removeDoubleLanguageInExoAudio) res=removeDoubleInLanguagesItems(res);
        return res;
    }

    private LanguageItem.LanguageItemArray removeDoubleInLanguagesItems(LanguageItem.LanguageItemArray res) {
        // Keeps the first item for each code and preserves input order; each item is compared with
        // every item already kept, so the cost grows with the square of the list length.
        LanguageItem.LanguageItemArray uniqueItems=new LanguageItem.LanguageItemArray();
        for (LanguageItem li:res) {

            boolean alreadyAdded=false;
            for (LanguageItem added:uniqueItems) {
                if (added.code.equals(li.code)) {
                    alreadyAdded=true;
                    break;
                }
            }
            if (!alreadyAdded){
                uniqueItems.add(li);
            }
        }
        return uniqueItems;
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Older combined callback the library still delivers; only the READY and ENDED states
        // trigger any action.
        Log.v(TAG, "Listener-onPlayerStateChanged..."+playbackState);

        // With REPEAT_MODE_ONE or REPEAT_MODE_ALL set by the start methods, a finite item loops
        // instead of reaching ENDED, so the listener is told only when repeat is off.
        if (playbackState ==  Player.STATE_ENDED){
            if (listener!=null) listener.onStoppedByEnd();

        } else if (playbackState== Player.STATE_READY) {
            // READY also cancels a pending progress display, so a spinner scheduled by a load
            // start within the last second never appears.
            hideProgress();
            if (listener!=null) listener.onPlaySuccess();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }






    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        if(listener!=null){
            // A true result from the listener means it has dealt with the error, and the automatic
            // retry below is skipped.
            if (listener.onStoppedByError()) return;
        }
        Log.v(TAG, "onPlayerError: "+error);
        // try repeat on error
        player.stop();
        // The stored source is prepared again and playback resumes; no attempt count is kept, so
        // each further error repeats this unless the listener claims it.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);


    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }


    /**
     * Builds the selector, buffering and renderers once; the player outlives individual streams
     * and is only released by release().
     */
    public ManagerPlayerExoImpl(Context context, MenagePlayerListener listener) {
        this.listener = listener;
        trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        // This channel limit stays in the selector's parameters, and selectAudioLanguageLowLevel
        // builds on top of it rather than replacing it.
        DefaultTrackSelector.Parameters trackSelectionParameters= trackSelector.buildUponParameters().setMaxAudioChannelCount(0).build();
        trackSelector.setParameters(trackSelectionParameters);


        // Passing true makes the allocator trim its memory whenever the load control resets, for
        // example when the player stops.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // Buffer targets: loading keeps going until 180 000 ms (3 min) are buffered, starts again
        // once below 120 000 ms (2 min), playback may start with only 100 ms buffered, and after a
        // stall it waits for 5 000 ms.
        int minBufferMs = 1000 * 60*2;
        int maxBufferMs = 1000 * 60*3;
        int bufferForPlaybackMs = 100;
        int bufferForPlaybackAfterRebufferMs = 1000 * 5;

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        loadControlBuilder.setAllocator(allocator);
        loadControlBuilder.setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs);
        // C.LENGTH_UNSET leaves the byte target to the selected renderers' track types.
        // With time put ahead of size, loading continues to the 2-minute minimum even after that
        // byte target is reached.
        loadControlBuilder.setTargetBufferBytes(C.LENGTH_UNSET);
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        // Extension renderers are allowed when present, and the video renderer may spend up to 5
        // 000 ms joining after a track or position change.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setAllowedVideoJoiningTimeMs(5000);

        player = new ExoPlayer.Builder(context)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();


    }



    @Override
    public void setProgressViewVisible(boolean progressViewVisible) {
    // Only read when the delayed runnable fires, so a change affects the next scheduled display,
    // not one already shown.
    this.progressViewVisible=progressViewVisible;
    }
    private boolean progressViewVisible=false;
    /**
     * Each call restarts the 1 000 ms countdown, so a load start that is followed within a second
     * by a completion, cancel or READY never shows the spinner.
     */
    void showProgress(){
        progresAppearHandler.removeCallbacks(progresAppearRunable);
        progresAppearHandler.postDelayed(progresAppearRunable,progresAppearDelay);
    }
    /**
     * Removes any pending display before hiding, so the delayed runnable cannot make the view
     * visible again afterwards.
     */
    void hideProgress(){
        progresAppearHandler.removeCallbacks(progresAppearRunable);
        if (progressView!=null)
            progressView.setVisibility(View.GONE);
    }
    long progresAppearDelay=1*1000;
    /**
     * A Handler created without a looper binds to the constructing thread's looper, so this object
     * must be created on a thread that has one, normally the UI thread.
     */
    Handler progresAppearHandler = new Handler();
    /**
     * The view appears only if the caller asked for it through setProgressViewVisible or the
     * app-wide config flag is set.
     */
    Runnable progresAppearRunable= new Runnable() {
        @Override
        public void run() {
            if (progressView!=null){
                if (progressViewVisible || AppDecisionConfig.showProgressInPlayer){
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void initPlayer(View contentView) {
        // Must run after the constructor and before the control or position methods, which use
        // simpleExoPlayerView; the layout must contain playerView.
        simpleExoPlayerView = contentView.findViewById(R.id.playerView);
        progressView=contentView.findViewById(R.id.playerProgress);
        // The time bar inside the player view's controller; when the layout has none, D-pad
        // seeking on it is not installed.
        View expProgress= simpleExoPlayerView.findViewById(R.id.exo_progress);
        if (expProgress!=null){
            expProgress.setBackgroundResource(R.drawable.player_controls_focusshow_frame);
            expProgress.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent e) {

                    // Key-down on left or right seeks by the growing velocity, and key-up resets
                    // it; both are consumed so the time bar's own scrubbing does not also move the
                    // position.
                    if (e.getAction()== KeyEvent.ACTION_UP){
                        if (e.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
                            customBackwardForwardUP();
                            return true;
                        } else if (e.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT) {
                            customBackwardForwardUP();
                            return true;
                        }
                    } else if (e.getAction()==KeyEvent.ACTION_DOWN) {
                        if (e.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
                            customBackwardDown();
                            return true;
                        } else if (e.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT) {
                            customForwardDown();
                            return true;
                        }

                    }

                    // Other keys and actions are not consumed and reach the time bar's default
                    // handling.
                    return false;
                }

            });
        }
        // Hides any spinner left from earlier use before the view is bound to the player.
        hideProgress();
        simpleExoPlayerView.setPlayer(player);

    }


    public void startPlayRawByID(Context context,int id) {

        // The source is opened here only so that getUri() returns the resource URI for the
        // MediaItem; if opening throws, the stack trace is printed and setup continues.
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(id));
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
        // The factory hands out this one already-opened instance for every load.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };
        mediaSource = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri()));
        // REPEAT_MODE_ONE loops this single item, so STATE_ENDED and onStoppedByEnd are not
        // reached.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        // Volume follows the silent setting each time playback starts; nothing here reapplies it
        // if it changes later.
        if (silent){
            player.setVolume(0f);
        } else {
            player.setVolume(1f);
        }
        player.addListener(this);
        player.setPlayWhenReady(true);

    }


    @Override
    protected void startPlayFile(String filename, boolean repeat) {


        Uri urivideo = Uri.fromFile(new File(filename));
        DataSpec dataSpec = new DataSpec(urivideo);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            // Opened for the same reason as in startPlayRawByID: getUri() is only available on an
            // opened source.
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {

                return fileDataSource;
            }
        };

        MediaSource audioSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));
        // The loader opens the source again itself, so the handle opened above is closed here.
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // Looping is doubled up: the wrapping source loops and REPEAT_MODE_ALL also repeats the
        // timeline, so the file restarts without reaching ENDED.
        if (repeat) {
            mediaSource= new LoopingMediaSource(audioSource);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            mediaSource=audioSource;
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        player.prepare(mediaSource);
        player.addListener(this);
        player.setPlayWhenReady(true);
        if (silent){
            player.setVolume(0f);
        } else {
            player.setVolume(1f);
        }
    }


    @Override
    public void setNeedLoop(boolean needLoop){
        // Changes only the player's repeat mode; a source already built without LoopingMediaSource
        // is not rewrapped.
        setRepeat(needLoop);
    }
    private MediaSource buildMediaSource(Uri uri) {
        // Each call creates a new bandwidth meter and OkHttp client; the meter is attached as
        // transfer listener so it measures every download made through the factory.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(activity).build();

        OkHttpClient okHttpClient= new OkHttpClient.Builder().build();

        OkHttpDataSource.Factory okHttpDataSourceFactory=    new OkHttpDataSource.Factory(okHttpClient::newCall) ;

        okHttpDataSourceFactory.setTransferListener(bandwidthMeter);
        // The type comes from the URI path, for example a path ending in .m3u8 gives TYPE_HLS,
        // .mpd gives TYPE_DASH and .ism gives TYPE_SS; anything else is TYPE_OTHER.
        int type = Util.inferContentType(uri);
                switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(okHttpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(okHttpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                // Non-IDR keyframes are accepted so playback can start on streams that lack IDR
                // frames, and the second argument exposes CEA-608 captions even when the playlist
                // does not declare them.
                DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory(
                        DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, true);
                // Chunkless preparation lets the player prepare from playlist information alone
                // when the playlist provides enough of it, without first fetching media segments.
                return new HlsMediaSource.Factory(okHttpDataSourceFactory)
                        .setExtractorFactory(hlsExtractorFactory).setAllowChunklessPreparation(true).createMediaSource(MediaItem.fromUri(uri));

            case C.TYPE_OTHER:
                // Non-HTTP udp URIs cannot go through OkHttp, so they get their own data source
                // while reusing the transport-stream extractor settings.
                if (uri.getScheme().equals("udp")) {

                    // Packets are read into a 3 000-byte buffer and a socket read waits up to 100
                    // 000 ms (100 s) before failing.
                    DataSource.Factory udpDataSourceFactory = () -> new UdpDataSource(3000, 100000);

                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
             return new ProgressiveMediaSource.Factory(udpDataSourceFactory,extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
          }else
                {
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

                    // The loader asks the load control whether to continue after every 131 072
                    // bytes (128 KiB) read.
                    return new ProgressiveMediaSource.Factory(okHttpDataSourceFactory,extractorsFactory)

                            .setContinueLoadingCheckIntervalBytes(128*1024).createMediaSource(MediaItem.fromUri(uri));
                }
            default: {
                // Types other than the four handled, such as one inferred as RTSP, end here with
                // an exception to the caller of playByVideoUrl.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public void stop() {
        // Stopping keeps the player and the stored source, so resume can prepare the same source
        // again.
        if (player!=null)
            player.stop();

    }

    @Override
    public void release() {
        // After release the player cannot be reused, and this class never creates a new one.
        if (player!=null)
            player.release();


    }

    @Override
    public void resume() {

        try {
            // Re-prepares the last stored source from the start and plays; any Throwable is
            // swallowed, so callers get no signal if this fails.
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        } catch (Throwable t) {

        }

    }

    @Override
    public void setRepeat(boolean value) {
    // ALL rather than ONE is used, which for a single-item timeline also replays that item.
    if (value) {
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
    }else{
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
    }
    }

    private void selectAudioLanguage(LanguageItem item) {
        // Throws if the selector has no mapped track info yet, that is before the tracks of a
        // prepared source are known; item.id must parse as an integer.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();

        // The same override, using the renderer index as group index and item.id as track index,
        // is applied to every renderer.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int trackSelectionIndex = Integer.parseInt(item.id);
            List<DefaultTrackSelector.SelectionOverride> langOverrides = new ArrayList<>();
            langOverrides.add(new DefaultTrackSelector.SelectionOverride(i, trackSelectionIndex));

            parametersBuilder.setSelectionOverride(
                    i,
                    mappedTrackInfo.getTrackGroups(i),
                    langOverrides.get(0));
        }
        trackSelector.setParameters(parametersBuilder);
    }
    /**
     * The callbacks run on the handler passed to addEventListener in playByVideoUrl, and the
     * argument is captured for reporting the failing URI.
     */
    MediaSourceEventListener createEventListener(MenagePlayerListenerInternal menagePlayerListenerInternal){
      return  new MediaSourceEventListener() {
            @Override
            public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                // Fires for every load, including each segment of an adaptive stream, and restarts
                // the 1-second countdown each time.
                showProgress();
            }

            @Override
            public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                // Called after each finished load, not once per stream, so listener.onPlaySuccess
                // can fire many times while a stream plays.
                if (listener!=null)
                    listener.onPlaySuccess();
                hideProgress();
            }

            @Override
            public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                hideProgress();
            }

            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

                // A load error is treated as final: the player is stopped rather than retried,
                // unlike onPlayerError.
                Log.v(TAG, "onLoadError: "+error);
                hideProgress();
                 player.stop();


                        //ошибка о невoзможности воспроизведения потока
                        if (listener != null)
                            listener.onFailedLoadingStream(error.getMessage(), null);

                // Reports the URI of the load that failed, which for HLS or DASH can be a segment
                // URI rather than the stream URL.
                if (menagePlayerListenerInternal!=null){
                    menagePlayerListenerInternal.onFailedLoadingStrem(loadEventInfo.uri.toString());
                }


            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }
        };
    };

    @Override
    public void playByVideoUrl(Activity activity, StreamInfo stream, MenagePlayerListenerInternal menagePlayerListenerInternal, int choiseUrl) {


        // Created on the calling thread, so source events are delivered on that thread's looper.
        Handler mainHandler = new Handler();
        // The stream decides which of its URLs choiseUrl selects; buildMediaSource may throw for
        // an unsupported type before anything is prepared.
        mediaSource = buildMediaSource(Uri.parse(stream.getFirstOrSpare(choiseUrl)));
        mediaSource.addEventListener(mainHandler, createEventListener(menagePlayerListenerInternal));
        player.addListener(this);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        if (silent){
            player.setVolume(0f);
        } else {
            player.setVolume(1f);
        }

    }

    @Override
    public boolean getControlVisible() {
        // Needs initPlayer to have set the view.
        return simpleExoPlayerView.isControllerVisible();
    }

    @Override
    public void showControl() {
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.showController();
    }

    @Override
    public long getPlayPosition() {
      // Read through the view's player, which initPlayer set to this class's player, so it fails
      // before initPlayer.
      return  simpleExoPlayerView.getPlayer().getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
    player.seekTo(position);
    }

    /**
     * Current seek step for the custom forward and backward keys; grows on each key-down and
     * returns to the configured step on key-up.
     */
    long velocity= AppDecisionConfig.durationForCustomFFandBFPlayerSeek; //mills
     /**
      * Growth stops once the step reaches this value, but the last multiplication can pass it, for
      * example 58 000 ms becomes 63 800 ms.
      */
     long maxVelocity = 60*1000; //mills
     /**
      * Example: with a configured step of 10 000 ms, held key-downs seek by 10 000, 11 000, 12 100
      * and 13 310 ms.
      */
     float velocityMultipler = 1.1f;
    /**
     * Android repeats ACTION_DOWN while a key is held, so holding the key calls this repeatedly
     * and the step keeps growing.
     */
    void customForwardDown(){
        long currposition= player.getCurrentPosition();


        // The guard uses the configured step, not the grown velocity, so only the last configured
        // step before the end blocks forward seeks.
        boolean canMoveForward=player.isCurrentWindowSeekable() && currposition<player.getDuration() - AppDecisionConfig.durationForCustomFFandBFPlayerSeek;

        if (canMoveForward){
            player.seekTo(currposition+velocity);
            if (velocity<maxVelocity){
                velocity= (long) (velocity*velocityMultipler);
            }
        }

    }
    /**
     * Mirrors customForwardDown; the seek target is the current position minus the grown velocity.
     */
    void customBackwardDown(){
        long currposition= player.getCurrentPosition();

        // Blocked when the position is within one configured step of the start.
        boolean canMoveBackward=player.isCurrentWindowSeekable() && currposition>AppDecisionConfig.durationForCustomFFandBFPlayerSeek;

        if (canMoveBackward){
            player.seekTo(currposition-velocity);

            if (velocity<maxVelocity){
                velocity= (long) (velocity*velocityMultipler);
            }
        }
    }
    /**
     * Called on key-up so the next key press starts again from the configured step.
     */
    void customBackwardForwardUP(){
        velocity=  AppDecisionConfig.durationForCustomFFandBFPlayerSeek;
    }


    /**
     * Scans the global custom remote map, not the map argument. The first item whose code matches
     * and whose action applies to this key phase wins. matchedItem must have room for one element and
     * receives the matched item. Forward and backward act on key-down and reset on key-up.
     * Play/pause and stop act only on key-up.
     */
    @Override
    public boolean onCustomKeyPressed(int keyCode, int keyAction, RemoteMapInfo.List map, RemoteMapInfo.MapItem[] matchedItem) {

        // Becomes true once an item is handled, and the loop then stops at that item.
        boolean isProcessed=false;
        for (RemoteMapInfo.MapItem item:StaticMemory.instance().customRemoteMap){

            // isKeyForPlayer filters out map items whose action is not a player action before the
            // key code is compared.
            if (isKeyForPlayer(item.actionAsType()) && item.code==keyCode){
                // Continuing on an unhandled action lets a later map item with the same code still
                // match.
                if (keyAction== KeyEvent.ACTION_DOWN){
                    if (item.actionAsType()== MenuInfo.MenuType.PLAYER_FORWARD){
                        customForwardDown();
                        matchedItem[0]=item;
                    } else if (item.actionAsType()== MenuInfo.MenuType.PLAYER_BACKWARD) {
                        customBackwardDown();
                        matchedItem[0]=item;
                    } else {continue;}
                    isProcessed=true;
                    showControl();
                    break;
                } else if( keyAction==KeyEvent.ACTION_UP){
                    if (item.actionAsType()== MenuInfo.MenuType.PLAYER_FORWARD || item.actionAsType()== MenuInfo.MenuType.PLAYER_BACKWARD){
                        customBackwardForwardUP();
                        matchedItem[0]=item;
                        isProcessed=true;
                        showControl();
                        break;
                    } else if (item.actionAsType()== MenuInfo.MenuType.PLAYER_PLAY_PAUSE) {
                        // Toggles by this class's isPlaying, so a player that is buffering with
                        // playWhenReady set counts as playing and gets paused.
                        if (isPlaying()){
                            player.setPlayWhenReady(false);
                           } else {
                            player.setPlayWhenReady(true);
                            }
                            matchedItem[0]=item;
                            isProcessed=true;
                            showControl();
                            break;
                    } else if (item.actionAsType()== MenuInfo.MenuType.PLAYER_STOP) {
                        // Stop keeps the stored source, so resume can restart it.
                        player.stop();
                        matchedItem[0]=item;
                        isProcessed=true;
                        showControl();
                        break;
                    } else {continue;}

                }


            }

        }
        return isProcessed;
    }

    private boolean isPlaying() {
        // Counts buffering as playing: only ENDED, IDLE or playWhenReady false give false.
        return player!=null  && player.getPlaybackState()!=Player.STATE_ENDED &&  player.getPlaybackState()!=Player.STATE_IDLE && player.getPlayWhenReady() ;
    }



    /**
     * This and the following callbacks are left empty on purpose of the interface contract: they
     * receive events but this class takes no action on them.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {


    }
}
