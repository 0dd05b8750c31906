/*
 * Robolectric tests of the shared helpers: file downloads, the network-state widget, SVG loading
 * through Glide, debug info and the APK save path. Work that finishes on the main looper is driven
 * by runMainLooperUntil or by advancing the looper's clock. Each test builds on the single set-up
 * Activity created for it.
 */
package com.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvivio.ImageUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StandInServer;
import com.pelleza.hims.tv.widgets.NetworkStateWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Alternates draining the main looper with 20 ms real sleeps, so that background work can post
     * its results. It stops as soon as done holds, or once timeoutMillis has passed. It never
     * fails on its own: a timeout only shows up through the assertions that follow.
     */
    private static void runMainLooperUntil(long timeoutMillis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsAFileAndReportsAFailedOneOnTheMainThread() throws Exception {
        List<String> events = new ArrayList<>();
        FileUtility.DownloadFileListener listener = new FileUtility.DownloadFileListener() {
            @Override
            public void onDownloaded(String localSource, String remoteSource) {
                // Each event starts with whether the callback ran on the main looper, so the
                // assertions also check the thread.
                events.add((Looper.myLooper() == Looper.getMainLooper()) + " downloaded " + localSource);
            }

            @Override
            public void onFailed(String url) {
                events.add((Looper.myLooper() == Looper.getMainLooper()) + " failed " + url);
            }
        };
        File local = new File(activity.getCacheDir(), "sample.ts");
        try (StandInServer server = new StandInServer(false)) {
            FileUtility.runDownloadFiles(activity, server.url + "/media/sample.ts", local.getPath(), listener);
            // The missing file makes the server answer with an error, which must reach onFailed
            // rather than onDownloaded.
            FileUtility.runDownloadFiles(activity, server.url + "/media/missing.ts", new File(activity.getCacheDir(), "missing.ts").getPath(), listener);
            // The two downloads may finish in either order, so the test waits for two events and
            // checks them with contains, not by position.
            runMainLooperUntil(10000, () -> events.size() == 2);
            assertTrue(events.toString(), events.contains("true downloaded " + local.getPath()));
            assertTrue(events.toString(), events.contains("true failed " + server.url + "/media/missing.ts"));
            // The saved file must match the stub the server serves, byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/sample.ts").toPath()), Files.readAllBytes(local.toPath()));
        }
    }

    @Test
    public void networkWidgetShowsWhetherTheTvIsOnline() throws Exception {
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_launcher, null);
        ImageView wifi = root.findViewById(R.id.wifiImageView);
        // The widget is created only for its effect: it updates the wifi image found under root.
        new NetworkStateWidget(activity, root);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.DISCONNECTED));
        // Advancing the looper's clock by 3 s lets the widget's pending updates run after the
        // change of network state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(R.drawable.ic_no_wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());

        // The second state is also Ethernet, so the icon follows whether the TV is connected, not
        // whether the network is Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(R.drawable.ic_wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anSvgLoadsThroughGlide() throws Exception {
        File svg = new File(activity.getCacheDir(), "icon.svg");
        try (FileWriter out = new FileWriter(svg)) {
            out.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"#336699\"/></svg>");
        }
        ImageView view = new ImageView(activity);
        // Giving the view a fixed 80x40 size matters because Glide waits for the target view to be
        // measured before it loads.
        activity.setContentView(view, new android.view.ViewGroup.LayoutParams(80, 40));
        ImageUtils.runLoadURLToImageView(activity, "file://" + svg.getPath(), view);
        // Glide cross-fades into the loaded picture.
        runMainLooperUntil(10000, () -> view.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the transition is the drawable being faded in, that is, the decoded SVG.
        Drawable loaded = ((TransitionDrawable) view.getDrawable()).getDrawable(1);
        assertTrue(String.valueOf(loaded), loaded instanceof PictureDrawable);
    }

    @Test
    public void debugInfoIsCollectedWithNoNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, collecting the debug info must still succeed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(SystemUtils.collectDeviceDebugInfo(activity).startsWith("App Version: "));
    }

    @Test
    public void apkSavePathIsAFileInTheDownloadFolder() throws Exception {
        File apk = new File(SystemUtils.getFileNameForApk("http://localhost/media/app-update.apk"));
        // Writing to the path shows that its folder exists and is writable, not just that the name
        // is right.
        try (FileWriter out = new FileWriter(apk)) {
            out.write("apk");
        }
        // The file name is the last segment of the URL.
        assertEquals("app-update.apk", apk.getName());
        assertEquals(AppDecisionConfig.folderForSaveFirmwares, apk.getParentFile().getName());
    }
}
