/*
 * Shows one area's item catalog as stacked category sections beside a cart list with order and
 * clear buttons, all navigated with the D-pad. onCreateView wires the views and starts loading:
 * the area info request runs first and, only on success, the area items request follows, because
 * building the sections in updateUI reads the area's display mode (vertical list or grid). Each
 * section gets its own adapter and list, kept at the same index in two parallel lists. Two
 * listener objects move focus between sections, the cart and the buttons, and scroll the catalog.
 * Selecting a catalog item adds it to the cart, and the cart list is kept in savedCartItems across
 * pause and hide so it can be put back.
 */
package com.pelleza.hims.tv.screens;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.CartDetailsAdapter;
import com.pelleza.hims.tv.adapters.ItemsCatalogAdapter;
import com.pelleza.hims.tv.api.AreaInfo;
import com.pelleza.hims.tv.api.AreaItem;
import com.pelleza.hims.tv.api.AreaItemsCategory;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAreaSingle extends Fragment {
    /**
     * One adapter per category section, in display order; index i here matches index i in
     * itemsCatalogListViewList, and indexOf on this list is how the listeners find a section's
     * position.
     */
    ArrayList<ItemsCatalogAdapter> itemsCatalogAdapterList = new ArrayList<>();
    UnfocusAbleRecycledView cartDetailsListView;
    CartDetailsAdapter cartDetailsAdapter;
    ArrayList<UnfocusAbleRecycledView> itemsCatalogListViewList = new ArrayList<>();
    LinearLayout itemsCatalogListViewSection;
    Button orderInRoomButton;
    Button clearOrderButton;
    /**
     * Section index and item index that held focus when the user last moved right out of the
     * catalog; setFocusToItemListView restores them. Both start at 0, i.e. the first item of the
     * first section.
     */
    int savedCurrentIndexList;
    int savedCurrentIndexInList;
    TextView totalPriceTextView;
    NestedScrollView scrollView;
    /**
     * Set by the first request before the items request starts; updateUI, the vertical focus move
     * and tryToScroll all read its display mode, so it must be non-null by then.
     */
    AreaInfo areaInfo;

    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    /**
     * Used by the system to restore the screen; itemID comes back from the arguments in onCreate.
     */
    public FragmentAreaSingle() {
    }

    /**
     * Stores the area id in the arguments bundle rather than a field, so onCreate reads it back
     * the same way whether this constructor ran or the system recreated the fragment.
     */
    public FragmentAreaSingle(String itemID) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemID);
        setArguments(args);
    }

    /**
     * Area id used for both network requests and passed on when the order is checked out.
     */
    String itemID;
    /**
     * Duration of the catalog scroll animation: the configured value, or 100 ms when the
     * configuration holds 0. Lists get this plus 100 ms as their D-pad delay.
     */
    int moveItemAnimationDelay = AppDecisionConfig.customAnimationDuration != 0 ? AppDecisionConfig.customAnimationDuration : 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemID = getArguments().getString(ARG_ITEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_sigle, container, false);
        cartDetailsListView = view.findViewById(R.id.cartDetailsListView);
        scrollView = view.findViewById(R.id.scrollView);
        orderInRoomButton = view.findViewById(R.id.orderInRoomButton);
        clearOrderButton = view.findViewById(R.id.clearOrderButton);
        totalPriceTextView = view.findViewById(R.id.totalPriceTextView);

        // Both buttons share one key listener, so pressing left from either of them returns focus
        // to the catalog.
        orderInRoomButton.setOnKeyListener(rightPartKeyListener);
        clearOrderButton.setOnKeyListener(rightPartKeyListener);

        orderInRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart only shows an alert; otherwise the activity receives the area id,
                // the live cart list and this fragment, and focus is put back on the order button.
                if (cartDetailsAdapter.items.isEmpty()) {
                    CommonAlerts.showSimpleAlert(getContext(), LP.tr("cart_is_empty", R.string.cart_is_empty));
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showAreasCheckup(itemID,cartDetailsAdapter.items,FragmentAreaSingle.this);
                    orderInRoomButton.requestFocus();
                }
            }
        });
        clearOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCart();
            }
        });

        // Created after the click listener above is set; that is fine because the listener only
        // reads cartDetailsAdapter when clicked.
        cartDetailsAdapter = new CartDetailsAdapter(cartAdapterListener);
        cartDetailsListView.setAdapter(cartDetailsAdapter);
        itemsCatalogListViewSection = view.findViewById(R.id.itemsCatalogListViewSection);
        CartDetailsAdapter.prepareDPAD(cartDetailsListView, cartDetailsAdapter);
        // Starts the two-step load; the catalog sections are added to itemsCatalogListViewSection
        // only when it finishes.
        runPrepareData();
        return view;
    }

    private void clearCart() {
        cartDetailsAdapter.items.clear();
        cartDetailsAdapter.notifyDataSetChanged();
        updateTotalString();
    }

    /**
     * The total is computed from the cart and labelled with the currency of the first cart item,
     * so a cart mixing currencies still shows one symbol. An empty cart falls back to the currency
     * taken from the catalog in updateUI.
     */
    void updateTotalString() {
        if (!cartDetailsAdapter.items.isEmpty()) {
            String currencyString;
            float totalPrice = 0;
            currencyString = cartDetailsAdapter.items.get(0).areaItem.currency;
            totalPrice = CartDetailsAdapter.calculateAllCartItem(cartDetailsAdapter.items);
            // For example a total of 12.5 with currency "USD" gives "12.50 USD"; String.format
            // without a locale uses the default locale's decimal separator.
            String summary = String.format("%.2f %s",totalPrice,currencyString);
            totalPriceTextView.setText(summary);
        } else {
            totalPriceTextView.setText("0.00 " + currencyString);
        }
    }

    /**
     * Left is acted on at key release from either button; up is acted on at key press, only from
     * the order button, and puts the highlight on the first cart row and scrolls the cart to its
     * top. Returning true consumes the key so default focus search does not also move focus.
     */
    View.OnKeyListener rightPartKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                setFocusToItemListView();
                return true;
            } else if (v == orderInRoomButton && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                cartDetailsListView.manualSetFocus();
                cartDetailsAdapter.focusedItem = 0;
                cartDetailsAdapter.notifyDataSetChanged();
                cartDetailsListView.smoothScrollToPosition(0);
                return true;
            }
            return false;
        }
    };

    /**
     * Each request shows its own progress dialog and hides it on every outcome. An empty body is
     * reported with the formatted HTTP error; only a non-null AreaInfo leads on to
     * runPrepareItems.
     */
    public void runPrepareData() {
        Context context = getContext();
        String ipAddress = PrefUtils.getIpAddress(context);
        NetworkService networkService = NetworkService.getInstance(ipAddress);
        ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getAreaInfo(itemID).enqueue(new Callback<AreaInfo>() {
            @Override
            public void onResponse(Call<AreaInfo> call, Response<AreaInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                AreaInfo aInfo = response.body();
                if (aInfo == null) {
                    String errorString = NetworkService.formatError(response);
                    CommonAlerts.showSimpleAlert(context, "getAreaInfo failed by: " + errorString);
                } else {
                    areaInfo = aInfo;
                    runPrepareItems();
                }
            }

            @Override
            public void onFailure(Call<AreaInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getAreaInfo failed by: " + t.getMessage());
            }
        });
    }

    /**
     * On success the progress dialog is hidden only after updateUI has built all sections, so it
     * stays up while the views are inflated.
     */
    public void runPrepareItems() {
        Context context = getContext();
        String ipAddress = PrefUtils.getIpAddress(context);
        NetworkService networkService = NetworkService.getInstance(ipAddress);
        ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));
        networkService.getHimsJSONApi().getAreaItems(itemID).enqueue(new Callback<AreaItemsCategory.AreaItemsCategoryArray>() {
            @Override
            public void onResponse(Call<AreaItemsCategory.AreaItemsCategoryArray> call, Response<AreaItemsCategory.AreaItemsCategoryArray> response) {
                AreaItemsCategory.AreaItemsCategoryArray aResponse = response.body();
                if (aResponse == null) {
                    CommonAlerts.hideProgressDialog(progressDialog);
                    String errorString = NetworkService.formatError(response);
                    CommonAlerts.showSimpleAlert(context, "getAreaItems failed by: " + errorString);
                } else {
                    updateUI(aResponse);
                    CommonAlerts.hideProgressDialog(progressDialog);
                }
            }
            @Override
            public void onFailure(Call<AreaItemsCategory.AreaItemsCategoryArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getAreaItems failed by: " + t.getMessage());
            }
        });
    }

    void setFocusToItemListView() {
        // Before the first move to the right, both saved indices are 0, so focus goes to the first
        // item of the first section. With no sections (the catalog did not load) focus stays.
        if (itemsCatalogAdapterList.isEmpty())
            return;
        itemsCatalogAdapterList.get(savedCurrentIndexList).setFocusedItem(savedCurrentIndexInList);
        itemsCatalogListViewList.get(savedCurrentIndexList).manualSetFocus();
    }


    /**
     * Setting focusedItem to -1 clears the cart's highlight. Leaving the cart sideways hands focus
     * back to the catalog; leaving it vertically only clears the highlight. Selecting a cart row
     * removes that item, and every change recomputes the total.
     */
    CartDetailsAdapter.CartAdapterListener cartAdapterListener = new CartDetailsAdapter.CartAdapterListener() {
        @Override
        public void onMustLooseFocusVertical(CartDetailsAdapter adapter, int deltaDirection) {
            cartDetailsAdapter.focusedItem = -1;
            cartDetailsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMustLooseFocusHorizontal(CartDetailsAdapter adapter, int deltaDirection) {
            cartDetailsAdapter.focusedItem = -1;
            cartDetailsAdapter.notifyDataSetChanged();
            setFocusToItemListView();
        }

        @Override
        public void onSelectAreaItem(CartDetailsAdapter.CartAreaItem cAreaItem) {
            cartDetailsAdapter.removeItem(cAreaItem.areaItem);
            cartDetailsAdapter.notifyDataSetChanged();
            updateTotalString();
        }

        @Override
        public void onUpdated() {
            updateTotalString();
        }
    };

    ItemsCatalogAdapter.ItemsCatalogAdapterListener catalogAdapterListener = new ItemsCatalogAdapter.ItemsCatalogAdapterListener() {
        @Override
        public void onMustLooseFocusVertical(final ItemsCatalogAdapter itemsCatalogAdapter, int deltaDirection) {
            int indexInList = itemsCatalogAdapterList.indexOf(itemsCatalogAdapter);
            if (indexInList <= 0 && deltaDirection == -1) {
                return;
            }
            if (indexInList >= itemsCatalogAdapterList.size() - 1 && deltaDirection == 1) {
                return;
            }
            int newIndex = indexInList + deltaDirection;
            int oldFocused = itemsCatalogAdapterList.get(indexInList).getFocusedItem();
            itemsCatalogAdapterList.get(indexInList).setFocusedItem(-1);

            // In vertical mode, moving down lands on the first item of the next section and moving
            // up on the last item of the previous one.
            if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_VERTICAL) {
                itemsCatalogAdapterList.get(newIndex).setFocusedItem(deltaDirection == 1 ? 0 : itemsCatalogAdapterList.get(newIndex).items.size() - 1);
            } else if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_GRID) {

                // colomnCount is read through the class, so it is a static value shared by every
                // section. This is the column of the item being left, e.g. item 6 with 4 columns
                // is column 2.
                int firstColumnInRow = oldFocused%ItemsCatalogAdapter.colomnCount;

                // Moving down keeps the column and lands in the first row of the next section.
                if (deltaDirection == 1) {
                    itemsCatalogAdapterList.get(newIndex).setFocusedItem(firstColumnInRow);
                }
                else {
                    int countItems = itemsCatalogAdapterList.get(newIndex).items.size();
                    // Items in the last row: the full column count when the count divides exactly,
                    // else the remainder, e.g. 10 items in 4 columns gives 2.
                    int countInRow = countItems%itemsCatalogAdapterList.get(newIndex).colomnCount == 0 ? itemsCatalogAdapterList.get(newIndex).colomnCount : countItems%itemsCatalogAdapterList.get(newIndex).colomnCount;

                    int lastRowWithContent = 0;
                    // If the last row has no item in that column, focus goes to the last item
                    // instead; e.g. 10 items, 4 columns, column 3: 2 <= 3, so item 9.
                    if (countInRow <= firstColumnInRow) {
                        lastRowWithContent = itemsCatalogAdapterList.get(newIndex).items.size() - 1;
                        itemsCatalogAdapterList.get(newIndex).setFocusedItem(lastRowWithContent);
                    }
                    else {
                        countItems = itemsCatalogAdapterList.get(newIndex).items.size();
                        // Both branches of the added conditional are 0, so this is plain integer
                        // division. With 10 items and 4 columns from column 1: countRows 2, no
                        // exact fit, so 2*4+1 = 9. With 8 items from column 2: countRows 2, exact
                        // fit, so (2-1)*4+2 = 6.
                        int countRows = countItems/itemsCatalogAdapterList.get(newIndex).colomnCount + ((countItems%itemsCatalogAdapterList.get(newIndex).colomnCount==0) ? 0 : 0);
                        lastRowWithContent = (countRows-(countItems%itemsCatalogAdapterList.get(newIndex).colomnCount==0?1:0))*itemsCatalogAdapterList.get(newIndex).colomnCount + firstColumnInRow;
                        itemsCatalogAdapterList.get(newIndex).setFocusedItem(lastRowWithContent);
                    }
                }
            }
            // The scroll uses the newly focused index, then the new section's list takes focus.
            tryToScroll(itemsCatalogAdapterList.get(newIndex), itemsCatalogAdapterList.get(newIndex).getFocusedItem());
            itemsCatalogListViewList.get(newIndex).manualSetFocus();
        }

        @Override
        public void onMustLooseFocusHorizontal(final ItemsCatalogAdapter itemsCatalogAdapter, int deltaDirection) {
            if (deltaDirection == 1) {
                int currentIndex = itemsCatalogAdapterList.indexOf(itemsCatalogAdapter);
                savedCurrentIndexList = currentIndex;
                savedCurrentIndexInList = itemsCatalogAdapterList.get(currentIndex).getFocusedItem();
                itemsCatalogAdapterList.get(currentIndex).setFocusedItem(-1);
                orderInRoomButton.requestFocus();
            }
        }

        @Override
        public void tryToScroll(final ItemsCatalogAdapter itemsCatalogAdapter, int itemIndex) {
            int currentIndex;
            if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_VERTICAL) {
                currentIndex = itemsCatalogAdapterList.indexOf(itemsCatalogAdapter);
                int oneItemHeight = SystemUtils.dpInPX(getContext(), 119);
                int beforeSection = 0;
                // Offset of the section's top: the rows of all earlier sections plus a 64 dp gap
                // before each of them except the first, so n earlier sections add n-1 gaps.
                for (int i = 0; i < currentIndex; i++) {
                    if (i > 0) beforeSection += (float) SystemUtils.dpInPX(getContext(), 64);
                    beforeSection += (oneItemHeight * itemsCatalogAdapterList.get(i).items.size());
                }
                // Places the focused item two rows below the top. In the first section items 0 and
                // 1 keep the scroll at 0; in later sections those items give a negative shift that
                // reaches back into the previous section.
                int yShift = (currentIndex == 0 && itemIndex < 2) ? 0 : ((itemIndex - 2) * oneItemHeight);
                beforeSection += yShift;

                scrollView.clearAnimation();
                ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", beforeSection);
                anim.setDuration(moveItemAnimationDelay).start();
            } else if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_GRID) {
                currentIndex = itemsCatalogAdapterList.indexOf(itemsCatalogAdapter);
                int oneItemHeight = SystemUtils.dpInPX(getContext(), 218);
                int beforeSection = 0;
                for (int i = 0; i < currentIndex; i++) {
                    if (i > 0) beforeSection += (float) SystemUtils.dpInPX(getContext(), 64);
                    // Row count of an earlier section, rounded up: 10 items in 4 columns gives 3
                    // rows.
                    int calcRowCount =  itemsCatalogAdapterList.get(i).items.size()/itemsCatalogAdapterList.get(i).colomnCount + (itemsCatalogAdapterList.get(i).items.size()%itemsCatalogAdapterList.get(i).colomnCount==0 ? 0 : 1);
                    beforeSection += (oneItemHeight * calcRowCount);
                }
                // One-based row of the focused item, rounded up: item 5 in 4 columns gives 6/4 + 1
                // = 2, so the shift is one row and that row sits at the top.
                int currentRow = (itemIndex+1)/ItemsCatalogAdapter.colomnCount + ((itemIndex+1)%ItemsCatalogAdapter.colomnCount==0?0:1);
                // currentRow is below 1 only for an index of -1 or less; in the first section that
                // keeps the scroll at 0.
                int yShift = (currentIndex == 0 && currentRow <  1) ? 0 : ((currentRow - 1) * oneItemHeight);
                beforeSection += yShift;

                scrollView.clearAnimation();
                ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", beforeSection);
                anim.setDuration(moveItemAnimationDelay).start();
            }
        }

        @Override
        public void onSelectAreaItem(AreaItem areaItem) {
            cartDetailsAdapter.addItem(areaItem);
            cartDetailsAdapter.notifyDataSetChanged();
            updateTotalString();
        }
    };

    /**
     * The saved reference is the adapter's list itself, not a copy, so later changes to the cart
     * stay visible through it.
     */
    @Override
    public void onPause() {
        super.onPause();
        savedCartItems = cartDetailsAdapter.items;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            if(savedCartItems!=null) {
                cartDetailsAdapter.items = savedCartItems;
                cartDetailsAdapter.notifyDataSetChanged();
                updateTotalString();
                orderInRoomButton.requestFocus();
            }
        } else {
            savedCartItems = cartDetailsAdapter.items;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(savedCartItems!=null) {
            cartDetailsAdapter.items = savedCartItems;
            cartDetailsAdapter.notifyDataSetChanged();
            updateTotalString();
        }
    }

    /**
     * Builds one section view per category in response order and appends it to the catalog
     * container. In grid mode it also sets the shared column count, the grid layout manager and
     * the grid backgrounds.
     */
    private void updateUI(AreaItemsCategory.AreaItemsCategoryArray categories) {
        LayoutInflater inflater = getLayoutInflater();
        itemsCatalogAdapterList.clear();
        itemsCatalogListViewList.clear();

        for (AreaItemsCategory category : categories) {

            View categoryView = inflater.inflate(R.layout.area_items_section_layout, itemsCatalogListViewSection, false);
            TextView sectionTitle = categoryView.findViewById(R.id.areaItemSectionTitle);
            sectionTitle.setText(category.category);
            UnfocusAbleRecycledView itemList = categoryView.findViewById(R.id.areaItemSectionItemList);

            ItemsCatalogAdapter itemsCatalogAdapter = new ItemsCatalogAdapter(catalogAdapterListener);
            itemList.setAdapter(itemsCatalogAdapter);
            if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_VERTICAL) {
                ItemsCatalogAdapter.prepareDPADVertical(itemList, itemsCatalogAdapter, moveItemAnimationDelay + 100);
                itemsCatalogAdapter.setAreaItemLayoutId(R.layout.area_item_layout_vertical);
            } else if (areaInfo.getItemDisplayMode() == AreaInfo.ItemDisplayMode.IDM_GRID) {
                int countInRow = 0;
                // A value of -1 means the column count is derived from the display. For example,
                // 1920 px wide gives 1920*927/1284 = 1386 px, and with an item width of 234 px
                // that is 5 columns.
                if (AppDecisionConfig.forceUseCountInRowInAreaItemsCatalog == -1) {
                    // columns that fit into the catalog part of the screen width
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int maxWindowWidth = size.x*927/1284;
                    int itemWidth = SystemUtils.dpInPX(getContext(), 156);
                    countInRow = maxWindowWidth/itemWidth;
                }
                else {
                    countInRow = AppDecisionConfig.forceUseCountInRowInAreaItemsCatalog;
                }

                itemsCatalogAdapter.colomnCount = countInRow;
                ItemsCatalogAdapter.prepareDPADGrid(itemList, itemsCatalogAdapter, moveItemAnimationDelay + 100);
                itemsCatalogAdapter.setAreaItemLayoutId(R.layout.area_item_layout_grid);
                itemList.setLayoutManager(new GridLayoutManager(getContext(),countInRow));
                itemsCatalogAdapter.drawableBack = R.drawable.area_item_drawable_grid;
                itemsCatalogAdapter.drawableBackSelected = R.drawable.area_item_focused_drawable_grid;
            }
            itemsCatalogAdapter.items = category.items;
            itemsCatalogAdapter.notifyDataSetChanged();
            // These nested ifs take the currency from the first item of the first section that has
            // items, once; updateTotalString uses it while the cart is empty.
            if(currencyString==null)
            if(itemsCatalogAdapter.items!=null)
            if(!itemsCatalogAdapter.items.isEmpty()) {
                currencyString = itemsCatalogAdapter.items.get(0).currency;
            }
            itemsCatalogAdapterList.add(itemsCatalogAdapter);
            itemsCatalogListViewList.add(itemList);
            itemsCatalogListViewSection.addView(categoryView);
        }
        // Initial state: first item of the first section focused, scrolled to the top. An area
        // with no sections has nothing to focus.
        if (!itemsCatalogListViewList.isEmpty()) {
            itemsCatalogListViewList.get(0).manualSetFocus();
            itemsCatalogAdapterList.get(0).setFocusedItem(0);
        }
        // Resets the catalog to the top, matching the first item of the first section being
        // focused.
        scrollView.scrollTo(scrollView.getScrollX(), 0);
        updateTotalString();
    }

    /**
     * Null until a section with at least one item has loaded.
     */
    String currencyString;
    ArrayList<CartDetailsAdapter.CartAreaItem> savedCartItems;
}
