/*
 * Fetches the total billed amount from the server and shows it in one text view, with a progress
 * dialog during the request and an alert on any failure.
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
import com.pelleza.hims.tv.api.BillingData;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBillingSimple extends Fragment {
    TextView totalBilledSum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing_simple, container, false);
        // Looked up before the request starts, because the callback writes to it.
        totalBilledSum = view.findViewById(R.id.totalBilledSum);
        runPrepareData();
        return view;
    }

    public void runPrepareData() {
        Context context = getContext();
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        // Hidden in both callbacks below.
        ProgressDialog progress = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        Call<BillingData> requstResult;
        requstResult = ns.getHimsJSONApi().getBillingSimple();
        requstResult.enqueue(new Callback<BillingData>() {
            @Override
            public void onResponse(Call<BillingData> call, Response<BillingData> response) {
                CommonAlerts.hideProgressDialog(progress);
                BillingData result = response.body();
                // A null body means a non-2xx reply, reported with the formatted error.
                if (result == null) {
                    CommonAlerts.showSimpleAlert(context, "getBillingSimple failed by: " + NetworkService.formatError(response));
                } else {
                    updateUI(result);
                }
            }

            @Override
            public void onFailure(Call<BillingData> call, Throwable t) {
                // Reached on network or conversion failures.
                CommonAlerts.hideProgressDialog(progress);
                CommonAlerts.showSimpleAlert(context, "getBillingSimple failed by: " + t.getMessage());
            }
        });
    }

    private void updateUI(BillingData result) {
        // Shows two decimals and then the currency. Example: amount 42.5 and currency EUR give
        // "42.50 EUR". The default locale sets the decimal separator.
        String amountString = String.format("%.2f %s", result.amount, result.currency);
        totalBilledSum.setText(amountString);
    }
}
