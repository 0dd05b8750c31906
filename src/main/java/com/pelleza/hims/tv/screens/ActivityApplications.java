/*
 * Shows a grid of applications on a full-screen TV screen. Three boolean intent extras configure
 * it: favorites-selection mode, server-side filtering, and whether the adapter shows a security
 * message. onCreate connects the grid to an AplicationMenuAdapter. When filtering is requested, it
 * asks CommonRequest.prepareApplicationList to prepare the list, then on the main thread gives
 * StaticMemory's applications to the adapter as a filter and refreshes it. This activity is
 * registered as the NetworkService listener in both onCreate and onResume.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.AplicationMenuAdapter;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.NetworkService;

/**
 * Activity for show application list or favorites.
 */
public class ActivityApplications extends BaseActivity {

    public static final String ARG_FOR_ADD_FLAG = "arg_for_add_flag";
    public static final String ARG_FOR_ALLOW_FLAG = "arg_for_alloy_flag";
    public static final String ARG_FOR_SHOW_SECURITY = "arg_for_show_security";

    /**
     * These defaults are replaced in onCreate by the intent extras; showSecurityMessage stays true
     * when its extra is absent.
     */
    boolean selectFavoritesMode = false;
    boolean filterByServerInfo = false;
    boolean showSecurityMessage = true;

    AplicationMenuAdapter aplicationMenuAdapter;
    RecyclerView aplicationRecyclerView;
    TextView emptyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applications);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers with the NetworkService singleton for the IP address stored in preferences;
        // onResume repeats this each time the screen returns to the foreground.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        aplicationRecyclerView = (RecyclerView) findViewById(R.id.aplicationListView);
        // The column count comes from AppDecisionConfig rather than from the layout.
        aplicationRecyclerView.setLayoutManager(new GridLayoutManager(this, AppDecisionConfig.numColonInApplicationView));

        emptyListView = (TextView) findViewById(R.id.emptyListView);

        selectFavoritesMode = getIntent().getBooleanExtra(ARG_FOR_ADD_FLAG, false);
        filterByServerInfo = getIntent().getBooleanExtra(ARG_FOR_ALLOW_FLAG, false);
        showSecurityMessage = getIntent().getBooleanExtra(ARG_FOR_SHOW_SECURITY, true);

        aplicationMenuAdapter = new AplicationMenuAdapter(this, selectFavoritesMode);
        aplicationRecyclerView.setAdapter(aplicationMenuAdapter);

        aplicationMenuAdapter.setEmptyView(emptyListView, aplicationRecyclerView);

        aplicationMenuAdapter.setShowSecurityMessage(showSecurityMessage);

        if (filterByServerInfo) {
            CommonRequest.prepareApplicationList(this, new Runnable() {
                @Override
                public void run() {

                    // The completion callback may run off the main thread, so the adapter update
                    // is posted to the main looper, since RecyclerView adapters must change on the
                    // UI thread.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            aplicationMenuAdapter.setFilterList(StaticMemory.instance().applications);
                            aplicationMenuAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }

        // Called last, once the layout manager and adapter are both attached to the grid.
        AplicationMenuAdapter.prepareDPADCommon(aplicationMenuAdapter, aplicationRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }
}
