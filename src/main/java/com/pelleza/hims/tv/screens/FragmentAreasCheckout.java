/*
 * Shows a read-only checkout screen for a cart of area items, with the total price and buttons to
 * submit the order or go back. The cart lines arrive through the constructor and are handed to the
 * adapter in prepareData, and the adapter's onUpdated callback recomputes the total. D-pad focus
 * moves both ways between the list and the buttons: up on a button focuses the first row, and
 * leaving the list vertically returns focus to the checkout button. Submitting sends one id per
 * unit bought, and a success dialog leads back to the main menu.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.CartDetailsAdapter;
import com.pelleza.hims.tv.api.BuyParams;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAreasCheckout extends Fragment {
    UnfocusAbleRecycledView cartDetailsListView;
    Button checkOutButton;
    Button backButton;
    TextView totalPriceTextView;

    CartDetailsAdapter cartDetailsAdapter;
    ArrayList<CartDetailsAdapter.CartAreaItem> items;
    String areaItemId;

    /**
     * The area id goes into the arguments bundle so it survives recreation. The cart list is kept
     * only in the field and is shared by reference, not copied.
     */
    public FragmentAreasCheckout(String areaItemId, ArrayList<CartDetailsAdapter.CartAreaItem> items) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, areaItemId);
        setArguments(args);
        this.items = items;
    }

    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    /**
     * Used by the system to restore the screen; areaItemId comes back from the arguments in
     * onCreate. The cart lines cannot be kept, so the cart comes back empty.
     */
    public FragmentAreasCheckout() {
        this.items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set before creation, as both constructors' callers must provide; the
        // two-argument constructor always sets them.
        areaItemId = getArguments().getString(ARG_ITEM_ID);
    }

    /**
     * Adapter callbacks. onUpdated keeps the total in step with the list, and a vertical focus
     * exit from the list hands focus to the checkout button.
     */
    CartDetailsAdapter.CartAdapterListener cartAdapterListener = new CartDetailsAdapter.CartAdapterListener() {
        @Override
        public void onSelectAreaItem(CartDetailsAdapter.CartAreaItem item) {

        }

        @Override
        public void onUpdated() {
            updateTotalString();
        }

        @Override
        public void onMustLooseFocusHorizontal(CartDetailsAdapter adapter, int position) {

        }

        @Override
        public void onMustLooseFocusVertical(CartDetailsAdapter adapter, int position) {
            // Resets the adapter's focused row to -1 and redraws every row before focus moves
            // away.
            cartDetailsAdapter.focusedItem = -1;
            cartDetailsAdapter.notifyDataSetChanged();

            // focus on button
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkOutButton.requestFocus();
                }
            }, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_areas_checkout, container, false);

        cartDetailsListView = view.findViewById(R.id.cartDetailsListView);
        // The adapter is created before items are assigned; prepareData fills it further down.
        cartDetailsAdapter = new CartDetailsAdapter(cartAdapterListener);
        cartDetailsListView.setAdapter(cartDetailsAdapter);

        checkOutButton = view.findViewById(R.id.checkOutButton);
        backButton = view.findViewById(R.id.backButton);
        checkOutButton.setOnKeyListener(buttonkeyListener);
        backButton.setOnKeyListener(buttonkeyListener);
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               runCheckoutAreaRequst();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).onBackPressed();
            }
        });

        totalPriceTextView = view.findViewById(R.id.totalPriceTextView);

        // Remove icons are hidden here, so lines cannot be dropped from the cart on this screen.
        cartDetailsAdapter.setHideRemoveIcon(true);
        prepareData();
        // Runs after prepareData so the D-pad setup sees the filled item list.
        CartDetailsAdapter.prepareDPAD(cartDetailsListView, cartDetailsAdapter);

        // The checkout button has focus when the screen opens.
        checkOutButton.requestFocus();

        updateTotalString();
        return view;
    }

    /**
     * Shared by both buttons. Only the release of D-pad up acts: it focuses the list, selects row
     * 0, scrolls to it and asks the adapter to refresh row focus. It returns false so normal key
     * handling still runs.
     */
    View.OnKeyListener buttonkeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                {
                    cartDetailsListView.manualSetFocus();
                    cartDetailsAdapter.focusedItem = 0;
                    cartDetailsListView.smoothScrollToPosition(cartDetailsAdapter.focusedItem);
                    cartDetailsAdapter.itemFocusUpdater.needUpdate();
                }
            }
            return false;
        }
    };

    private void prepareData() {
        // The adapter gets the same list object, so changes it makes to the lines are what
        // runCheckoutAreaRequst later reads.
        cartDetailsAdapter.items = items;
        updateTotalString();
    }

    /**
     * Takes the currency from the first line only, so all lines are shown in that currency.
     * Example: a total of 12.5 with currency EUR gives "12.50 EUR". An empty cart shows "0.00"
     * with no currency.
     */
    void updateTotalString() {
        if (!cartDetailsAdapter.items.isEmpty()) {
            String currency = cartDetailsAdapter.items.get(0).areaItem.currency;
            float totalValue = CartDetailsAdapter.calculateAllCartItem(cartDetailsAdapter.items);
            String totalString = String.format("%.2f %s", totalValue, currency);
            totalPriceTextView.setText(totalString);
        } else {
            totalPriceTextView.setText("0.00");
        }
    }

    /**
     * Expands each cart line into its area item id repeated count times. Example: line A with
     * count 2 and line B with count 1 give [A, A, B]. A count of zero or less adds nothing.
     */
    private void runCheckoutAreaRequst() {
        Context context = getContext();
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        // The progress dialog is hidden in both callbacks, so every completed request closes it.
        ProgressDialog progress = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        ArrayList<String> itemsArray = new ArrayList<>();
        for (CartDetailsAdapter.CartAreaItem item: items) {
            for (int i=0; i<item.count; ++i) {
                itemsArray.add(item.areaItem.id);
            }
        }

        Call<NetworkService.CommonRespond> requstResult;
        requstResult = ns.getHimsJSONApi().buyAreaItems(areaItemId, new BuyParams(0L, itemsArray));

        requstResult.enqueue(new Callback<NetworkService.CommonRespond>() {
            @Override
            public void onResponse(Call<NetworkService.CommonRespond> call, Response<NetworkService.CommonRespond> response) {
                CommonAlerts.hideProgressDialog(progress);
                // Retrofit gives a null body for a non-2xx reply, so HTTP errors land in the first
                // branch.
                NetworkService.CommonRespond result = response.body();

                if (result == null) {
                    CommonAlerts.showSimpleAlert(context, "buyAreaItems failed by: " + NetworkService.formatError(response));
                } else {
                    // On success the dialog's button runs returnToMainRunable.
                    CustomAlertDialog.startDialog(context,
                            LP.tr("submitted_order_title", R.string.submitted_order_title),
                            LP.tr("submitted_order_desc", R.string.submitted_order_desc),
                            LP.tr("submitted_order_ok_button", R.string.submitted_order_ok_button),
                            returnToMainRunable);
                }
            }

            @Override
            public void onFailure(Call<NetworkService.CommonRespond> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progress);
                // Reached on network or conversion failures, where no HTTP response exists.
                CommonAlerts.showSimpleAlert(context, "buyAreaItems failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Assumes the host activity is MainActivity.
     */
    Runnable returnToMainRunable = new Runnable() {
        @Override
        public void run() {
            ((MainActivity)getActivity()).showMainMenu();
        }
    };
}
