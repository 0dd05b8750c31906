/*
 * Shows a D-pad list of languages for the user to pick from. The list comes either from
 * setLanguagesArray, called before the view exists, or from a getLanguages backend call; it then
 * scrolls to the item marked current. When a custom listener is set, a pick is handed to it and
 * the screen closes. Otherwise the pick goes to the backend through selectLanguage, and on success
 * date formats are switched and translations are fetched before MainActivity is told and the
 * screen closes. Each call shows a progress dialog, hides it on both reply and failure, and shows
 * an alert on error.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.LanguageMenuAdapter;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.LanguageItem;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLanguages extends Fragment {


    RecyclerView languageMenuListView;
    ImageView listIndicatorUp;
    ImageView listIndicatorDown;
    LanguageMenuAdapter languageMenuAdapter;


    //////////////////////////////////////////////////////////////////////////
    // choose callback
    public interface ChooseListener {
        void onSelectLanguageItem(LanguageItem languageItem);
    }
    /**
     * When set, a pick goes only to this listener and no backend call is made.
     */
    ChooseListener customChooseListener;

    public void setCustomChooseListener(ChooseListener customChooseListener) {
        this.customChooseListener = customChooseListener;
    }
    LanguageMenuAdapter.ChooseLanguageListener chooseLanguageListener = new LanguageMenuAdapter.ChooseLanguageListener() {
        @Override
        public void onSelectLanguage(LanguageItem languageItem) {

            if(customChooseListener == null) {
                sendCurrentLanguageToBackend(languageItem);
            } else {
                customChooseListener.onSelectLanguageItem(languageItem);
                // Closes the screen right after handing over the pick.
                getActivity().onBackPressed();
            }

        }
    };

    /**
     * Read only in onCreateView, so setting it after the view exists does not refill the list.
     */
    LanguageItem.LanguageItemArray languages;

    public void setLanguagesArray(LanguageItem.LanguageItemArray languages) {
        this.languages = languages;
    }

    //////////////////////////////////////////////////////////////////////////
    // onCreate
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    //////////////////////////////////////////////////////////////////////////
    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_languages, container, false);

        languageMenuListView = view.findViewById(R.id.languageMenuListView);
        listIndicatorUp = view.findViewById(R.id.listIndicatorUp);
        listIndicatorDown = view.findViewById(R.id.listIndicatorDown);

        // The adapter must exist before updateLanguageList runs, and both branches below call it,
        // either now or when the reply comes.
        initMainMenuView();

        if(languages == null) {
            runPrepareLanguages();
        } else {
            updateLanguageList(languages);
        }

        // Request focus on the root view
        view.requestFocus();
        return view;
    }


    private void initMainMenuView() {

        languageMenuAdapter = new LanguageMenuAdapter(getContext(), chooseLanguageListener);
        languageMenuListView.setAdapter(languageMenuAdapter);
        languageMenuAdapter.setIndicators(listIndicatorUp, listIndicatorDown);
        LanguageMenuAdapter.prepareDPAD(languageMenuListView, languageMenuAdapter);
        languageMenuListView.requestFocus();

    }


    private void sendCurrentLanguageToBackend(LanguageItem languageItem) {

        // Taken before the async calls so the callbacks can show alerts with it later.
        final Context context = getContext();
        // Kept here, as the screen may be closed (Back) before the replies arrive.
        final MainActivity activity = (MainActivity) getActivity();

        // The service is looked up for each call using the stored IP address.
        final NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        networkService.getHimsJSONApi().selectLanguage(new InitLoginData.SelectLanguageRequest(languageItem.code)).enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, final Response<NetworkService.CommonRespond> response) {
                // The dialog is hidden before the body is checked, so it goes away on every reply
                // path.
                CommonAlerts.hideProgressDialog(progressDialog);

                NetworkService.CommonRespond commonRespond = response.body();
                // Retrofit gives a null body for a reply that is not successful, so the alert is
                // built from the response's error instead.
                if(commonRespond == null) {
                    CommonAlerts.showSimpleAlert(context, "selectLanguage failed by: " + NetworkService.formatError(response));
                } else {

                    // Date formats change only after the backend has accepted the language code.
                    LP.initDatesFormats(languageItem.code);

                    // сразу все переводы
                    CommonRequest.runGetTranslates(activity, new Runnable() {
                        @Override
                        public void run() {
                            activity.onLanguageUpdated();
                            // Closes this screen, unless Back already did.
                            if (isAdded())
                                activity.onBackPressed();
                        }
                    });
                }


            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                // Nothing changes locally on failure, and the screen stays open.
                CommonAlerts.showSimpleAlert(context, "selectLanguage failed by: " + t.getMessage());
            }
        });

    }

    /**
     * Runs only when no list was preset through setLanguagesArray.
     */
    private void runPrepareLanguages() {

        final Context context = getContext();

        final NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));


        networkService.getHimsJSONApi().getLanguages().enqueue(new Callback<LanguageItem.LanguageItemArray>() {
            @Override
            public void onResponse(Call<LanguageItem.LanguageItemArray> call, final Response<LanguageItem.LanguageItemArray> response) {

                CommonAlerts.hideProgressDialog(progressDialog);

                LanguageItem.LanguageItemArray languages = response.body();
                // A null body leaves the adapter without items and shows an alert.
                if(languages == null) {
                    CommonAlerts.showSimpleAlert(context, "getLanguages failed by: " + NetworkService.formatError(response));
                } else {
                    updateLanguageList(languages);
                }

            }

            @Override
            public void onFailure(Call<LanguageItem.LanguageItemArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getLanguages failed by: " + t.getMessage());
            }
        });

    }


    private void updateLanguageList(LanguageItem.LanguageItemArray languages) {

        // Items are set and announced before the scroll, so the target position exists in the
        // list.
        languageMenuAdapter.setItems(languages);
        languageMenuAdapter.notifyDataSetChanged();

        // Scrolls to the first item marked isCurrent, and with none marked it does not scroll; for
        // five items with the current one at index 3, it scrolls to position 3.
        for(int i = 0; i < languages.size(); i ++) {
            if(languages.get(i).isCurrent) {
                languageMenuListView.smoothScrollToPosition(i);
                break;
            }
        }
        // Refreshes the up and down indicator images once the items are in place.
        languageMenuAdapter.updateIndicators();

    }

}
