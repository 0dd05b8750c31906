/*
 * Fetches the list of areas for one group id from the server and shows it in a focusable list. The
 * id travels in the arguments bundle and is read in onCreate before the view is built. Picking an
 * area passes it, together with this fragment, to CommonRequest.onAreaSelection. When the fragment
 * is shown again after being hidden, list focus is restored.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.AreaGroupAdapter;
import com.pelleza.hims.tv.api.AreaInfo;
import com.pelleza.hims.tv.api.CommonRequest;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAreasGroup extends Fragment {
    UnfocusAbleRecycledView areaListView;
    AreaGroupAdapter areaGroupAdapter;

    /**
     * Selection goes to a shared helper along with the host activity, which is assumed to be
     * MainActivity.
     */
    AreaGroupAdapter.ChooseAreaListener chooseAreaListener = new AreaGroupAdapter.ChooseAreaListener() {
        @Override
        public void onSelectArea(AreaInfo areaItem) {
            CommonRequest.onAreaSelection((MainActivity)getActivity(), areaItem, FragmentAreasGroup.this);
        }
    };

    String itemID;
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    /**
     * Used by the system to restore the screen; itemID comes back from the arguments in onCreate.
     */
    public FragmentAreasGroup() {
    }

    /**
     * Stores the group id in the arguments bundle so the no-argument constructor can restore it.
     */
    public FragmentAreasGroup(String itemID) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set before creation; the one-argument constructor always sets them.
        itemID = getArguments().getString(ARG_ITEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_area_group, container, false);

        areaListView = view.findViewById(R.id.arealsListView);
        // Focus is set before the adapter exists, so the list holds focus while the request runs.
        areaListView.manualSetFocus();
        areaGroupAdapter = new AreaGroupAdapter(getContext(), chooseAreaListener);
        areaListView.setAdapter(areaGroupAdapter);
        AreaGroupAdapter.prepareDPAD(areaListView, areaGroupAdapter);

        // A new request is sent each time the view is created, so returning to this screen reloads
        // the areas.
        runPrepareData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hidden changes come from show/hide transactions; the view stays built, so only focus has
        // to be restored.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            areaListView.manualSetFocus();
        }
    }

    public void runPrepareData() {
        Context context = getContext();
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        // Shown before the request and hidden in both callbacks.
        ProgressDialog progress = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        Call<AreaInfo.AreaInfoArray> requstResult;
        requstResult = ns.getHimsJSONApi().getAreasGroup(itemID);
        requstResult.enqueue(new Callback<AreaInfo.AreaInfoArray>() {
            @Override
            public void onResponse(Call<AreaInfo.AreaInfoArray> call, Response<AreaInfo.AreaInfoArray> response) {
                CommonAlerts.hideProgressDialog(progress);
                AreaInfo.AreaInfoArray result = response.body();
                // A null body means a non-2xx reply, reported with the formatted error.
                if (result == null) {
                    CommonAlerts.showSimpleAlert(context, "getAreasGroup failed by: " + NetworkService.formatError(response));
                } else {
                    updateUI(result);
                }
            }

            @Override
            public void onFailure(Call<AreaInfo.AreaInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progress);
                CommonAlerts.showSimpleAlert(context, "getAreasGroup failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Replaces the adapter contents and redraws every row.
     */
    private void updateUI(AreaInfo.AreaInfoArray result) {
        areaGroupAdapter.setItems(result);
        areaGroupAdapter.notifyDataSetChanged();
    }
}
