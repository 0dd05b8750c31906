/*
 * Builds the video-on-demand catalog from a genre row and a title row. onCreate requests the
 * genres first. On success they are cached in StaticMemory and shown, and only then are the titles
 * requested, cached and filtered by the current genre. Picking a genre refilters the titles, and
 * picking a title opens ActivityVodDetails; both may first go through PinAlertDialog. The two
 * adapter listeners pass focus between the rows by clearing one adapter's focused item and setting
 * the other's.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.CategoriesAdapter;
import com.pelleza.hims.tv.adapters.VodAdapter;
import com.pelleza.hims.tv.api.Genre;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.VodInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityVodCatalog extends BaseActivity {

    UnfocusAbleRecycledView vodCategoryListView;
    UnfocusAbleRecycledView vodListView;
    ImageView listIndicatorRigth;
    ImageView listIndicatorLeft;

    CategoriesAdapter genresAdapter;
    VodAdapter vodAdapter;

    /**
     * Moves focus from the genre row to the title row. It uses -1 to mean no focused genre and
     * puts focus on the first title.
     */
    CategoriesAdapter.ChooseCategoryListener chooseCategoryListener = new CategoriesAdapter.ChooseCategoryListener() {
        @Override
        public void onSelectCategory(Genre item) {
            tryToSelectCategory(item);
        }

        @Override
        public void onMustLooseFocus() {
            genresAdapter.setFocusedItem(-1);
            vodListView.manualSetFocus();
            vodAdapter.setFocusedItem(0);
            vodAdapter.notifyDataSetChanged();
        }
    };

    private VodAdapter.ChooseVodListener choseVodListener = new VodAdapter.ChooseVodListener() {
        @Override
        public void onSelectVod(VodInfo item) {
            tryToRunPlayer(item);
        }

        // Returns focus to the genre row, landing on the currently selected genre rather than the
        // first one, and clears the title focus.
        @Override
        public void onMustLooseFocus(int direction) {
            vodAdapter.setFocusedItem(-1);
            vodAdapter.notifyDataSetChanged();
            genresAdapter.setFocusedItem(genresAdapter.selectedItem);
            vodCategoryListView.manualSetFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_catalog);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        vodCategoryListView = findViewById(R.id.vodCategoryListView);
        vodListView = findViewById(R.id.vodListView);
        listIndicatorLeft = findViewById(R.id.listIndicatorLeft);
        listIndicatorRigth = findViewById(R.id.listIndicatorRigth);

        initCategoriesListView();
        runGetVodGenres();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    /**
     * The adapters are created empty before any data arrives. Because no genre starts focused, the
     * title row takes focus once updateVodList runs.
     */
    private void initCategoriesListView() {
        genresAdapter = new CategoriesAdapter(this, chooseCategoryListener, R.layout.vod_category_item);
        vodCategoryListView.setAdapter(genresAdapter);

        CategoriesAdapter.prepareDPADHorizontal(genresAdapter, vodCategoryListView, null);

        vodAdapter = new VodAdapter(this, choseVodListener);
        vodListView.setAdapter(vodAdapter);
        vodAdapter.setIndicators(listIndicatorLeft, listIndicatorRigth);
        VodAdapter.prepareDPAD(vodAdapter, vodListView, null);

        genresAdapter.setFocusedItem(-1);
        genresAdapter.setSelectedDrawable(R.drawable.vod_category_frame_drawable_selected);
    }

    /**
     * For a PIN-protected title, opening details is handed to PinAlertDialog as a Runnable instead
     * of running at once.
     */
    void tryToRunPlayer(VodInfo item) {
        if (item.isPin) {
            PinAlertDialog.startDialog(this, new Runnable() {
                @Override
                public void run() {
                    performRunVodDetails(item);
                }
            });
        } else {
            performRunVodDetails(item);
        }
    }

    /**
     * Only the item id travels to the details screen, under ActivityVodDetails.ARG_ITEM_ID.
     */
    private void performRunVodDetails(VodInfo item) {
        Bundle params = new Bundle();
        params.putString(ActivityVodDetails.ARG_ITEM_ID, item.id);
        Intent nextActivity = new Intent(this, ActivityVodDetails.class);
        nextActivity.putExtras(params);
        startActivity(nextActivity);
    }

    /**
     * The progress dialog is hidden on every outcome. A null body, which Retrofit returns for
     * unsuccessful responses, produces an alert and stops the chain, so titles are never requested
     * without genres.
     */
    private void runGetVodGenres() {
        NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        ProgressDialog dlg = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));
        final ActivityVodCatalog context = this;
        service.getHimsJSONApi().getVodsGenres().enqueue(new Callback<Genre.GenresArray>() {
            @Override
            public void onResponse(Call<Genre.GenresArray> call, Response<Genre.GenresArray> response) {
                CommonAlerts.hideProgressDialog(dlg);

                Genre.GenresArray data = response.body();
                if (data == null) {
                    CommonAlerts.showSimpleAlert(context, "getVodsGenres failed by: " + NetworkService.formatError(response));
                    return;
                } else {
                    // The genres are cached before the adapter update, because updateGenresList
                    // reads them from StaticMemory rather than from its parameter.
                    StaticMemory.instance().vodGenresItems = data;
                    updateGenresList(data);
                }
            }

            @Override
            public void onFailure(Call<Genre.GenresArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(dlg);
                CommonAlerts.showSimpleAlert(context, "getVodsGenres failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Works like runGetVods' genre counterpart, except that a failed response first goes to
     * CommonAlerts.isShownSpecialErrorWindow. If that shows its own window, the generic alert is
     * skipped.
     */
    private void runGetVods() {
        NetworkService service = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        ProgressDialog dlg = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));
        final ActivityVodCatalog context = this;
        service.getHimsJSONApi().getVods().enqueue(new Callback<VodInfo.VodInfoArray>() {
            @Override
            public void onResponse(Call<VodInfo.VodInfoArray> call, Response<VodInfo.VodInfoArray> response) {
                CommonAlerts.hideProgressDialog(dlg);

                VodInfo.VodInfoArray data = response.body();
                if (data == null) {

                    if (CommonAlerts.isShownSpecialErrorWindow(ActivityVodCatalog.this, response)) {
                        return;
                    }

                    CommonAlerts.showSimpleAlert(context, "getVods failed by: " + NetworkService.formatError(response));
                    return;
                } else {
                    StaticMemory.instance().vodItems = data;
                    updateVodList(data);
                }
            }

            @Override
            public void onFailure(Call<VodInfo.VodInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(dlg);
                CommonAlerts.showSimpleAlert(context, "getVods failed by: " + t.getMessage());
            }
        });

    }

    /**
     * Reads the list that onResponse has just stored in StaticMemory, then filters it by whichever
     * genre the genre adapter reports as current.
     */
    private void updateVodList(VodInfo.VodInfoArray data) {
        vodAdapter.setItemsSource(StaticMemory.instance().vodItems);
        vodAdapter.setGenre(genresAdapter.getCurrentGenre());
        vodAdapter.notifyDataSetChanged();
        vodListView.manualSetFocus();
    }

    private void updateGenresList(Genre.GenresArray data) {
        // An exception while filling the genre adapter is only printed, so runGetVods still runs
        // afterwards.
        try {
            genresAdapter.setItems(StaticMemory.instance().vodGenresItems);
            genresAdapter.notifyDataSetChanged();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        runGetVods();
    }

    private void tryToSelectCategory(final Genre item) {
        // A PIN is asked for only when the genre is flagged and
        // AppDecisionConfig.usePinForCategory is on; otherwise the titles are refiltered at once.
        if (item.isPin && AppDecisionConfig.usePinForCategory) {
            PinAlertDialog.startDialog(ActivityVodCatalog.this, new Runnable() {
                @Override
                public void run() {
                    vodAdapter.setGenre(item);
                    vodAdapter.notifyDataSetChanged();
                }
            });
        } else {
            vodAdapter.setGenre(item);
            vodAdapter.notifyDataSetChanged();
        }
    }
}
