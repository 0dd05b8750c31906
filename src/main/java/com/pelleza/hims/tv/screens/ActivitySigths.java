/*
 * Shows a list of sights fetched from the server and, next to it, the details of the chosen one:
 * image, title, HTML description and an image gallery. onCreate binds the views, sets up the
 * horizontal sights list and the gallery adapter, then starts one asynchronous getSights request
 * behind a progress dialog. A successful response fills the list and shows the first sight. After
 * that, each selection from the adapter redraws the detail views through updateSigleSightInfo.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.SystemWebView;
import com.pelleza.hims.tv.adapters.SightsAdapter;
import com.pelleza.hims.tv.adapters.SimpleImageAdapter;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.SightInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySigths extends BaseActivity {

    SimpleImageAdapter sightGalleryAdapter;
    SightsAdapter sightAdapter;

    TextView galaryCaption;
    UnfocusAbleRecycledView sightGalleryList;
    UnfocusAbleRecycledView sigthsListView;
    ImageView sigthImage;
    TextView sigthTitle;
    WebView sightDescriptionWebView;


    /**
     * A selection from the sights list goes straight to the detail view; a focus-loss request
     * needs no action on this screen.
     */
    SightsAdapter.ChooseSightListener chooseSightListener = new SightsAdapter.ChooseSightListener() {
        @Override
        public void onSelectCategory(SightInfo sightInfo) {
            tryToSelectSight(sightInfo);
        }

        @Override
        public void onMustLooseFocus() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which inflates the layout holding the description WebView.
        SystemWebView.HookWebView();
        setContentView(R.layout.activity_sigths);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);


        this.sigthsListView = findViewById(R.id.sigthsListView);
        this.sigthImage = findViewById(R.id.sigthImage);
        this.sigthTitle = findViewById(R.id.sigthTitle);

        this.sightDescriptionWebView = findViewById(R.id.sightDescriptionWebView);
        {
            this.sightDescriptionWebView.getSettings();
            // Transparent so the description text appears over the screen background.
            sightDescriptionWebView.setBackgroundColor(0x00000000);
        }

        this.galaryCaption = findViewById(R.id.galaryCaption);
        this.sightGalleryList = findViewById(R.id.sightGalleryList);

        // Both adapters must exist before runGetSightsInfos, whose response writes into them.
        initViews();
        runGetSightsInfos();
    }

    private void initViews() {
        {
            this.sightAdapter = new SightsAdapter(this, this.chooseSightListener, R.layout.vod_category_item);

            // DPAD handling is prepared before the adapter is attached to the list.
            sightAdapter.prepareDPADHorizontal(this.sightAdapter, this.sigthsListView, null);
            sigthsListView.setAdapter(this.sightAdapter);
            this.sigthsListView.manualSetFocus();


            // Sets focus to index 0 ahead of the data that onSightsInfosGetted loads later.
            this.sightAdapter.setFocusedItem(0);
        }

        {
            this.sightGalleryAdapter = new SimpleImageAdapter(this);
            sightGalleryList.setAdapter(this.sightGalleryAdapter);
        }
    }

    private void tryToSelectSight(SightInfo sightInfo){
        updateSigleSightInfo(sightInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    private void runGetSightsInfos(){
        Activity context = this;
        ProgressDialog pd = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        NetworkService
                .getInstance(PrefUtils.getIpAddress(context))
                .getHimsJSONApi()
                .getSights()
                .enqueue(new Callback<SightInfo.SightInfoArray>() {
                    @Override
                    public void onResponse(Call<SightInfo.SightInfoArray> call, Response<SightInfo.SightInfoArray> response) {
                        CommonAlerts.hideProgressDialog(pd);
                        SightInfo.SightInfoArray sights = response.body();
                        // A null body leaves the list empty and the detail views unset, and the
                        // formatted error is shown in an alert.
                        if (sights == null) {
                            String message = "getSights failed by: " + NetworkService.formatError(response);
                            CommonAlerts.showSimpleAlert(context, message);
                            return;
                        }

                        onSightsInfosGetted(sights);
                    }

                    @Override
                    public void onFailure(Call<SightInfo.SightInfoArray> call, Throwable th) {
                        CommonAlerts.hideProgressDialog(pd);

                        String message = "getSights failed by: " + th.getMessage();
                        CommonAlerts.showSimpleAlert(context, message);
                    }
                });
    }

    private void onSightsInfosGetted(SightInfo.SightInfoArray sights) {
        this.sightAdapter.setItems(sights);
        this.sightAdapter.notifyDataSetChanged();
        // An empty list leaves the detail area untouched; otherwise the first sight is shown
        // without waiting for a selection.
        if (sights.size() > 0) {
            updateSigleSightInfo(sights.get(0));
        }
    }

    private void updateSigleSightInfo(SightInfo sight) {
        ImageUtils.runLoadURLToImageView(this, sight.image, this.sigthImage);

        this.sigthTitle.setText(sight.title);

        // Uses the same white-text wrapping as the page screen, driven by the shared config flag;
        // when the flag is off, the raw content is loaded unchanged.
        if(AppDecisionConfig.forceUseWhiteColorForBenefisWeb) {
            String fontColorForServerString = "<html><head><style type=\"text/css\">body {color: #ffffff; }</style></head><body>";
            String clientDescription = fontColorForServerString + sight.content + "</body></html>";
            this.sightDescriptionWebView.loadDataWithBaseURL(null, clientDescription, "text/html; charset=utf-8", "UTF-8", null);
        }
        else{
            this.sightDescriptionWebView.loadDataWithBaseURL(null, sight.content, "text/html; charset=utf-8", "UTF-8", null);
        }

        // sight.gallery is used without a null check, so it must be non-null. INVISIBLE, unlike
        // GONE, keeps the gallery's space in the layout.
        if(sight.gallery.isEmpty()) {
            this.galaryCaption.setVisibility(View.INVISIBLE);

            this.sightGalleryList.setVisibility(View.INVISIBLE);
        }
        else {
            this.galaryCaption.setVisibility(View.VISIBLE);

            this.sightGalleryList.setVisibility(View.VISIBLE);

            // Replacing the adapter's list and notifying it swaps out the previous sight's images.
            this.sightGalleryAdapter.setItemsSource(sight.gallery);
            this.sightGalleryAdapter.notifyDataSetChanged();
        }
    }
}
