/*
 * Shows the Wi-Fi network name and password fetched from the server whose IP address is stored in
 * the preferences. onCreateView inflates the layout, keeps its two text views and starts the
 * request at once. A progress dialog covers the wait. Both callbacks close it, then either write
 * the answer into the kept views or show an alert with the reason.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.WirelessInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the Wi-Fi network name and password that getWirelessInfo returns.
 */
public class FragmentWirelessInfo extends Fragment {
    /**
     * Set in onCreateView before the request starts, because the response callback writes into
     * them.
     */
    TextView wirelessSsid;
    TextView wirelessPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, since the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_wireless_info, container, false);
        wirelessSsid = view.findViewById(R.id.wirelessSsid);
        wirelessPassword = view.findViewById(R.id.wirelessPassword);
        // The request runs asynchronously, so the view is returned and shown while the progress
        // dialog is still up.
        runPrepareData();
        return view;
    }

    public void runPrepareData() {
        Context context = getContext();
        // The service is built for the address saved in the preferences.
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        ProgressDialog progress = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        // Retrofit's enqueue runs the call off the calling thread and reports back through exactly
        // one of the two callbacks below.
        ns.getHimsJSONApi().getWirelessInfo().enqueue(new Callback<WirelessInfo>() {
            @Override
            public void onResponse(Call<WirelessInfo> call, Response<WirelessInfo> response) {
                CommonAlerts.hideProgressDialog(progress);
                WirelessInfo result = response.body();
                // Retrofit gives no body for an error status such as 404, so a null result is
                // reported with the formatted response.
                if (result == null) {
                    CommonAlerts.showSimpleAlert(context, "getWirelessInfo failed by: " + NetworkService.formatError(response));
                } else {
                    wirelessSsid.setText(result.ssid);
                    wirelessPassword.setText(result.password);
                }
            }

            @Override
            public void onFailure(Call<WirelessInfo> call, Throwable t) {
                // Reached when the call never got a response, for example because the server could
                // not be reached.
                CommonAlerts.hideProgressDialog(progress);
                CommonAlerts.showSimpleAlert(context, "getWirelessInfo failed by: " + t.getMessage());
            }
        });
    }
}
