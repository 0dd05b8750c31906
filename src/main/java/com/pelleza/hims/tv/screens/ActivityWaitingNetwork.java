/*
 * Shows a full-screen waiting screen while a stored request is retried, and closes once an answer
 * arrives or the user cancels. A background thread replays StaticMemory's requestChain about once
 * a second for up to 30 seconds. A response is put in StaticMemory.waitingRespose before the
 * screen finishes. If the window ends with no response, a handler loop takes over: it checks
 * connectivity each second and, once online, asks NetworkService for screen info. Two buttons open
 * system settings, behind a PIN dialog when a system manager PIN is stored.
 */
package com.pelleza.hims.tv.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.common.BaseActivity;
import com.common.NetworkUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.ScreenInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

public class ActivityWaitingNetwork extends BaseActivity {

    /**
     * Set to null when the user confirms Back; the thread stores a response in StaticMemory only
     * while this is non-null.
     */
    Thread waitThread;
    /**
     * Length of the retry window in milliseconds, measured from the moment the thread is started.
     */
    long waitingRepeatTime = 30*1000;
    long checkConnectionDelay = 1*1000;
    /**
     * Built with no looper, so it binds to the thread that constructs the activity;
     * checkConnectionRunnable then runs there even when waitThread posts it.
     */
    Handler checkConnectionHandler = new Handler();
    /**
     * One polling step. When online it sends a single screen-info request, and that request's
     * callback schedules the next step. When offline it schedules the next step directly, so at
     * most one request is pending at a time.
     */
    Runnable checkConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            if(NetworkUtils.isOnline(ActivityWaitingNetwork.this)){
                performGetScreenRecuest();
            }else{
                checkConnectionInit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("NetworkService", "ActivityWaitingNetwork: start");
        setContentView(R.layout.activity_waiting_network);

        // make full screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The background image is loaded only when layoutsInfo and its backgroundAdditionalImage
        // are both set.
        if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null){
            ImageUtils.runLoadURLToViewBackground(this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage,
                    findViewById(R.id.mainView), 0f);
        }

        // Retrying starts at once, before the buttons are wired, so the thread may finish the
        // activity very early.
        startRepeatFailedRequestThread();

        ((Button)this.findViewById(R.id.networkSettingsButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null PIN means the settings open directly; otherwise PinAlertDialog is given
                // the stored PIN and the action to run.
                String systemManagerPinCode = PrefUtils.getSystemManagerPinCode(ActivityWaitingNetwork.this);
                if (systemManagerPinCode == null){
                    goNetworkSettings();
                }else{
                    PinAlertDialog.startDialog(ActivityWaitingNetwork.this, systemManagerPinCode, new Runnable() {
                        @Override
                        public void run() {
                            goNetworkSettings();
                        }
                    });
                }
            }
        });

        ((Button)this.findViewById(R.id.wifiSettingsButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String systemManagerPinCode = PrefUtils.getSystemManagerPinCode(ActivityWaitingNetwork.this);
                if (systemManagerPinCode == null){
                    goWifiSettings();
                }else{
                    PinAlertDialog.startDialog(ActivityWaitingNetwork.this, systemManagerPinCode, new Runnable() {
                        @Override
                        public void run() {
                            goWifiSettings();
                        }
                    });
                }
            }
        });
    }

    /**
     * Any Throwable from startActivity, such as no activity handling the Wi-Fi action, is
     * swallowed and the screen stays as it is.
     */
    private void goWifiSettings(){
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        try {
            startActivity(wifiIntent);
        }catch (Throwable t){

        }
    }

    /**
     * Unlike goWifiSettings, this call is not wrapped in a try block.
     */
    private void goNetworkSettings(){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(intent, 0);
    }

    void startRepeatFailedRequestThread(){

        // Captured once, so the deadline is fixed at start + 30000 ms no matter how long each
        // attempt takes.
        final long timeOfThisWindowStart = System.currentTimeMillis();
        Log.i("NetworkService", "ActivityWaitingNetwork: startRepeatFailedRequestThread");
        waitThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The deadline is checked before each attempt, so an attempt begun at 29.9 s
                    // still runs to completion.
                    while (timeOfThisWindowStart + waitingRepeatTime >= System.currentTimeMillis()) {

                        Request request = StaticMemory.instance().requestChain.request();
                        Response response = null;
                        try {
                            // A failing proceed leaves response null, and the loop moves on to the
                            // pause and the next attempt.
                            response = StaticMemory.instance().requestChain.proceed(request);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        if (response != null) {
                            // If the user has already cancelled, the response is dropped, but the
                            // activity is still finished.
                            if (waitThread != null){
                                StaticMemory.instance().waitingRespose = response;
                            }
                            Log.i("NetworkService", "ActivityWaitingNetwork: response success");
                            ActivityWaitingNetwork.this.finish();
                            return;
                        }

                        try {
                            // One-second pause between failed attempts.
                            Thread.sleep(1000);
                        }
                        catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    Log.i("NetworkService", "ActivityWaitingNetwork: checkConnectionInit");
                    // The window has ended without a response, so control passes to the
                    // handler-driven connectivity loop.
                    checkConnectionInit();
                }
                catch (Throwable t) {
                    // A Throwable that escapes the inner catches ends everything: polling stops,
                    // the wait is marked cancelled and the screen closes.
                    Log.i("NetworkService", "RepeatFailedRequestThread1: "+ t.toString());
                    checkConnectionStop();
                    StaticMemory.instance().waitingResposeCanceled = true;
                    Log.i("NetworkService", "ActivityWaitingNetwork: response throwable");
                    ActivityWaitingNetwork.this.finish();
                }
            }
        });

        waitThread.start();
    }

    @Override
    public void onBackPressed() {
        // On confirm, the thread is interrupted, polling stops, the wait is marked cancelled and
        // the screen finishes. The second runnable leaves the wait running.
        CommonAlerts.showConfirmAlert(ActivityWaitingNetwork.this, LP.tr("cancel_request_comfirm", R.string.cancel_request_comfirm),  new Runnable() {
            @Override
            public void run() {
                if (waitThread != null){
                    waitThread.interrupt();
                    waitThread = null;
                }
                checkConnectionStop();
                StaticMemory.instance().waitingResposeCanceled = true;
                ActivityWaitingNetwork.this.finish();
            }
        }, new Runnable(){
            @Override
            public void run() {
            }
        });
    }

    private void checkConnectionInit(){
        // Removing before posting keeps at most one pending copy of the runnable, however many
        // times this is called.
        checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
        checkConnectionHandler.postDelayed(checkConnectionRunnable, checkConnectionDelay);
    }
    private void checkConnectionStop(){
        checkConnectionHandler.removeCallbacks(checkConnectionRunnable);
    }

    /**
     * The result comes only through the callback. A non-null body ends polling and finishes the
     * screen. A null body or a failure schedules another check one second later.
     */
    void performGetScreenRecuest(){
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).getHimsJSONApi().getScreenInfo().enqueue(new Callback<ScreenInfo>() {
            @Override
            public void onResponse(Call<ScreenInfo> call, retrofit2.Response<ScreenInfo> response) {
                ScreenInfo body = response.body();
                if(body != null){
                    checkConnectionStop();
                    // Success sets waitingResposeCanceled to true, the same flag the cancel path
                    // sets, and stores no waitingRespose.
                    StaticMemory.instance().waitingResposeCanceled = true;
                    Log.i("NetworkService", "ActivityWaitingNetwork: performGetScreenRecuest success");
                    ActivityWaitingNetwork.this.finish();
                }else{
                    checkConnectionInit();
                }
            }

            @Override
            public void onFailure(Call<ScreenInfo> call, Throwable t) {
                Log.i("NetworkService", "ActivityWaitingNetwork: performGetScreenRecuest failure");
                checkConnectionInit();
            }
        });
    }

}
