/*
 * Shows the main menu screen in one of several layout variants chosen by a string key, and fills
 * it from StaticMemory's menu, layout and widget data. The constructor picks the layout resources
 * and item styling. onCreateView inflates the layout, binds the views and status widgets, then
 * calls initMainMenuView, prepareView and sets focus. A layout holding mainMenuListView uses a
 * MainMenuAdapter; otherwise the ViewPager path with MainMenuPagerAdapter is taken, and the
 * lifecycle methods branch on that same null check. The static currentSelectedItem carries the
 * focused position across pause, hide and show.
 */
package com.pelleza.hims.tv.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.adapters.MainMenuPagerAdapter;
import com.pelleza.hims.tv.api.LayoutWidgetsInfo;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.DebugStateWidget;
import com.pelleza.hims.tv.widgets.MiltiFunctionalBackground;
import com.pelleza.hims.tv.widgets.NetworkStateWidget;
import com.pelleza.hims.tv.widgets.ServerStateWidget;
import com.pelleza.hims.tv.widgets.TimeWidget;
import com.pelleza.hims.tv.widgets.USBStateWidget;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;

import java.lang.reflect.Field;

public class FragmentMainMenu extends Fragment {

    /**
     * Remembers the last requested layout key, so the no-argument constructor, used when the
     * system recreates the fragment, rebuilds the same variant.
     */
    static String  lastMainMenuKind;
    /**
     * Shared by all instances: saved on pause or hide, restored on resume or show, and reset to 0
     * in onDestroy.
     */
    public static int currentSelectedItem = 0;
    public FragmentMainMenu() {
        // Falls back to "LAYOUT5" when no variant has been requested yet in this process.
        this(lastMainMenuKind == null ? "LAYOUT5" : lastMainMenuKind);
    }

    /**
     * Any key other than LAYOUT2 to LAYOUT5, including an unknown one, gets the layout 1
     * resources, a 1.2 focus scale and a 20 dp corner radius. Only LAYOUT2 sets a separate
     * selected-item layout; the others keep -1. The key must not be null, because equals is called
     * on it.
     */
    public FragmentMainMenu(String mainFragmentType) {
        this.mainFragmentType = mainFragmentType;
        lastMainMenuKind = mainFragmentType;
        if (mainFragmentType.equals("LAYOUT5")){
            layoutID = R.layout.fragment_main_menu_5;
            itemLayoutID = R.layout.main_menu_list_item_5;
            gradientCornerRadius = 10;
            menuIsHorizontal = true;
        }
        else
        if (this.mainFragmentType.equals("LAYOUT2")){
            layoutID = R.layout.fragment_main_menu_2;
            itemLayoutID = R.layout.main_menu_list_item_2;
            itemLayoutIDSelected = R.layout.main_menu_list_item_2_selected;
            menuIsHorizontal = true;

        }
        else
        if (this.mainFragmentType.equals("LAYOUT3")){
            layoutID = R.layout.fragment_main_menu_3;
            itemLayoutID = R.layout.main_menu_list_item_3;
            menuIsHorizontal = false;
        }
        else
        if (this.mainFragmentType.equals("LAYOUT4")){
            layoutID = R.layout.fragment_main_menu_4;
            itemLayoutID = R.layout.main_menu_list_item_4;

            diableItemDesign = true;
            menuIsHorizontal = false;
        }
        else
        {
            layoutID = R.layout.fragment_main_menu_1;
            itemLayoutID = R.layout.main_menu_list_item_1;
            focusScale = 1.2f;
            gradientCornerRadius = 20;
            menuIsHorizontal = true;
        }

    }

    String mainFragmentType;
    /**
     * Resource ids start at -1 and are filled by the constructor; layoutID is what onCreateView
     * inflates.
     */
    int layoutID = -1;
    int itemLayoutID = -1;
    int itemLayoutIDSelected = -1;

    /**
     * Held in dp and converted to pixels when the adapter is built.
     */
    float gradientCornerRadius = 0;

    boolean menuIsHorizontal = true;
    boolean diableItemDesign = false;

    /**
     * Default for every variant except the fallback layout, which raises it to 1.2.
     */
    float focusScale = 1.1f;

    int customViewWidth = 0;


    @Override
    public void onPause() {
        super.onPause();
        // In the list layout the adapter reports the focus; in the pager layout it is read from
        // focusedItem.
        if (mainMenuListView != null) {
            currentSelectedItem = mainMenuAdapter.getFocusedItem();
        }
        else
            currentSelectedItem = mainMenuPagerAdapter.focusedItem;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again, the saved position is pushed into the active adapter and focus is
        // moved back to it. When hidden, the current position is captured first.
        if (!hidden){
            if (mainMenuListView != null) {
                if (mainMenuAdapter != null)
                mainMenuAdapter.setFocusedItem(currentSelectedItem);
                mainMenuListView.manualSetFocus();
            }
            else
                try{
                    if (mainMenuPagerAdapter != null){
                        mainMenuPagerAdapter.focusedItem = currentSelectedItem;
                        mainMenuListViewPager.setCurrentItem(currentSelectedItem);
                    }

                }catch (Throwable t){
                    t.printStackTrace();
                }

        }else {
            if (mainMenuListView != null)
                currentSelectedItem = mainMenuAdapter.getFocusedItem();
            else
                currentSelectedItem = mainMenuPagerAdapter.focusedItem;
        }


    }

    @Override
    public void onDestroy() {

        // Resets the shared position so a newly created menu starts at the first item.
        currentSelectedItem = 0;

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the list layout restores focus here; the pager is positioned when its items are
        // loaded.
        if (mainMenuListView != null)
        mainMenuAdapter.setFocusedItem(currentSelectedItem);

    }

    /**
     * Present only in list-based layouts; when null, every branch in this class takes the
     * ViewPager path.
     */
    UnfocusAbleRecycledView        mainMenuListView;

    ViewPager                   mainMenuListViewPager;
    LinearLayout                mainMenuListViewContainer;

    MainMenuAdapter             mainMenuAdapter;
    MainMenuPagerAdapter        mainMenuPagerAdapter;

    ImageView mainViewBackgroundImage;
    LinearLayout                weaverWidget;
    ImageView                   weaverImageView;
    TextView                    weaverTextView;
    ImageView                   logoImageView;
    LinearLayout                networkWidget;
    LinearLayout                helloWidget;
    TextView                    helloTitleTextView;
    TextView                    helloDescTextView;


    TimeWidget                  timeWidgetUpdater;
    NetworkStateWidget          networkStateWidgetManager;
    ServerStateWidget           serverStateWidget;
    USBStateWidget              usbStateWidget;
    DebugStateWidget            debugInfoWidget;

    static final int APPLICATION_RESULT = 345;

    MainMenuAdapter.CommonListener menuListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // layoutID comes from the constructor's variant choice.
        final View v = inflater.inflate(layoutID, container, false);

        Context context = getContext();

        mainViewBackgroundImage = v.findViewById(R.id.mainViewBackgroundImage);

        weaverWidget        = v.findViewById(R.id.weaverWidget);
        weaverImageView         = v.findViewById(R.id.weaverImageView);
        weaverTextView          = v.findViewById(R.id.weaverTextView);
        logoImageView           = v.findViewById(R.id.logoImageView);
        networkWidget           = v.findViewById(R.id.networkWidget);
        helloWidget             = v.findViewById(R.id.helloWidget);
        helloTitleTextView      = v.findViewById(R.id.helloTitleTextView);
        helloDescTextView       = v.findViewById(R.id.helloDescTextView);

        // The network and server widgets are both bound to the same container, and both are set to
        // show only failed states.
        timeWidgetUpdater = new TimeWidget(context, v.findViewById(R.id.timeWidget));
        networkStateWidgetManager = new NetworkStateWidget(context, v.findViewById(R.id.networkWidget));
        networkStateWidgetManager.setShowOnlyFailed(true);
        serverStateWidget = new ServerStateWidget(context, v.findViewById(R.id.networkWidget));
        serverStateWidget.setShowOnlyFailed(true);
        usbStateWidget = new USBStateWidget(context, v.findViewById(R.id.usbImageView));

        debugInfoWidget = new DebugStateWidget(context, v.findViewById(R.id.debugInfoWidget));

        mainMenuListView            = v.findViewById(R.id.mainMenuListView);

        mainMenuListViewPager       = v.findViewById(R.id.mainMenuListViewViewPager);

        mainMenuListViewContainer    = v.findViewById(R.id.mainMenuListViewContainer);

        // Created before initMainMenuView, which hands it to whichever adapter is built.
        menuListener = new StandartMainMenuListener(getActivity());

        // Order matters: the adapters must exist before prepareView fills them with items.
        initMainMenuView();

        prepareView();

        // The list layout focuses through manualSetFocus, while the pager takes focus directly.
        if (mainMenuListView != null)
            mainMenuListView.manualSetFocus();
        else {
            mainMenuListViewPager.requestFocus();
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the update timers of the network and server widgets once the fragment leaves its
        // activity.
        networkStateWidgetManager.updateTimerStop();
        serverStateWidget.updateTimerStop();
    }

    /**
     * Fills the menu from the cached menu data, then applies the logo, the widgets and the menu
     * margin.
     */
    public void prepareView(){

        initMainMenuItems(StaticMemory.instance().menuInfoArray);

        configSimplesLayouts();
    }

    private void initMainMenuView(){
        Context context = getContext();
        if (mainMenuListView != null) {
            mainMenuAdapter = new MainMenuAdapter(context, itemLayoutID, itemLayoutIDSelected);
            mainMenuAdapter.setScaleForFocus(focusScale);
            mainMenuAdapter.diableItemDesign = diableItemDesign;
            mainMenuAdapter.gradientCornerRadius = SystemUtils.dpInPX(getActivity(), (int)gradientCornerRadius);
            mainMenuListView.setAdapter(mainMenuAdapter);
            mainMenuAdapter.setCommonListener(menuListener);
            // LAYOUT2, LAYOUT3 and LAYOUT4 force the image view in icon mode; LAYOUT5 and the
            // fallback do not.
            mainMenuAdapter.forceUseImageViewInICONMode = mainFragmentType.equals("LAYOUT2") || mainFragmentType.equals("LAYOUT3") || mainFragmentType.equals("LAYOUT4");

            // D-pad navigation follows the variant: LAYOUT3 and LAYOUT4 are vertical, the rest
            // horizontal.
            if (menuIsHorizontal)
            MainMenuAdapter.prepareDPADHorizontal(mainMenuAdapter, mainMenuListView);
            else
                MainMenuAdapter.prepareDPADVertical(mainMenuAdapter, mainMenuListView);

        }
        else {

            mainMenuPagerAdapter = new MainMenuPagerAdapter(getActivity().getSupportFragmentManager());
            // Static field on the pager adapter class, so the radius applies to every instance.
            MainMenuPagerAdapter.gradientCornerRadius = SystemUtils.dpInPX(getActivity(), (int)gradientCornerRadius);
            mainMenuListViewPager.setAdapter(mainMenuPagerAdapter);
            // Starts on page 1; initMainMenuItems later moves the pager to currentSelectedItem.
            mainMenuListViewPager.setCurrentItem(1);

            mainMenuPagerAdapter.setCommonListener(menuListener);



            Display display = getActivity().getWindowManager().getDefaultDisplay();

            Point size = new Point();

            display.getSize(size);

            // One eighth of the screen width, for example 240 px on a 1920 px wide display.
            int pageMargin = size.x / 8;

            mainMenuListViewPager.setPageMargin(pageMargin);



            // Keeps up to 10 pages on each side alive, and turning off child clipping lets those
            // neighbours draw beyond the pager's bounds.
            mainMenuListViewPager.setOffscreenPageLimit(10);

            mainMenuListViewPager.setClipChildren(false);

            configScroller();

            MainMenuPagerAdapter.prepareDPADHorizontal(mainMenuPagerAdapter, mainMenuListViewPager);

        }
    }

    // Swaps the ViewPager's private scroller for one with a fixed animation duration
    void configScroller(){
        Field mScroller = null;
        try {
            // Reads ViewPager's private mScroller by reflection. If the field is missing or cannot
            // be set, the exception is swallowed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            MiltiFunctionalBackground.FixedSpeedScroller scroller =
                    new MiltiFunctionalBackground.FixedSpeedScroller(getContext(),
                            new LinearInterpolator());
            // Duration comes from AppDecisionConfig.customAnimationDuration, and the linear
            // interpolator gives a constant speed.
            scroller.setFixedDuration(AppDecisionConfig.customAnimationDuration);
            mScroller.set(mainMenuListViewPager, scroller);
        } catch (Throwable e) {

        }
    }

    /**
     * A null array leaves the menu as it was, in both branches.
     */
    private void initMainMenuItems(MenuInfo.MenuInfoArray _menuInfoArray){
        if (mainMenuListView != null) {
            if (_menuInfoArray == null)
                return;
            // The list path replaces the items: it clears them, adds one item per MenuInfo, then
            // notifies.
            mainMenuAdapter.items.clear();
            for (MenuInfo menuInfo : _menuInfoArray)
                mainMenuAdapter.items.add(new MainMenuAdapter.MainMenuItem(menuInfo));
            mainMenuAdapter.notifyDataSetChanged();
        }
        else {
            if (_menuInfoArray == null)
                return;

            // The pager path first rebuilds the pager adapter through initMainMenuView, so the
            // items go into a fresh adapter. The pager then jumps without animation to
            // currentSelectedItem and records it as focused.
            initMainMenuView();
            for (MenuInfo menuInfo : _menuInfoArray)
                mainMenuPagerAdapter.items.add(new MainMenuAdapter.MainMenuItem(menuInfo));
            mainMenuPagerAdapter.notifyDataSetChanged();

            mainMenuListViewPager.setCurrentItem(currentSelectedItem, false);
            mainMenuPagerAdapter.focusedItem = currentSelectedItem;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode, resultCode and data, so any returning activity triggers a reload of
        // the buttons.
        refreshButtonList();
    }

    private void refreshButtonList(){
        if (mainMenuListView != null) {
            mainMenuAdapter.items.clear();
            initMainMenuItems(StaticMemory.instance().menuInfoArray);
            // Clamps the focus into the new range: with focus 5 and 3 items it becomes 2; with 0
            // items, size - 1 is -1, so it becomes 0.
            if (mainMenuAdapter.getFocusedItem() >= mainMenuAdapter.items.size()) {
                mainMenuAdapter.setFocusedItem(mainMenuAdapter.items.size() - 1);
                if (mainMenuAdapter.getFocusedItem() < 0)
                    mainMenuAdapter.setFocusedItem(0);
            }
            mainMenuAdapter.notifyDataSetChanged();
        }
        else{
            mainMenuPagerAdapter.items.clear();
            initMainMenuItems(StaticMemory.instance().menuInfoArray);
            // After the reload the pager moves to the first page, overriding the position set in
            // initMainMenuItems.
            mainMenuListViewPager.setCurrentItem(0);
        }
    }


    void configSimplesLayouts(){
        try {
            // Any exception in this block, such as missing layout or widget data, is shown in an
            // alert with its message instead of propagating.
            LayoutsInfo layoutsInfo = StaticMemory.instance().layoutsInfo;
            ImageUtils.runLoadURLToImageView(getContext(), layoutsInfo.logo, logoImageView);

            weaverWidget.setVisibility(layoutsInfo.isWidgetWeather ? View.VISIBLE : View.GONE);
            helloWidget.setVisibility(layoutsInfo.isWidgetWelcome ? View.VISIBLE : View.GONE);

            // LAYOUT2 keeps the bottom margin from its own layout.
            if (!mainFragmentType.equals("LAYOUT2"))
                setBootomMagringForMenuList(layoutsInfo.menuBottomMargin);

            LayoutWidgetsInfo layoutWidgetsInfo = StaticMemory.instance().layoutWidgetsInfo;

            // Overrides the visibility set above: the widget stays only when the flag is set and
            // weather data exists. For example, location "Rome", temperature 21 and symbol "C"
            // give "Rome 21 C", and a null or empty location gives "21 C".
            if (layoutsInfo.isWidgetWeather && layoutWidgetsInfo.weather != null){

                weaverWidget.setVisibility(View.VISIBLE);

                ImageUtils.runLoadURLToImageView(getContext(), layoutWidgetsInfo.weather.iconUrl, weaverImageView);
                weaverTextView.setText((layoutWidgetsInfo.weather.location != null && !layoutWidgetsInfo.weather.location.isEmpty()? layoutWidgetsInfo.weather.location + " ": "") + layoutWidgetsInfo.weather.temperature + " " + layoutWidgetsInfo.weather.symbol);
            } else
                weaverWidget.setVisibility(View.GONE);

            // The welcome texts are set whether or not isWidgetWelcome is on.
            helloTitleTextView.setText(layoutWidgetsInfo.welcome.title);
            helloDescTextView.setText(layoutWidgetsInfo.welcome.description);
        }catch (Throwable t){
            CommonAlerts.showSimpleAlert(getContext(), t.getMessage());
        }
    }

    /**
     * Converts dp to pixels and replaces only the bottom margin. Params other than RelativeLayout
     * or LinearLayout ones are left untouched.
     */
    private void setBootomMagringForMenuList(int dpSize) {
        int px = SystemUtils.dpInPX(getContext(), dpSize);
        if (mainMenuListViewContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainMenuListViewContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, px);
            mainMenuListViewContainer.setLayoutParams(layoutParams);
        }
        else if (mainMenuListViewContainer.getLayoutParams() instanceof LinearLayout.LayoutParams){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainMenuListViewContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, px);
            mainMenuListViewContainer.setLayoutParams(layoutParams);
        }

    }

}
