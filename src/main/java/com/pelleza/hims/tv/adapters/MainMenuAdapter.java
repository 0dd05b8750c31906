/*
 * Backs a D-pad driven menu list in which one index, focusedItem, stands in for Android view
 * focus. The prepareDPAD* methods install key listeners that move that index through
 * tryMoveSelection and activate it through tryActionToSelection on a center-key release.
 * Activation runs the item's own Runnable or passes its MenuInfo to CommonListener. Each focus
 * change goes through needUpdate, which either rebinds every row so getItemViewType can swap in
 * the selected layout or asks ItemFocusUpdater to restyle rows in place. Row appearance is built
 * by ViewHolder.render from the MenuInfo style fields.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.CenterLayoutManager;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.MenuInfo;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

/**
 * Implements FocusInfoPrivider by exposing focusedItem and the item count, so the ItemFocusUpdater
 * it creates can read the focus state back from this adapter.
 */
public class MainMenuAdapter
        extends RecyclerView.Adapter<com.pelleza.hims.tv.adapters.MainMenuAdapter.ViewHolder>
implements ItemFocusUpdater.FocusInfoPrivider
{
    /**
     * Stays null until one of the prepareDPAD* methods runs; needUpdate dereferences it whenever
     * no separate selected layout is set, so one of those methods must be called before focus
     * changes.
     */
    ItemFocusUpdater itemFocusUpdater;
    private  RecyclerView recyclerView;
    /**
     * Index into items, starting at 0; tryMoveSelection keeps it within range, but setFocusedItem
     * and click handling assign it directly.
     */
    private int focusedItem = 0;
    /**
     * Set to the current time on each key-down event, but only when
     * AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys is on.
     */
    public  long dpadDelayLast = 0;
    /**
     * Time of the last accepted center-key release; the key listeners ignore another release that
     * comes within 1000 ms of it.
     */
    public long dpadCenterLast = 0;

    /**
     * Handed to render: when true, ICON items load their icon into the ImageView rather than into
     * the content background.
     */
    public  boolean forceUseImageViewInICONMode = false;


    /**
     * Fallback for items that carry no Runnable; tryActionToSelection ignores the boolean it
     * returns.
     */
    public interface CommonListener
    {
        public boolean onItemRun(MenuInfo item);
    }



    CommonListener commonListener;
    /**
     * Read live by getItemCount and onBindViewHolder, so callers that change this list must notify
     * the adapter before the change shows.
     */
    public ArrayList<MainMenuItem> items = new ArrayList<>();
     private  final Context context;

     /**
      * Does no bounds check; an out-of-range index makes tryActionToSelection catch the failed
      * lookup and return false.
      */
     public void setFocusedItem(int position)
      {
          focusedItem = position;
          needUpdate();
      }


     public void setCommonListener(CommonListener commonListener )
     {
         this.commonListener = commonListener;
     }




      /**
       * Copied into each ViewHolder when it is created, so a later setScaleForFocus only affects
       * holders created after the call.
       */
      float scaleForFocus = 1.1f;

      public float gradientCornerRadius = 0;
      /**
       * When true, render skips the whole style-based background block and keeps whatever
       * background the title-colour step left.
       */
      public boolean diableItemDesign = false;


    /**
     * Returns 1 only for the focused row, and only when a distinct selected layout exists. With
     * ids A and B and focusedItem 3, row 3 is type 1 and every other row is 0, so a full rebind
     * moves the selected layout to follow focus.
     */
    @Override
    public int getItemViewType(int position)
    {
         if (item_layout_res_id == item_layout_selected_res_id)
         {
             return  0;
         }
         else if (item_layout_selected_res_id == -1)
         {
                return 0;
         }
         else
         {
           return  focusedItem == position ? 1 : 0;
         }

    }

    public void setScaleForFocus(float scale)
    {
        scaleForFocus = scale;
    }

     /**
      * Layout inflated for view type 0.
      */
     private final int item_layout_res_id;
     /**
      * Layout inflated for the focused row; -1, or the same id as the normal layout, means focus
      * is shown by restyling rows rather than by swapping layouts.
      */
     private final int item_layout_selected_res_id;

     /**
      * Pairs a MenuInfo with an optional local Drawable and an optional Runnable; the Runnable
      * takes precedence over CommonListener when the row is activated.
      */
     public static class MainMenuItem
    {
        final MenuInfo menuInfo;
        final Drawable image;
        final Runnable onClickRunable;

        /**
         * Has no Drawable or Runnable, so activating this item always goes through CommonListener.
         */
        public MainMenuItem(MenuInfo menuInfo)
        {
            this.menuInfo = menuInfo;
            this.image = null;
            this.onClickRunable = null;
        }

        /**
         * render parses flatColor with Color.parseColor whenever the style type is null or FLAT,
         * so the string must be a parseable colour in those cases.
         */
        public MainMenuItem(String title, String flatColor, Drawable image, Runnable onClickRunable)
        {
            this.menuInfo = new MenuInfo();
            this.menuInfo.title = title;
            this.menuInfo.styles.flatColor = flatColor;
            this.image = image;
            this.onClickRunable = onClickRunable;
        }



        /**
         * textColor becomes styles.titleColor, which render applies to the title text.
         */
        public MainMenuItem(String title, String flatColor, Drawable image, Runnable onClickRunable, String textColor)
        {
            this.menuInfo = new MenuInfo();
            this.menuInfo.title = title;
            this.menuInfo.styles.flatColor = flatColor;
            this.menuInfo.styles.titleColor = textColor;
            this.image = image;
            this.onClickRunable = onClickRunable;
        }

        /**
         * The string goes into menuInfo.icon as a URL, and render loads it asynchronously into the
         * ImageView.
         */
        public MainMenuItem(String title, String flatColor, String image, Runnable onClickRunable)
        {
            this.menuInfo = new MenuInfo();
            this.menuInfo.title = title;
            this.menuInfo.styles.flatColor = flatColor;
            this.menuInfo.icon = image;
            this.image = null;
            this.onClickRunable = onClickRunable;
        }
    }

    public MainMenuAdapter(Context context,
                           int item_layout_res_id,
                           int item_layout_selected_res_id)
    {
        this.context =  context;
        this.item_layout_res_id = item_layout_res_id;
        this.item_layout_selected_res_id = item_layout_selected_res_id;
    }

    /**
     * Caches the row's views. Optional views are either null or replaced by fallbacks, so render
     * can write to every field without checking it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  implements ItemFocusUpdater.FocusUpdateable
    {
        public  View mView;
        public  View mContent;
        public  float multipler;
        /**
         * Set to the bound position in onBindViewHolder; -2 keeps an unbound holder from matching
         * any focus position of 0 or above.
         */
        public int currentItemNum = -2;
        public final TextView mTitleView;
        public final TextView extraText;
        public  final ImageView mImageView;
        public  View rigthFrame;
        public  View leftFrame;
        public View background;

        public ViewHolder(View view, float multipler)
        {
            super(view);
            this.multipler = multipler;
            mView = view;
            // When an R.id.content view exists it must be a LinearLayout, or this cast throws;
            // without it the root view is scaled and styled instead.
            mContent = (LinearLayout) view.findViewById(R.id.content);
            if (mContent == null)
            {
                mContent = mView;
            }
            mTitleView = view.findViewById(R.id.mainMenuListItemText);
            mImageView = view.findViewById(R.id.mainMenuListItemImage);
            TextView extraTextView = view.findViewById(R.id.extraText);
            if (extraTextView == null)
            {
                // With no extra-text view, extraText is the title view itself. In ICON mode render
                // then hides it and shows it again, and the last call wins, so the title stays
                // visible.
                extraTextView = mTitleView;
            }
            extraText = extraTextView;

            rigthFrame = (FrameLayout) view.findViewById(R.id.rigthFrame);
            leftFrame = (FrameLayout) view.findViewById(R.id.leftFrame);
            background = (FrameLayout) view.findViewById(R.id.background);
        }

        /**
         * Applies focus styling in place. Rows with a background frame show or hide that frame;
         * other rows are resized and scaled.
         */
        public void updateFocused(int focusedItem)
        {
            // Items with a background frame only toggle it instead of scaling
            if (background != null)
            {
                if (focusedItem == currentItemNum)
                {
                    background.setVisibility(View.VISIBLE);
                }
                else
                {
                    background.setVisibility(View.GONE);
                }

                return;
            }

            if (focusedItem == currentItemNum)
            {
                // Layout params are resized only after the content has a measured width. A minimum
                // size of 200x100 with a multiplier of 1.1 becomes 220x110, with fractions
                // truncated by the int cast.
                if (mContent.getWidth() != 0) {
                    ViewGroup.LayoutParams params = mView.getLayoutParams();
                    params.width = (int) (mContent.getMinimumWidth() * multipler);
                    params.height = (int) (mContent.getMinimumHeight() * multipler);
                    mView.setLayoutParams(params);
                }
                // The scale is applied even before layout, so an unmeasured row still shows as
                // enlarged.
                mContent.setScaleX(multipler);
                mContent.setScaleY(multipler);
                if (extraText != null) {
                    extraText.setScaleX(multipler);
                    extraText.setScaleY(multipler);
                }
             }
            else
            {
                // Unfocused rows go back to their minimum size and a scale of 1, undoing the
                // focused branch.
                if (mContent.getWidth() != 0) {
                    ViewGroup.LayoutParams params = mView.getLayoutParams();
                    params.width = mContent.getMinimumWidth() * 1;
                    params.height = mContent.getMinimumHeight() * 1;
                    mView.setLayoutParams(params);
                }
                mContent.setScaleX(1);
                mContent.setScaleY(1);
                if (extraText != null)
                {
                    extraText.setScaleX(1);
                    extraText.setScaleY(1);
                }
            }

        }

        /**
         * Keeps the older call form, with ICON icons drawn as the content background.
         */
        public static void render(ViewHolder holder, MainMenuItem item, float cornerRadius, Context context, boolean disableItemDesign)
        {
            render(holder,item, cornerRadius, context, disableItemDesign, false);
        }

        public static void render(ViewHolder holder,
                                  final MainMenuItem item, float cornerRadius, Context context, boolean disableItemDesign, boolean forceUseImageViewInICONMode)
        {
            String text = null;
            if (item.menuInfo.title != null && !item.menuInfo.title.isEmpty())
            {
               text = item.menuInfo.title;
            }
            else
            {
               // An item with no title shows its type in brackets, for example "[" + getType() +
               // "]".
               text = "[" + item.menuInfo.getType() + "]";
            }

            holder.mTitleView.setText(text);
            holder.extraText.setText(text);

            GradientDrawable drawable ;

            // ICON items show their label in extraText and hide the main title; every other type
            // does the reverse.
            if (item.menuInfo.styles.type != null && item.menuInfo.styles.type.equals("ICON"))
            {
                holder.mTitleView.setVisibility(View.GONE);
                holder.extraText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.extraText.setVisibility(View.GONE);
                holder.mTitleView.setVisibility(View.VISIBLE);
            }

            if (item.menuInfo.styles.titleColor != null && !item.menuInfo.styles.titleColor.isEmpty())
            {
                holder.mTitleView.setTextColor(Color.parseColor(item.menuInfo.styles.titleColor));
            }
            else
            {
                // With no title colour, the content gets the default dark background. The design
                // block below replaces it unless disableItemDesign is set.
                holder.mContent.setBackgroundColor(Color.parseColor("#2b2b2b"));
            }

            // Each colour string passes through Color.parseColor, which throws on a string it
            // cannot parse and so stops this bind partway.
            if (!disableItemDesign)
            {
                // A null style type is drawn the same way as FLAT: one flat colour as a two-stop
                // gradient with rounded corners.
                if (item.menuInfo.styles.type == null)
                {
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[] {Color.parseColor(item.menuInfo.styles.flatColor),Color.parseColor(item.menuInfo.styles.flatColor)});
                    drawable.setCornerRadius(cornerRadius);
                    holder.mContent.setBackground(drawable);
                }
                else if (item.menuInfo.styles.type.equals("GRADIENT"))
                {
                    // GRADIENT draws from gradientTopColor at the top to gradientBottomColor at
                    // the bottom.
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[] {Color.parseColor(item.menuInfo.styles.gradientTopColor),Color.parseColor(item.menuInfo.styles.gradientBottomColor)});
                    drawable.setCornerRadius(cornerRadius);
                    holder.mContent.setBackground(drawable);
                }
                else if (item.menuInfo.styles.type.equals("FLAT"))
                {
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[] {Color.parseColor(item.menuInfo.styles.flatColor),Color.parseColor(item.menuInfo.styles.flatColor)});
                    drawable.setCornerRadius(cornerRadius);
                    holder.mContent.setBackground(drawable);
                }
                else if (item.menuInfo.styles.type.equals("IMAGE"))
                {
                    // Cleared to transparent first so that the previous background of a recycled
                    // view does not show while the image URL loads asynchronously.
                    holder.mContent.setBackgroundColor(Color.parseColor("#00000000"));
                    ImageUtils.runLoadURLToViewBackground(context,item.menuInfo.styles.image, holder.mContent, cornerRadius);

                }
                else if (item.menuInfo.styles.type.equals("ICON"))
                {
                    // The row root goes transparent and the content dim gray; the icon becomes the
                    // content background unless it is routed to the ImageView.
                    holder.mView.setBackgroundColor(Color.parseColor("#00000000"));
                    holder.mContent.setBackgroundColor(context.getResources().getColor(R.color.colorCommonDimGray));
                    if (!forceUseImageViewInICONMode)
                    {
                        ImageUtils.runLoadURLToViewBackground(context,item.menuInfo.icon, holder.mContent, cornerRadius);
                    }

                }
                else
                {
                    // Any unrecognised style type falls back to the default dark colour.
                    drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[] {Color.parseColor("#2b2b2b"),Color.parseColor("#2b2b2b")});
                    drawable.setCornerRadius(cornerRadius);
                    holder.mContent.setBackground(drawable);
                }
            }

            if (item.menuInfo.styles.type != null && item.menuInfo.styles.type.equals("ICON"))
            {
                if (forceUseImageViewInICONMode)
                {
                    holder.mImageView.setVisibility(View.VISIBLE);
                    ImageUtils.runLoadURLToImageView(context, item.menuInfo.icon, holder.mImageView);
                }
                else
                {
                    // INVISIBLE rather than GONE, so the row keeps the image's space when the icon
                    // is drawn as the background.
                    holder.mImageView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // If there is neither a drawable nor an icon URL, the image view is emptied.
                if (item.image != null) {
                    holder.mImageView.setVisibility(View.VISIBLE);
                    holder.mImageView.setImageDrawable(item.image);
                } else if (item.menuInfo.icon != null && !item.menuInfo.icon.isEmpty()) {
                    holder.mImageView.setVisibility(View.VISIBLE);
                    ImageUtils.runLoadURLToImageView(context, item.menuInfo.icon, holder.mImageView);
                } else {
                    // Only the drawable is cleared; the view keeps the visibility it already had.
                    holder.mImageView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Sets up a single-column list in which UP and DOWN move focus by one row, LEFT and RIGHT are
     * swallowed, and the center key activates the focused item.
     */
    public static void prepareDPADVertical(final MainMenuAdapter menuAdapter,
                                           final RecyclerView menuListView)
    {
        final RecyclerView.LayoutManager lm;
        // Read before a possible layout-manager replacement below, so this reference can be the
        // old manager.
        lm = menuListView.getLayoutManager();
        if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys)
        {
            RecyclerView.ItemAnimator animator = menuListView.getItemAnimator();
            // Stretches move and change animations to AppDecisionConfig.dpadDelay when delayed
            // D-pad handling is on.
            animator.setMoveDuration(AppDecisionConfig.dpadDelay);
            animator.setChangeDuration(AppDecisionConfig.dpadDelay);
            menuListView.setItemAnimator(animator);
        }
        menuAdapter.recyclerView = menuListView;


        // A GridLayoutManager is kept; any other manager is replaced by a vertical
        // CenterLayoutManager.
        if (!(menuListView.getLayoutManager() instanceof GridLayoutManager))
        {
            menuListView.setLayoutManager(new CenterLayoutManager(menuListView.getContext(), RecyclerView.VERTICAL, false));
        }


        // Created after the replacement, so the updater works with the layout manager that is
        // actually in use.
        menuAdapter.itemFocusUpdater = new ItemFocusUpdater(menuListView.getLayoutManager(), menuListView, menuAdapter);
        menuListView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {

                    if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys) {
                        menuAdapter.dpadDelayLast = System.currentTimeMillis();
                    }

                    // LEFT and RIGHT are consumed so they do nothing in a vertical list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Returns false at the first or last row, leaving the key unconsumed so it
                        // can move focus out of the list.
                        return  menuAdapter.tryMoveSelection(lm, menuListView, -1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return  menuAdapter.tryMoveSelection(lm, menuListView, 1);
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // Activation happens on release. With the previous release at 4500 ms, one at
                    // 5000 ms is swallowed without updating the timestamp, so the next accepted
                    // release must come at 5500 ms or later.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    {
                        // Ignore repeated center presses within one second
                        if (System.currentTimeMillis() < menuAdapter.dpadCenterLast + 1000)
                        {
                            return true;
                        }
                        menuAdapter.dpadCenterLast = System.currentTimeMillis();

                        // A failed action returns false and leaves the release unconsumed.
                        if (menuAdapter.tryActionToSelection())
                        {
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        // Releases of LEFT and RIGHT are consumed to match their presses.
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        return true;
                    }
                }
                return false;

            }
        });
    }

    /**
     * The horizontal counterpart: LEFT and RIGHT move focus, UP and DOWN are swallowed, and a
     * non-grid manager becomes a horizontal CenterLayoutManager.
     */
    public static void prepareDPADHorizontal(final MainMenuAdapter menuAdapter,
                                             final RecyclerView menuListView)
    {
        final RecyclerView.LayoutManager lm;
        lm = menuListView.getLayoutManager();

        if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys)
        {
            RecyclerView.ItemAnimator animator = menuListView.getItemAnimator();
            animator.setMoveDuration(AppDecisionConfig.dpadDelay);
            animator.setChangeDuration(AppDecisionConfig.dpadDelay);
            menuListView.setItemAnimator(animator);
        }

        menuAdapter.recyclerView = menuListView;

        if (!(menuListView.getLayoutManager() instanceof GridLayoutManager))
        {
            menuListView.setLayoutManager(new CenterLayoutManager(menuListView.getContext(), RecyclerView.HORIZONTAL, false));
        }

        menuAdapter.itemFocusUpdater = new ItemFocusUpdater(menuListView.getLayoutManager(), menuListView, menuAdapter);
        long moveduration = menuListView.getItemAnimator().getAddDuration() + 50;
        menuListView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {

                    if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys) {
                        menuAdapter.dpadDelayLast = System.currentTimeMillis();
                    }


                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        return  menuAdapter.tryMoveSelection(lm, menuListView, -1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        return menuAdapter.tryMoveSelection(lm, menuListView, 1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    {
                        if (System.currentTimeMillis() < menuAdapter.dpadCenterLast + 1000)
                        {
                            return true;
                        }
                        menuAdapter.dpadCenterLast = System.currentTimeMillis();

                        if (menuAdapter.tryActionToSelection())
                        {
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return true;
                    }
                }
                return false;

            }
        });
    }

    /**
     * Keeps the current layout manager, which must be a GridLayoutManager, because UP and DOWN
     * cast it to read the span count.
     */
    public static void prepareDPADGrid(final MainMenuAdapter menuAdapter,
                                             final RecyclerView menuListView)
    {
        final RecyclerView.LayoutManager lm;
        lm = menuListView.getLayoutManager();

        if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys)
        {
            RecyclerView.ItemAnimator animator = menuListView.getItemAnimator();
            animator.setMoveDuration(AppDecisionConfig.dpadDelay);
            animator.setChangeDuration(AppDecisionConfig.dpadDelay);
            menuListView.setItemAnimator(animator);
        }

        menuAdapter.recyclerView = menuListView;


        menuAdapter.itemFocusUpdater = new ItemFocusUpdater(menuListView.getLayoutManager(), menuListView, menuAdapter);

        long moveduration = menuListView.getItemAnimator().getAddDuration() + 50;
        menuListView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {

                    if (AppDecisionConfig.useDelayOnMainAndLayncherDbadKeys) {
                        menuAdapter.dpadDelayLast = System.currentTimeMillis();
                    }


                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        // LEFT and RIGHT step one position in adapter order and so wrap across
                        // rows: with a span of 4, RIGHT from position 3 goes to position 4.
                        return menuAdapter.tryMoveSelection(lm, menuListView, -1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    {
                        return menuAdapter.tryMoveSelection(lm, menuListView, 1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // UP and DOWN move by a whole row; with a span of 4, DOWN from position 2
                        // goes to position 6.
                        return menuAdapter.tryMoveSelection(lm, menuListView, -((GridLayoutManager)menuListView.getLayoutManager()).getSpanCount());
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return menuAdapter.tryMoveSelection(lm, menuListView, +((GridLayoutManager)menuListView.getLayoutManager()).getSpanCount());
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    {
                        if (System.currentTimeMillis() < menuAdapter.dpadCenterLast +1000)
                        {
                            return true;
                        }
                        menuAdapter.dpadCenterLast = System.currentTimeMillis();

                        if (menuAdapter.tryActionToSelection())
                        {
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    {
                        // Releases of UP and DOWN are consumed; releases of LEFT and RIGHT fall
                        // through and return false.
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    {
                        return true;
                    }
                }
                return false;

            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch(viewType)
        {
            case 0:
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(item_layout_res_id, parent, false);
                // Rows are never focusable, so the RecyclerView keeps focus and its key listener
                // receives the D-pad events.
                view.setFocusable(false);
                return new ViewHolder(view, scaleForFocus);
            }
            case 1:
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(item_layout_selected_res_id, parent, false);
                view.setFocusable(false);
                return new ViewHolder(view, scaleForFocus);
            }
        }

        return new ViewHolder(null,scaleForFocus);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {

        final MainMenuItem item = items.get(position);
        // Recorded before updateFocused, which compares it with focusedItem.
        holder.currentItemNum = position;
        // With a distinct selected layout the focused look comes from the view type, so in-place
        // restyling is skipped.
        if (item_layout_selected_res_id == -1 || item_layout_selected_res_id == item_layout_res_id)
        {
            holder.updateFocused(focusedItem);
        }
        ViewHolder.render(holder,item, gradientCornerRadius, context, diableItemDesign, forceUseImageViewInICONMode);

        // A tap on the focused row activates it; a tap on any other row only moves focus there.
        // Both cases end in needUpdate.
        holder.mContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (focusedItem == position)
                {
                    tryActionToSelection();
                }
                else
                {
                    focusedItem = position;
                }
                needUpdate();
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Runs the focused item's Runnable, or else passes its MenuInfo to commonListener. It returns
     * true even when neither exists. Any Throwable, such as an out-of-range focusedItem or an
     * exception from the callback, is caught and reported as false.
     */
    public boolean tryActionToSelection()
    {

        try
        {
                if (items.get(focusedItem).onClickRunable != null)
                {
                    items.get(focusedItem).onClickRunable.run();
                }
                else
                {
                    if (commonListener != null)
                    {
                        commonListener.onItemRun(items.get(focusedItem).menuInfo);
                    }
                }
           return true;
        }
        catch (Throwable e)
        {

        }

        return  false;
    }

    /**
     * Moves focus by offset positions in adapter order and returns false at either end, so the key
     * is left unconsumed. With a grid of span 4 and 10 items, DOWN from position 8 tests 12 and is
     * refused.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView menuListView, int offset )
    {
        // No wrap-around: a target outside 0 to getItemCount() - 1 leaves focus unchanged.
        int testFocus = focusedItem + offset ;

        if (testFocus < 0 || testFocus >= getItemCount())
        {
            return  false;
        }

        focusedItem = testFocus;
        needUpdate();
        // Stops any scroll in progress so the smooth scroll heads for the new focus position.
        menuListView.stopScroll();
        menuListView.smoothScrollToPosition(focusedItem);
        return true;
    }
    /**
     * With a selected layout id, rebinds every row so view types are recomputed; otherwise leaves
     * restyling to itemFocusUpdater, which must already exist.
     */
    void needUpdate()
    {
        if (item_layout_selected_res_id != -1)
        {
            notifyDataSetChanged();
        }
        else
        {
            itemFocusUpdater.needUpdate();
        }
    }

    @Override
    public int getFocusedItem() {
        return focusedItem;
    }

    @Override
    public int getItemsNum()
    {
        return items.size();
    }

}
