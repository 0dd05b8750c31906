/*
 * Fetches detailed billing data and shows the billed total with a scrollable list of billing
 * items. The request starts on every view creation, and the adapter and key handling are set up
 * only once a reply with a total arrives. A progress dialog covers the request and is closed on
 * every outcome.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.BillingDetailsAdapter;
import com.pelleza.hims.tv.api.BillingData;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBillingDetails extends Fragment {
    UnfocusAbleRecycledView billingDetailsListView;
    BillingDetailsAdapter billingDetailsAdapter;
    TextView totalBilledSum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing_details, container, false);
        // Views are looked up before the request starts, because the callback writes to them.
        totalBilledSum = view.findViewById(R.id.totalBilledSum);
        billingDetailsListView = view.findViewById(R.id.billingListView);
        runPrepareData();
        return view;
    }

    public void runPrepareData() {
        Context context = getContext();
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        // Hidden in both callbacks below.
        ProgressDialog progress = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        Call<BillingData> requstResult;
        requstResult = ns.getHimsJSONApi().getBillingDetail();
        requstResult.enqueue(new Callback<BillingData>() {
            @Override
            public void onResponse(Call<BillingData> call, Response<BillingData> response) {
                CommonAlerts.hideProgressDialog(progress);
                BillingData result = response.body();
                // A null body means a non-2xx reply, shown with the formatted error.
                if (result == null) {
                    CommonAlerts.showSimpleAlert(context, "getBillingSimple failed by: " + NetworkService.formatError(response));
                } else {
                    updateUI(result);
                }
            }

            @Override
            public void onFailure(Call<BillingData> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progress);
                CommonAlerts.showSimpleAlert(context, "getBillingSimple failed by: " + t.getMessage());
            }
        });
    }

    private void updateUI(BillingData result) {

        // Without a total nothing is shown, and the list gets no adapter.
        if (result.total == null) {
            return;
        }

        // Both parts are formatted with %s, so the amount appears exactly as its string form, with
        // no fixed decimals.
        String amountString = String.format("%s %s", result.total.amount, result.total.currency);
        totalBilledSum.setText(amountString);

        // A fresh adapter is made for each reply, so a reload replaces the previous list.
        billingDetailsAdapter = new BillingDetailsAdapter();
        billingDetailsListView.setAdapter(billingDetailsAdapter);
        billingDetailsAdapter.items = result.items;
        SystemUtils.applyAnimationSettingToListIfNeed(billingDetailsListView);

        // While the list has focus, pressing D-pad up or down scrolls it 100 pixels. Returning
        // false lets the default key handling run as well.
        billingDetailsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                billingDetailsListView.getLayoutManager();

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        billingDetailsListView.smoothScrollBy(0, -100);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        billingDetailsListView.smoothScrollBy(0, 100);
                    }
                }

                return false;
            }
        });
        // Focus goes to the list only after it has content and key handling.
        billingDetailsListView.manualSetFocus();
    }
}
