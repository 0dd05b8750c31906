/*
 * Loads one page by id from the server and shows its image, title, optional gallery, HTML content
 * and, for buyable pages, a buy button. onCreate finds the views and sets up the gallery adapter,
 * then starts an asynchronous getPageInfo request whose response drives updatePageGUI, which keeps
 * the page in savedPageInfo. Pressing buy goes through CommonRequest.prepareAndBuyItem, which
 * calls back with a buy id. performToBuyItem then sends that id together with the page id to
 * sendBuyPage, and on success a confirmation dialog appears whose button closes the screen. Each
 * request shows a progress dialog that both of its callbacks hide.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.SystemWebView;
import com.pelleza.hims.tv.adapters.SimpleImageAdapter;
import com.pelleza.hims.tv.api.BuyParams;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.PageInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPage extends BaseActivity {

    /**
     * Intent extra key under which callers pass the page id; the same id is reused later for the
     * purchase request.
     */
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    String itemID;
    SimpleImageAdapter sightGalleryAdapter;
    TextView galaryCaption;
    UnfocusAbleRecycledView sightGalleryList;
    TextView pageInfoTitle;
    Button buyButton;
    WebView pageInfoWebview;
    ImageView page_info_pager_image;
    PageInfo savedPageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HookWebView runs before setContentView, which inflates the layout containing the
        // WebView.
        SystemWebView.HookWebView();
        setContentView(R.layout.activity_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        pageInfoTitle = findViewById(R.id.pageInfoTitle);
        buyButton = findViewById(R.id.buyButton);
        // Hidden until the page loads; updatePageGUI shows it only for pages marked as buyable.
        buyButton.setVisibility(View.GONE);

        pageInfoWebview = findViewById(R.id.pageInfoWebview);
        {
            this.pageInfoWebview.getSettings();
            // A transparent background lets the screen behind the HTML content show through.
            pageInfoWebview.setBackgroundColor(0x00000000);
        }

        page_info_pager_image = findViewById(R.id.page_info_pager_image);

        itemID = this.getIntent().getStringExtra(ActivityPage.ARG_ITEM_ID);
        // The gallery adapter is created further down; the response arrives through enqueue's
        // callback after onCreate has returned, so updatePageGUI finds the adapter in place.
        runPreparePageInfo(itemID);






        page_info_pager_image.setVisibility(View.VISIBLE);

        {
            this.galaryCaption = findViewById(R.id.galaryCaption);
            this.sightGalleryList = findViewById(R.id.sightGalleryList);

            this.sightGalleryAdapter = new SimpleImageAdapter(this);
            sightGalleryList.setAdapter(this.sightGalleryAdapter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    /**
     * pageId is sent to getPageInfo. A null body shows an alert and leaves the page empty.
     */
    public void runPreparePageInfo(String pageId) {

        Activity context = this;
        ProgressDialog pd = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        NetworkService.getInstance(PrefUtils.getIpAddress(context))
                .getHimsJSONApi()
                .getPageInfo(pageId)
                .enqueue(new Callback<PageInfo>() {
                    @Override
                    public void onResponse(Call<PageInfo> call, Response<PageInfo> response) {
                        // Hidden first on every path so a failed load does not leave the dialog on
                        // screen.
                        CommonAlerts.hideProgressDialog(pd);
                        PageInfo pageInfo = response.body();
                        if (pageInfo == null) {
                            String message = "getPageInfo failed by: " + NetworkService.formatError(response);
                            CommonAlerts.showSimpleAlert(context, message);
                            return;
                        }

                        updatePageGUI(pageInfo);
                    }

                    @Override
                    public void onFailure(Call<PageInfo> call, Throwable th) {
                        CommonAlerts.hideProgressDialog(pd);

                        String message = "getPageInfo failed by: " + th.getMessage();
                        CommonAlerts.showSimpleAlert(context, message);
                    }
                });
    }

    private void updatePageGUI(PageInfo pageInfo) {
        // Kept in a field so the buy click handler reads the page's action type at the moment of
        // the press.
        this.savedPageInfo = pageInfo;

        ImageUtils.runLoadURLToImageView(this, pageInfo.image, this.page_info_pager_image);

        // A null or empty gallery hides both the caption and the list with GONE, freeing their
        // space; otherwise the adapter receives the new list.
        if(pageInfo.gallery == null || pageInfo.gallery.isEmpty()) {
            galaryCaption.setVisibility(View.GONE);
            sightGalleryList.setVisibility(View.GONE);
        }
        else {
            galaryCaption.setVisibility(View.VISIBLE);
            sightGalleryList.setVisibility(View.VISIBLE);

            sightGalleryAdapter.setItemsSource(pageInfo.gallery);
            sightGalleryAdapter.notifyDataSetChanged();
        }

        this.pageInfoTitle.setText(this.savedPageInfo.title);

        if(this.savedPageInfo.isBuy){
            // The label joins the translated prefix, the price and the currency with single
            // spaces; for example, a prefix of "Order for", a price of 20 and a currency of EUR
            // give "Order for 20 EUR".
            String text = LP.tr("order_for", R.string.order_for) + " " + this.savedPageInfo.price + " " + this.savedPageInfo.currency;
            this.buyButton.setText(text);
            this.buyButton.setVisibility(View.VISIBLE);
            // Focus moves to the button so the remote's OK key can press it straight away.
            this.buyButton.requestFocus();
            this.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonRequest
                            .prepareAndBuyItem(ActivityPage.this, ActivityPage.this.savedPageInfo.getActionType(), new CommonRequest.PrepareBuyItemListener() {
                                @Override
                                public void performToBuyItem(long buyID) {
                                    ActivityPage.this.performToBuyItem(buyID);
                                }
                            });
                }
            });
        }
        else{
            this.buyButton.setVisibility(View.GONE);
        }

        try{
            // When the config flag is set, the content is wrapped in a minimal document whose
            // style makes body text white; otherwise the server HTML is loaded as given.
            if(AppDecisionConfig.forceUseWhiteColorForBenefisWeb) {
                String fontColorForServerString = "<html><head><style type=\"text/css\">body{color: #fff; }</style></head><body>";
                String clientDescription = fontColorForServerString + pageInfo.content + "</body></html>";
                pageInfoWebview.loadDataWithBaseURL(null, clientDescription, "text/html; charset=utf-8", "utf-8", null);
            }
            else {
                pageInfoWebview.loadDataWithBaseURL(null, pageInfo.content, "text/html; charset=utf-8", "utf-8", null);
            }
        } catch(Exception e){
            Log.e("HTML_TAGS_ERROR", e.getMessage());
        }
    }

    private void performToBuyItem(long buyID) {
        Activity context = this;
        ProgressDialog pd = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        // The buy id from the prepare step goes in the request body, while itemID, the page id
        // from the intent, identifies the page in the call.
        BuyParams buyParams = new BuyParams(buyID);
        NetworkService.getInstance(PrefUtils.getIpAddress(context))
                .getHimsJSONApi()
                .sendBuyPage(itemID, buyParams)
                .enqueue(new Callback<NetworkService.CommonRespond>() {
                    @Override
                    public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                        CommonAlerts.hideProgressDialog(pd);
                        NetworkService.CommonRespond respond = response.body();
                        // A null body means no order confirmation; the alert is shown and the
                        // screen stays open with the buy button still available.
                        if (respond == null) {
                            String message = "sendBuyPage failed by: " + NetworkService.formatError(response);
                            CommonAlerts.showSimpleAlert(context, message);
                            return;
                        }

                        onOrderComplete(respond);
                    }

                    @Override
                    public void onFailure(Call<NetworkService.CommonRespond> call, Throwable th) {
                        CommonAlerts.hideProgressDialog(pd);
                        String message = "sendBuyPage failed by: " + th.getMessage();
                        CommonAlerts.showSimpleAlert(context, message);
                    }
                });
    }

    private void onOrderComplete(NetworkService.CommonRespond respond) {
        // The dialog's runnable closes the page once the user acknowledges the submitted order.
        CustomAlertDialog.startDialog(this,
                LP.tr("submitted_order_title", R.string.submitted_order_title),
                LP.tr("submitted_order_desc", R.string.submitted_order_desc),
                LP.tr("submitted_order_ok_button", R.string.submitted_order_ok_button),
                new Runnable() {
                    @Override
                    public void run() {
                        ActivityPage.this.finish();
                    }
                });
    }
}
