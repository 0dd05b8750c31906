/*
 * Shows one video-on-demand item's details and lets the viewer play it, play its trailer, buy it
 * or rate it, with a row of recommended items below. onCreate hides the action buttons and
 * requests the item info. When the info arrives, updateMeta fills the views and picks which
 * buttons show, and only then are recommendations requested for the same item, so the two requests
 * run one after the other. Buying goes from a confirm alert through CommonRequest to sendBuyVod,
 * and rating goes from RatingAlertDialog to sendVodRating. Remote up and down keys move focus
 * between the buttons and the recommendation row, shrinking or restoring the details panel as they
 * do.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.VodAdapter;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.VodInfo;
import com.pelleza.hims.tv.api.VodRatingRequest;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.RatingAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVodDetails extends BaseActivity {
    /**
     * Id of the item on screen. It is read from the intent, then reassigned to whatever id
     * runVodInfo last loaded successfully, and the play, trailer, buy and rating actions all read
     * it at the moment they run.
     */
    private String itemID;
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    Button playButton;
    ImageView backgroundImage;
    ImageView posterImageView;
    TextView descriptionTextView;
    TextView yearTextView;
    TextView genresTextView;
    TextView crewTextView;
    TextView starrinTextView;
    TextView durationTextView;
    TextView vodCaptionTextView;
    RatingBar ratingBar;

    Button buyButton;
    ImageButton playTrailer;
    ImageButton setRatingButton;

    /**
     * Info of the item shown, kept so runRatingDialog can title its dialog. It is set in
     * updateMeta before the rating button gets its click listener, so it is never null when that
     * listener runs.
     */
    VodInfo savedVodInfo;

    VodAdapter vodAdapter;
    UnfocusAbleRecycledView vodListRecommendView;
    LinearLayout detailsView;
    LinearLayout recommendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_details);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this screen as the activity listener of the shared NetworkService instance for
        // the configured address.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        itemID = getIntent().getStringExtra(ARG_ITEM_ID);

        backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        genresTextView = (TextView)findViewById(R.id.genresTextView);
        crewTextView = (TextView)findViewById(R.id.crewTextView);
        starrinTextView = (TextView)findViewById(R.id.starrinTextView);
        posterImageView = (ImageView)findViewById(R.id.posterImageView);
        vodCaptionTextView = (TextView)findViewById(R.id.vodCaptionTextView);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        yearTextView = (TextView)findViewById(R.id.yearTextView);
        durationTextView = (TextView)findViewById(R.id.durationTextView);
        descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
        detailsView = (LinearLayout)findViewById(R.id.detailsView);

        buyButton = (Button)findViewById(R.id.buyButton);
        playButton = (Button)findViewById(R.id.playButton);
        playTrailer = (ImageButton) findViewById(R.id.playTrailer);

        setRatingButton = (ImageButton)findViewById(R.id.setRatingButton);

        vodListRecommendView = (UnfocusAbleRecycledView)findViewById(R.id.vodListRecommendView);
        recommendView = (LinearLayout)findViewById(R.id.recommendView);

        // hide controls
        buyButton.setVisibility(View.GONE);
        // The buttons stay hidden until updateMeta knows from the info whether the item must be
        // bought, so a failed info request leaves no action button to press.
        playButton.setVisibility(View.GONE);
        playTrailer.setVisibility(View.GONE);

        // The request is asynchronous and its callback runs after onCreate returns, so the adapter
        // created next exists before the recommendation result reaches updateRecommend.
        runVodInfo(itemID);

        initRecommendedListView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering again takes the listener back from the player screen, which registers itself
        // on the same instance while this one is in the background.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    private void initRecommendedListView(){
        vodAdapter  = new VodAdapter(this, choseVodListener);
        vodListRecommendView.setAdapter(vodAdapter);
        VodAdapter.prepareDPADHorizontal(vodAdapter, vodListRecommendView, null);
    };

    private void runVodInfo(final String vodId){

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        // Captured for the anonymous callback, whose own this is the Callback, not the activity.
        final Context context = this;

        // Each request shows its own progress dialog, and both callbacks hide it, so it closes on
        // success, on a null body and on failure alike.
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        networkService.getHimsJSONApi().getVodInfo(vodId).enqueue(new Callback<VodInfo>() {
            @Override
            public void onResponse(Call<VodInfo> call, Response<VodInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                VodInfo vodInfo = response.body();
                // A null body covers non-success HTTP responses as well as an empty one.
                // formatError turns the response into the alert text, and the screen keeps its
                // previous content.
                if (vodInfo == null){
                    CommonAlerts.showSimpleAlert(context, "getVodInfo failed by: " + NetworkService.formatError(response));
                    return;
                }

                // Recommendations are fetched for itemID, which is why runGetVodRecommend runs
                // only after this assignment.
                itemID = vodId;
                updateMeta(vodInfo);
                runGetVodRecommend();
            }

            @Override
            public void onFailure(Call<VodInfo> call, Throwable throwable) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getVodInfo failed by: " + throwable.getMessage());
            }
        });

    }

    private void updateMeta(final VodInfo vodInfo){
        savedVodInfo = vodInfo;
        vodCaptionTextView.setText(vodInfo.title);
        yearTextView.setText(vodInfo.year);
        durationTextView.setText(vodInfo.duration);
        descriptionTextView.setText(vodInfo.description);

        // Each list becomes one line per entry; see getListAsString.
        String genresString = getListAsString(vodInfo.genresTitles);
        genresTextView.setText(genresString);

        String crewString = getListAsString(vodInfo.crew);
        crewTextView.setText(crewString);

        String starringString = getListAsString(vodInfo.starring);
        starrinTextView.setText(starringString);

        ImageUtils.runLoadURLToImageView(this, vodInfo.background, backgroundImage);

        final int radius = SystemUtils.dpInPX(this, 8);
        // The #AARRGGBB value has alpha 00, so the poster view's own background is fully
        // transparent.
        posterImageView.setBackgroundColor(Color.parseColor("#00000000"));
        ImageUtils.runLoadURLToImageView(this, vodInfo.poster, posterImageView, null, radius);
        ratingBar.setRating(vodInfo.rate);

        // The buy label joins the translated order text with price and currency; for example,
        // price 5 and currency EUR give that text followed by "5 EUR". Its click listener is set
        // only here, so it is replaced on each paid item.
        if(vodInfo.isBuy) {
            String payInfo = LP.tr("order_for", R.string.order_for) + " " + vodInfo.price + " " + vodInfo.currency;
            buyButton.setText(payInfo);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.requestFocus();
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareAndBuyItem(vodInfo);
                }
            });
        }
        else {
            buyButton.setVisibility(View.GONE);
        }

        // This second check alone decides the final state, whatever the block above left. An item
        // to buy shows only the focused buy button, and any other item shows only the focused play
        // button.
        if (!vodInfo.isBuy) {
            buyButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            playButton.requestFocus();
        }
        else{
            buyButton.setVisibility(View.VISIBLE);
            buyButton.requestFocus();
            playButton.setVisibility(View.GONE);
        }

        // The rating button is enabled only when the info says the item can be rated. runSetRating
        // disables it again after the server accepts a rating.
        setRatingButton.setEnabled(vodInfo.isRate);

        // The listener reads the itemID field when clicked, not this vodInfo's id, so a click
        // plays the item runVodInfo last loaded.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString( ActivityVodPlayer.ARG_ITEM_ID, itemID );

                Intent intent = new Intent(ActivityVodDetails.this, ActivityVodPlayer.class);
                intent.putExtras(arguments);
                startActivity(intent);
            }
        });

        // The trailer button shows only for a non-null, non-empty trailer value. ARG_PLAY_TRAILER
        // tells the player to play that trailer instead of the item's streams.
        if (!(vodInfo.trailer == null || vodInfo.trailer.isEmpty())) {
            playTrailer.setVisibility(View.VISIBLE);
            playTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putString( ActivityVodPlayer.ARG_ITEM_ID, itemID );
                    arguments.putBoolean( ActivityVodPlayer.ARG_PLAY_TRAILER, true );

                    Intent intent = new Intent(ActivityVodDetails.this, ActivityVodPlayer.class);
                    intent.putExtras(arguments);
                    startActivity(intent);
                }
            });
        } else {
            playTrailer.setVisibility(View.GONE);
        }

        setRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runRatingDialog();
            }
        });
    }

    private void prepareAndBuyItem(final VodInfo vodInfo){

        // Runs only if the viewer confirms; the null cancel action leaves the screen as it was.
        Runnable realRun = new Runnable() {
            @Override
            public void run() {
                performPrepareAndBuyItem(vodInfo);
            }
        };

        CommonAlerts.showConfirmAlert(this, LP.tr("vod_buy_confirm", R.string.vod_buy_confirm), realRun, null);

    }

    private void performPrepareAndBuyItem(final VodInfo vodInfo){

        // CommonRequest works from the item's action type and reports a payment option through
        // this listener, which hands the option id on to the activity's method of the same name.
        final CommonRequest.PrepareBuyItemListener prepareBuyItemListener = new CommonRequest.PrepareBuyItemListener(){
            @Override
            public void performToBuyItem(long paymentOptionID) {
                ActivityVodDetails.this.performToBuyItem(paymentOptionID);
            }
        };

        CommonRequest.prepareAndBuyItem(this, vodInfo.getActionType(), prepareBuyItemListener);

    }

    private void performToBuyItem(long optionId){

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        final Context context = this;

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        // The purchase is sent for the current itemID, the item whose details are on screen.
        networkService.getHimsJSONApi().sendBuyVod(itemID).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                NetworkService.CommonRespond respond = response.body();
                if (respond == null){
                    CommonAlerts.showSimpleAlert(context, "sendBuyVod failed by: " + NetworkService.formatError(response));
                    return;
                }

                // Any non-null body counts as a completed order and leads to the confirmation
                // dialog.
                onOrderComplete(respond);
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable throwable) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "sendBuyVod failed by: " + throwable.getMessage());
            }
        });

    }

    /**
     * Joins entries with a newline between them and none at the ends. Null or empty gives "", and
     * ["Drama", "Comedy"] gives "Drama\nComedy". A null entry would be appended as the text
     * "null".
     */
    public static String getListAsString(ArrayList<String> list) {
        if(list == null) return "";
        String rv = "";
        for (String item : list){
            rv += (rv.isEmpty() ? "" : "\n") + item;
        }

        return rv;
    }

    private void onOrderComplete(NetworkService.CommonRespond orderComplete){

        CustomAlertDialog.startDialog(ActivityVodDetails.this,
                LP.tr("submitted_order_title", R.string.submitted_order_title),
                LP.tr("vod_submitted_order_desc", R.string.vod_submitted_order_desc),
                LP.tr("ok", R.string.ok),
                new Runnable() {
                    @Override
                    public void run() {

                        // Swapping the buttons lets the viewer play at once without reloading the
                        // info, though savedVodInfo still holds the isBuy value from before the
                        // purchase.
                        buyButton.setVisibility(View.GONE);

                        playButton.setVisibility(View.VISIBLE);
                        playButton.requestFocus();
                    }
                }
        );

    }

    private void runRatingDialog(){

        RatingAlertDialog.RatingAlertListener ratingAlertListener = new RatingAlertDialog.RatingAlertListener() {
            @Override
            public void onRatingSelected(float rate) {
                runSetRating(rate);
            }
        };

        // The dialog is titled with the shown item's title from savedVodInfo.
        RatingAlertDialog.startDialog(this, ratingAlertListener, savedVodInfo.title, LP.tr("please_rate_vod", R.string.please_rate_vod));
    }

    private void runSetRating(float rate){
        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        final Context context = this;

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        // The cast truncates the dialog's float toward zero, so a rate of 3.5 is sent as 3.
        networkService.getHimsJSONApi().sendVodRating(itemID, new VodRatingRequest((int)rate)).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                NetworkService.CommonRespond respond = response.body();
                if (respond == null){
                    CommonAlerts.showSimpleAlert(context, "sendVodRating failed by: " + NetworkService.formatError(response));
                    return;
                }

                // The button stays disabled until updateMeta loads another item that can be rated.
                setRatingButton.setEnabled(false);
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable throwable) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "sendVodRating failed by: " + throwable.getMessage());
            }
        });
    }

    private void runGetVodRecommend(){

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        final Context context = this;

        // This dialog opens after the info request's callback has already hidden its own dialog,
        // so the two never stack.
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        networkService.getHimsJSONApi().getVodRecommend(itemID, 6L).enqueue(new Callback<VodInfo.VodInfoArray>() {
            @Override
            public void onResponse(Call<VodInfo.VodInfoArray> call, Response<VodInfo.VodInfoArray> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                VodInfo.VodInfoArray vodInfoArray = response.body();
                // A failed recommendation request leaves the previous row in the adapter while the
                // details already show the new item.
                if (vodInfoArray == null){
                    CommonAlerts.showSimpleAlert(context, "getVodRecommend failed by: " + NetworkService.formatError(response));
                    return;
                }

                updateRecommend(vodInfoArray);
            }

            @Override
            public void onFailure(Call<VodInfo.VodInfoArray> call, Throwable throwable) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getVodRecommend failed by: " + throwable.getMessage());
            }
        });

    }

    /**
     * Focus goes to whichever of the two action buttons updateMeta or onOrderComplete left
     * visible; buy wins when shown.
     */
    void setFocusOnButtons(){
        if (buyButton.getVisibility() == View.VISIBLE){
            buyButton.requestFocus();
        } else {
            playButton.requestFocus();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // A focused item of -1 in the adapter means the buttons hold focus. Up from the row
        // returns focus to the buttons, clears the row's highlight and brings the details back.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (vodAdapter.getFocusedItem() != -1)){
            setFocusOnButtons();
            vodAdapter.setFocusedItem(-1);
            vodAdapter.notifyDataSetChanged();
            runDetailsVisible(true);
            return true;
        }

        // Down from the buttons moves focus into the row at its first item and hides the details
        // panel. Both branches consume the key, and any other key, or a press that does not change
        // area, falls through to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (vodAdapter.getFocusedItem() == -1)) {
            vodListRecommendView.manualSetFocus();
            vodAdapter.setFocusedItem(0);
            vodAdapter.notifyDataSetChanged();
            runDetailsVisible(false);
            return true;
        }

        return super.onKeyUp(keyCode, keyEvent);
    }

    private void runDetailsVisible(boolean isVisible){
        if(isVisible) {
            // The panel grows back from zero height while the row plays up_out. It is made visible
            // at once so the growth can be seen.
            scaleView(detailsView, 0f, 1f);
            Animation listAnimation = AnimationUtils.loadAnimation(this, R.anim.up_out);
            recommendView.startAnimation(listAnimation);
            detailsView.setVisibility(View.VISIBLE);
            listAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        else {
            // The panel collapses toward its top edge while the row plays up_in.
            scaleView(detailsView, 1.0f, 0.0f);
            Animation listAnimation = AnimationUtils.loadAnimation(this, R.anim.up_in);
            recommendView.startAnimation(listAnimation);
            listAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel leaves the layout only when the row's animation ends, so it stays
                    // in place while it shrinks.
                    detailsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }
    }

    private void updateRecommend(VodInfo.VodInfoArray vodInfoArray){
        // Replaces the row's items with the response and redraws it.
        vodAdapter.setItemsSource(vodInfoArray);
        vodAdapter.notifyDataSetChanged();
    }

    public void scaleView(View v, float startScaleY, float endScaleY) {

        // Pivots of 0 relative to the view put the origin at its top-left corner. With X fixed at
        // 1, only the height changes; for example, 1.0 to 0.0 folds the view upward over 500 ms.
        Animation scaleAnimation = new ScaleAnimation(1
                ,1 // Start and end values for the X axis scaling
                , startScaleY, endScaleY // Start and end values for the Y axis scaling
                , ScaleAnimation.RELATIVE_TO_SELF, 0// Pivot point of X scaling
                , ScaleAnimation.RELATIVE_TO_SELF, 0);  // Pivot point of Y scaling
        scaleAnimation.setFillAfter(true); // Needed to keep the result of the animation
        scaleAnimation.setDuration(500);

        v.startAnimation(scaleAnimation);
    }

    /**
     * Picking a recommendation reloads this screen in place. itemID changes only when its info
     * arrives, so the buttons act on the item shown, and the new info load also refreshes the
     * recommendations.
     */
    private VodAdapter.ChooseVodListener choseVodListener = new VodAdapter.ChooseVodListener() {
        @Override
        public void onSelectVod(VodInfo vodInfo) {
            // Loads the picked item into this screen. The panel is restored at once while the info
            // loads.
            runVodInfo(vodInfo.id);

            vodAdapter.setFocusedItem(-1);
            vodAdapter.notifyDataSetChanged();

            runDetailsVisible(true);
        }

        @Override
        public void onMustLooseFocus(int keyCode) {
            // The adapter reports losing focus from its row. The up key does the same as onKeyUp's
            // up branch, and other keys are ignored.
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                setFocusOnButtons();
                vodAdapter.setFocusedItem(-1);
                vodAdapter.notifyDataSetChanged();

                runDetailsVisible(true);
            }
        }
    };
}
