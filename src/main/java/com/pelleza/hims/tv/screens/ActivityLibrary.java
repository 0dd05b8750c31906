/*
 * Shows a full-screen list of library items fetched from the server and opens a player screen for
 * the one the user picks. onCreate wires the list view to a LibraryAdapter, then starts one
 * asynchronous getLibraryInfos request behind a progress dialog. A successful body is stored in
 * StaticMemory's libraryInfo before the adapter is refilled from there, so the player screen can
 * later look items up by id in the same shared store. The network service is pointed at this
 * activity on both creation and resume.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.LibraryAdapter;
import com.pelleza.hims.tv.api.LibraryItemInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLibrary extends BaseActivity {

    UnfocusAbleRecycledView libraryListView;
    LibraryAdapter libraryAdapter;

    /**
     * Adapter callback: a selection launches the player for that item, and a request to give up
     * focus needs no action on this screen.
     */
    LibraryAdapter.ChooseLibraryItemListener chooseLibraryItemListener = new LibraryAdapter.ChooseLibraryItemListener() {
        @Override
        public void onSelectLibraryItem(LibraryItemInfo libraryItem) {
            showActivityForLibraryItem(libraryItem);
        }

        @Override
        public void onMustLooseFocus(int lastFocusedPosition) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this activity with the shared network service built for the saved server
        // address; onResume repeats this so it points back here after returning from another
        // screen.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        libraryListView = findViewById(R.id.libraryListView);
        libraryListView.manualSetFocus();

        // init must run before runGetLibraryInfo, because the response handler calls into
        // libraryAdapter, which init creates.
        init();


        runGetLibraryInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    public void init() {
        this.libraryAdapter = new LibraryAdapter(this, chooseLibraryItemListener);
        libraryListView.setAdapter(libraryAdapter);

        // DPAD handling is prepared after the adapter is attached to the list view.
        libraryAdapter.prepareDPAD(libraryAdapter, this.libraryListView);
    }




    /**
     * Passes only the item id; the player resolves the full item from StaticMemory, which
     * onResponse filled before the list could show any rows.
     */
    private void showActivityForLibraryItem(LibraryItemInfo libraryItem) {
        Bundle extra = new Bundle();
        extra.putString(ActivityLibraryItemPlayer.ARG_ITEM_ID, libraryItem.id
        );
        Intent intent = new Intent(this, ActivityLibraryItemPlayer.class);
        intent.putExtras(extra);
        this.startActivity(intent);
    }





    private void runGetLibraryInfo() {
        Activity context = this;
        // The dialog is captured by both callbacks so it is hidden on every outcome: success,
        // error body or transport failure.
        ProgressDialog pd = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        NetworkService.getInstance(PrefUtils.getIpAddress(context))
                .getHimsJSONApi()
                .getLibraryInfos()
                .enqueue(new Callback<LibraryItemInfo.LibraryItemsArray>() {
                    @Override
                    public void onResponse(Call<LibraryItemInfo.LibraryItemsArray> call, Response<LibraryItemInfo.LibraryItemsArray> response) {
                        CommonAlerts.hideProgressDialog(pd);

                        LibraryItemInfo.LibraryItemsArray array = response.body();

                        // Retrofit gives a null body for a non-success HTTP response; the alert
                        // text comes from formatError and the list keeps its previous contents.
                        if (array == null) {
                            String message = "getLibraryInfos failed by: " + NetworkService.formatError(response);
                            CommonAlerts.showSimpleAlert(context, message);
                            return;
                        }

                        // Stored first because onLibraryInfoGetted reads the list back from
                        // StaticMemory instead of taking it as a parameter.
                        StaticMemory.instance().libraryInfo = array;
                        onLibraryInfoGetted();
                    }

                    @Override
                    public void onFailure(Call<LibraryItemInfo.LibraryItemsArray> call, Throwable th) {
                        CommonAlerts.hideProgressDialog(pd);

                        String message = "getLibraryInfos failed by: " + th.getMessage();
                        CommonAlerts.showSimpleAlert(context, message);
                    }
                });
    }

    private void onLibraryInfoGetted() {
        libraryAdapter.setItemsSource(StaticMemory.instance().libraryInfo);
        // Resets focus to the first row so the DPAD highlight starts at the top of the new data.
        libraryAdapter.focusedItem = 0;
        libraryAdapter.notifyDataSetChanged();
    }
}
