/*
 * Drives a horizontal TV main menu in which each menu item is a full page of a ViewPager.
 * prepareDPADHorizontal installs a key listener that turns left and right presses into
 * tryMoveSelection, which updates focusedItem and pages the ViewPager. Center releases go to
 * tryActionToSelection, which runs the focused item's click runnable or passes its menuInfo to the
 * common listener. Each page is a FragmentSlider that renders its item through the static
 * onBindViewHolder and grows to 1.3x scale half a second after it becomes visible. The static
 * gradientCornerRadius is shared by every render.
 */
package com.pelleza.hims.tv.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelleza.hims.tv.R;

import java.util.ArrayList;

public class MainMenuPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so every adapter and every slide reads the same value; it is read each time a page
     * renders, so pages created before it is assigned use 0.
     */
    public static float gradientCornerRadius;
    public ArrayList<MainMenuAdapter.MainMenuItem> items = new ArrayList<>();

    /**
     * Index into items of the current page; tryMoveSelection keeps it in 0..getCount()-1, but it
     * starts at 0 even when the list is empty.
     */
    public int focusedItem = 0;
    MainMenuAdapter.CommonListener commonListener;

    public static void prepareDPADHorizontal(final MainMenuPagerAdapter menuAdapter,
                                           final ViewPager menuListView){
        // Up and down are consumed on both press and release, so focus cannot leave the pager
        // vertically; left and right act on press, and center acts on release.
        menuListView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Returns false at the first or last page, so the key event falls through
                        // to default handling.
                        return menuAdapter.tryMoveSelection(menuListView,-1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return menuAdapter.tryMoveSelection(menuListView,1);
                    }
                }
                else
                if (event.getAction() == KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // ignore repeated center presses within a second
                        if (System.currentTimeMillis()<menuAdapter.dpadCenterLast + 1000)
                            return true;
                        // The time is recorded before the action runs, so the one-second window
                        // counts from this accepted press; presses at 0 and 600 ms run once, and a
                        // third at 1000 ms runs again because 1000 is not less than 0 + 1000.
                        menuAdapter.dpadCenterLast = System.currentTimeMillis();
                        return menuAdapter.tryActionToSelection();
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public MainMenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Time in milliseconds of the last accepted center press; starting at 0 lets the first press
     * through.
     */
    public long dpadCenterLast = 0;
    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public void setCommonListener(MainMenuAdapter.CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The slide holds a reference to this adapter's list, not a copy, so later edits to items
        // appear on its next render.
        return FragmentSlider.newInstance(position, items);
    }

    public static class FragmentSlider extends Fragment{
        MainMenuAdapter.ViewHolder viewHolder;
        /**
         * Created without a Looper, so it posts to the thread that constructs the fragment.
         */
        Handler scaleHandler = new Handler();
        Runnable lastScaleRunable = null;
        int position;
        ArrayList<MainMenuAdapter.MainMenuItem> items;

        /**
         * The fragment manager restores a saved slider through this constructor. Its position comes
         * from the arguments and its list from the pager's adapter in onCreateView.
         */
        public FragmentSlider() {
        }

        /**
         * The position is also written to the arguments so that a slide rebuilt through the
         * no-argument constructor can recover it in onCreateView.
         */
        public FragmentSlider(int position, ArrayList<MainMenuAdapter.MainMenuItem> items) {
            this.position = position;
            this.items = items;
            Bundle args = new Bundle();
            args.putInt("position", position);
            setArguments(args);
        }

        public static Fragment newInstance(int position, ArrayList<MainMenuAdapter.MainMenuItem> items){
            return new FragmentSlider(position,items);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // items is null only for a slide built by the no-argument constructor; the container
            // is then taken to be the ViewPager whose adapter is a MainMenuPagerAdapter.
            if (items == null) {
                position = getArguments().getInt("position");
                items = ((MainMenuPagerAdapter) ((ViewPager) container).getAdapter()).items;
            }
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.main_menu_list_item_5, container, false);
            linearLayout.setFocusable(false);
            viewHolder = new MainMenuAdapter.ViewHolder(linearLayout, 1.1f);
            linearLayout.setGravity(Gravity.CENTER);
            onBindViewHolder(viewHolder,items.get(position));
            return linearLayout;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            Log.d("TAG"+ FragmentSlider.class.getSimpleName(),"setUserVisibleHint pos: "+position+"; "+isVisibleToUser);

            // On show, any pending enlargement is cancelled and a new one is posted 500 ms later,
            // so fast paging only enlarges the page where the user stops; on hide, the pending one
            // is cancelled and the scale is reset at once.
            if (isVisibleToUser){
                if (lastScaleRunable != null){
                    scaleHandler.removeCallbacks(lastScaleRunable);
                    lastScaleRunable = null;
                }
                lastScaleRunable = new Runnable() {
                    @Override
                    public void run() {
                        lastScaleRunable = null;
                        // The visibility hint can arrive before onCreateView has built the holder.
                        if (viewHolder != null) {
                            viewHolder.mView.setScaleX(1.3f);
                            viewHolder.mView.setScaleY(1.3f);
                        }
                    }
                };
                scaleHandler.postDelayed(lastScaleRunable,500);
            }
            else{
                if (lastScaleRunable != null){
                    scaleHandler.removeCallbacks(lastScaleRunable);
                    lastScaleRunable = null;
                }
                if (viewHolder != null) {
                    viewHolder.mView.setScaleX(1f);
                    viewHolder.mView.setScaleY(1f);
                }

            }
        }
    }

    public static void onBindViewHolder(MainMenuAdapter.ViewHolder holder, MainMenuAdapter.MainMenuItem mainMenuItem) {
        MainMenuAdapter.ViewHolder.render(holder, mainMenuItem,
                gradientCornerRadius, holder.itemView.getContext(),false);
    }


    /**
     * A click runnable takes precedence over the common listener. Any exception, such as an
     * out-of-range focusedItem on an empty list, is swallowed and reported as false. It returns
     * true even when neither a runnable nor a listener exists.
     */
    public boolean tryActionToSelection() {
        try {
            if (items.get(focusedItem).onClickRunable != null)
                items.get(focusedItem).onClickRunable.run();
            else{
                if (commonListener != null)
                    commonListener.onItemRun(items.get(focusedItem).menuInfo);
            }
            return true;
        } catch (Throwable ex){

        }

        return false;
    }

    /**
     * Example: with focusedItem 2 and three items, a step of +1 gives 3 >= 3, so nothing changes
     * and the method returns false.
     */
    public boolean tryMoveSelection(ViewPager menuListView, int step) {
        int position = focusedItem + step;
        boolean canMove = true;
        if (position < 0 || position >= getCount()){
            canMove = false;
        }
        if (canMove) {
            focusedItem = position;
            // Pages are refreshed before the pager jumps to the new index.
            notifyDataSetChanged();
            menuListView.setCurrentItem(focusedItem);
        }
        return canMove;
    }
}
