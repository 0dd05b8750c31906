/*
 * Shows departure and arrival flight lists for one airport and refreshes them on a 60 second
 * timer. Each request goes through runGetFligthsInfos, which cancels the pending timer, shows a
 * progress dialog and, once a reply arrives, hands the data to onFlightsGetted to fill both
 * adapters. Every reply or failure then re-arms the timer, unless the screen is closing. The
 * airport picker reads its airports from the last saved reply and starts a new request for the
 * chosen code. Focus moves by D-pad between the airport button and the two lists.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.FligthDetailsAdapter;
import com.pelleza.hims.tv.adapters.SimpleSelectFromListAdapter;
import com.pelleza.hims.tv.api.FligthsInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.SimpleNameIconItem;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFligths extends BaseActivity {

    UnfocusAbleRecycledView departuresListView;
    FligthDetailsAdapter departuresAdapter;
    UnfocusAbleRecycledView arrivalsListView;
    FligthDetailsAdapter arrivalsAdapter;
    TextView airportNameTextView;
    Button changeAirPortButton;

    /**
     * Code of the airport being shown. It is null until the first reply, which sets it from that
     * reply's first airport. After that the picker sets it before each new request, and every
     * timed refresh sends it.
     */
    String currentAirPortCode;
    /**
     * Last reply received. The picker reads its airports list, so the picker does nothing until a
     * reply has arrived.
     */
    FligthsInfo savedFligthsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fligths);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null)
            ImageUtils.runLoadURLToViewBackground(ActivityFligths.this, StaticMemory.instance().layoutsInfo.backgroundAdditionalImage, findViewById(R.id.mainView), 0);
        departuresListView = (UnfocusAbleRecycledView) findViewById(R.id.departuresListView);
        arrivalsListView = (UnfocusAbleRecycledView) findViewById(R.id.arrivalsListView);
        airportNameTextView = (TextView) findViewById(R.id.airportNameTextView);
        changeAirPortButton = (Button) findViewById(R.id.changeAirPortButton);
        // Only the release of DPAD_DOWN is handled here, moving focus into the arrivals list.
        // Every other key returns false, so the button keeps its default handling, including
        // click.
        changeAirPortButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    arrivalsListView.manualSetFocus();
                    return true;
                } else return false;
            }
        });
        changeAirPortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseAirPortDialog();
            }
        });




        // Registers this screen with the shared network service built from the address in
        // preferences; onResume repeats this each time the screen comes back to the front.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        // prepareUI must run before the request, because the reply callback writes into the
        // adapters it creates.
        prepareUI();
        runGetFligthsInfos(null);  // first must be default



        // init update

        initUpdate();

    }

    /**
     * Gives each list its own adapter and key handling, then puts the first focus on the airport
     * button.
     */
    private void prepareUI() {
        departuresAdapter = new FligthDetailsAdapter();
        departuresListView.setAdapter(departuresAdapter);
        SystemUtils.applyAnimationSettingToListIfNeed(departuresListView);
        // On key press, UP scrolls back 100 px, or jumps to the airport button once the list is at
        // its top (offset 0). DOWN scrolls forward 100 px, and RIGHT moves focus to arrivals. A
        // press always returns true, so other keys such as LEFT do nothing in this list.
        departuresListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                departuresListView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if(departuresListView.computeVerticalScrollOffset() == 0)
                            changeAirPortButton.requestFocus();
                        else departuresListView.smoothScrollBy(0,-100);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        departuresListView.smoothScrollBy(0,100);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                      // change to right
                            arrivalsListView.manualSetFocus();
                    }
                    return true;
                }
                else if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    // The release of every key is consumed, but only BACK acts, closing the screen
                    // when the key is let go.
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        finish();
                    }
                    return true;
                }

                else return false;
            }
        });

        arrivalsAdapter = new FligthDetailsAdapter();
        arrivalsListView.setAdapter(arrivalsAdapter);
        SystemUtils.applyAnimationSettingToListIfNeed(arrivalsListView);
        // Mirrors the departures handling, with LEFT instead of RIGHT moving focus back to
        // departures.
        arrivalsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                arrivalsListView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if(arrivalsListView.computeVerticalScrollOffset() == 0)
                            changeAirPortButton.requestFocus();
                        else arrivalsListView.smoothScrollBy(0,-100);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        arrivalsListView.smoothScrollBy(0,100);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        departuresListView.manualSetFocus();
                    }
                    return true;
                }
                else if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        finish();
                    }
                    return true;
                }
                else return false;
            }
        });

        // The first focus sits on the button, so DPAD_DOWN from it leads into the arrivals list.
        changeAirPortButton.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        // Restarts the refresh that onStop cancelled.
        updateTimerInit();
    }

    /**
     * Stops the pending refresh first, so no timed request fires while this one is open. Every
     * path that gets past the closing check re-arms the timer.
     */
    private void runGetFligthsInfos(String airPortCode) {
        updateTimerStop();

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));
        final Context context = this;
        // A null code is sent as an empty string. The first call does this, and onFlightsGetted
        // then adopts the reply's first airport.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).getHimsJSONApi().getFligths(airPortCode == null ? "" : airPortCode ).enqueue(new Callback<FligthsInfo>() {
            @Override
            public void onResponse(Call<FligthsInfo> call, Response<FligthsInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                // A reply that comes after the screen closed neither shows nor refreshes anything.
                if (isFinishing()) {
                    return;
                }
                final FligthsInfo fligthsInfo = response.body();
                // An empty body is treated as failure. The current lists are left unchanged, and
                // the refresh goes on.
                if (fligthsInfo == null) {
                    CommonAlerts.showSimpleAlert(context, "getFligths failed by: " + NetworkService.formatError(response));
                    updateTimerInit();
                    return;
                }
                onFlightsGetted(fligthsInfo);

                // Re-arming after the reply makes the 60 s period count from when the data
                // arrived. For example, a timed refresh at 0 s that is answered at 2 s next fires
                // at 62 s.
                updateTimerInit();
            }

            @Override
            public void onFailure(Call<FligthsInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                // Same closing check as onResponse; the dialog is hidden first in both cases.
                if (isFinishing()) {
                    return;
                }
                CommonAlerts.showSimpleAlert(context, "getFligths failed by: " + t.getMessage());

                updateTimerInit();
            }
        });
    }


    /**
     * Stores the reply, replaces each adapter's whole list and tells both to redraw. The header
     * comes from the reply only while no airport is chosen. After a pick, the picker has already
     * set the code and title, so the reply does not overwrite them.
     */
    private void onFlightsGetted(FligthsInfo fligthsInfo) {
        savedFligthsInfo = fligthsInfo;
        if(currentAirPortCode == null) {
            currentAirPortCode = fligthsInfo.airports.get(0).code;
            airportNameTextView.setText(savedFligthsInfo.airports.get(0).title);
        }
        departuresAdapter.items = fligthsInfo.departures;
        departuresAdapter.notifyDataSetChanged();

        arrivalsAdapter.items = fligthsInfo.arrivals;
        arrivalsAdapter.notifyDataSetChanged();
    }

    private void showChooseAirPortDialog() {
        // Relies on savedFligthsInfo, which stays null until the first successful reply; until
        // then there is no airport to choose.
        if (savedFligthsInfo == null) {
            return;
        }
        // Lists the airports from the last reply, with the current code passed as the selection.
        // Picking one updates the header at once, then requests that airport's flights.
        CommonAlerts.showSelectFromListDialog(this, savedFligthsInfo.airports, currentAirPortCode, new SimpleSelectFromListAdapter.SelectItemListener() {
            @Override
            public void onSelectItem(SimpleNameIconItem item, int position) {
                currentAirPortCode = item.code;
                airportNameTextView.setText(item.title);
                runGetFligthsInfos(item.code);
            }
        });
    }

    // auto update give a new fligths info every 60 second and update info




    long updateTimerDelay = 60000;
    /**
     * Bound to the main looper, so updateTask runs on the UI thread and can touch the views.
     */
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onStop() {
        // Cancels the pending refresh while the screen is stopped; onResume re-arms it.
        updateTimerStop();
        super.onStop();
    }

    void initUpdate()
    {

        updateTimerInit();
    }

    /**
     * Removing first keeps at most one pending updateTask, whichever of onCreate, onResume, a
     * reply or the task itself calls this. That task runs once after updateTimerDelay, which is
     * 60000 ms.
     */
    private void updateTimerInit() {
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);

    }

    private void updateTimerStop() {
        updateTimerHandler.removeCallbacks(updateTask);
    }



    /**
     * Each run requests the current airport's flights and re-arms the timer at once, so refreshing
     * goes on even if this request never answers. A reply then re-arms it from its own arrival
     * time.
     */
    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                runGetFligthsInfos(currentAirPortCode);
                updateTimerInit();
            }
            catch (Throwable t)
            {

            }
        }
    };

}
