/*
 * Shows a grid of sub-menu entries for one parent item, fetched from the server when the view is
 * created. onCreate reads the item id from the arguments. onCreateView builds the adapter and
 * listener, then runPrepareMenuInfos requests the entries asynchronously and stores them in a
 * static field before running completeGetMenuRunable, which adds them to the adapter. Running an
 * entry hides the sub menu through MainActivity before the normal handling.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSubMenu extends Fragment{

    RecyclerView                mainMenuListView;
    MainMenuAdapter             mainMenuAdapter;
    /**
     * Static and shared by all instances: set to null at the start of each request and set again
     * only on a non-null response body.
     */
    private static MenuInfo.MenuInfoArray menuInfoArray;
    MainMenuAdapter.CommonListener menuListener;
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    String itemID;

    /**
     * Used by the system to restore the screen; itemID comes back from the arguments in onCreate.
     */
    public FragmentSubMenu() {
    }

    public FragmentSubMenu(String itemID) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The itemID constructor stores the id in the arguments, which are kept when the fragment
        // is recreated, so the id is read from there in both cases.
        itemID = getArguments().getString(ARG_ITEM_ID);
    }

    Runnable completeGetMenuRunable = new Runnable() {
        @Override
        public void run() {
            initMainMenuItems(menuInfoArray);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.activity_sub_menu, container, false);

        mainMenuListView = layout.findViewById(R.id.mainMenuListView);


        mainMenuListView.requestFocus();

        // Hides the sub menu before the base handling runs the item.
        menuListener = new StandartMainMenuListener(getActivity()){
            @Override
            public boolean onItemRun(MenuInfo menuInfo) {
                ((MainActivity) FragmentSubMenu.this.getActivity()).hideSubMenu();
                return super.onItemRun(menuInfo);
            }
        };

        initMainMenuView();

        runPrepareMenuInfos(getActivity(), itemID, completeGetMenuRunable);

        return layout;
    }


    private void initMainMenuView(){
        FragmentActivity activity = getActivity();
        mainMenuAdapter = new MainMenuAdapter(activity, R.layout.sub_menu_list_item, R.layout.sub_menu_list_item_selected);
        mainMenuListView.setAdapter(mainMenuAdapter);
        mainMenuAdapter.setCommonListener(menuListener);
        // The sub menu navigates as a grid, unlike the horizontal or vertical main menu.
        MainMenuAdapter.prepareDPADGrid(mainMenuAdapter, mainMenuListView);
    }



    /**
     * Appends without clearing; a null array adds nothing.
     */
    private void initMainMenuItems(MenuInfo.MenuInfoArray _menuInfoArray){
        if (_menuInfoArray == null)
            return;

        for (MenuInfo menuInfo : _menuInfoArray)
            mainMenuAdapter.items.add(new MainMenuAdapter.MainMenuItem(menuInfo));
        mainMenuAdapter.notifyDataSetChanged();
    }


    /**
     * Static, so any caller with a context can start the fetch. A progress dialog stays up until
     * the response or failure callback hides it.
     */
    public static void runPrepareMenuInfos(final Context context, String itemId, final Runnable onComplete) {

        final NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        // Cleared first so that a failed request does not leave entries from an earlier run.
        menuInfoArray = null;

        final Call<MenuInfo.MenuInfoArray> call = networkService.getHimsJSONApi()
                .getSubMenuInfos(itemId);

        call.enqueue(new Callback<MenuInfo.MenuInfoArray>() {

            @Override
            public void onResponse(Call<MenuInfo.MenuInfoArray> call, Response<MenuInfo.MenuInfoArray> response) {

                CommonAlerts.hideProgressDialog(progressDialog);

                MenuInfo.MenuInfoArray _menuInfoArray = response.body();

                // A null body shows an alert with the formatted error and passes onComplete to it.
                // Because menuInfoArray is still null, completeGetMenuRunable adds nothing if the
                // alert runs it.
                if (_menuInfoArray == null) {
                    CommonAlerts.showSimpleAlert(context, "getSubMenuInfos failed by: " + NetworkService.formatError(response), onComplete, -1);
                    return;
                }

                menuInfoArray = _menuInfoArray;

                if (onComplete != null)
                    onComplete.run();
            }


            @Override
            public void onFailure(Call<MenuInfo.MenuInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                // A transport failure follows the same path: the dialog is hidden and an alert
                // gets the error message and onComplete.
                CommonAlerts.showSimpleAlert(context, "getSubMenuInfos failed by: " + t.getMessage(), onComplete, -1);
            }
        });

    }
}
