/*
 * Shows installed applications in a D-pad-driven RecyclerView and either launches the focused one
 * or, in favorites mode, toggles it in the stored favorites. The constructor loads the full list
 * through SystemUtils, builds the displayed list and reads the saved favorites; setFilterList
 * later narrows the displayed list to packages found in an ApplicationInfoArray. One index,
 * focusedItem, is shared by the key listener, the click listeners and the bind code.
 * prepareDPADCommon must run before any key press or click, because both paths call needUpdate on
 * the ItemFocusUpdater it creates. Launching goes through tryToLauncth, behind a PIN dialog when
 * the filter marks the package as needing one.
 */
package com.pelleza.hims.tv.adapters;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.ApplicationInfo;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.alvetor.LP;

import java.util.ArrayList;
import java.util.List;

public class AplicationMenuAdapter extends RecyclerView.Adapter<AplicationMenuAdapter.ViewHolder>  implements ItemFocusUpdater.FocusInfoPrivider  {
    ItemFocusUpdater itemFocusUpdater;
    /**
     * Index into itemsDisplay, not itemsSource; updateFiltered resets it to 0 each time the
     * displayed list is rebuilt.
     */
    public int focusedItem = 0;
    private final Activity activity;
    Boolean selectFavoritesMode;
    /**
     * itemsSource holds every loaded package, while itemsDisplay holds the subset actually shown.
     * Adapter positions and focusedItem both refer to itemsDisplay.
     */
    private List<PackageInfo> itemsSource = new ArrayList<>();
    private List<PackageInfo> itemsDisplay = new ArrayList<>();
    private List<String> favoritesPkgAppsList = new ArrayList<>();

    /**
     * Null means no filtering and no PIN checks. Once set, only packages it knows are shown, and
     * havePin decides whether launching needs a PIN.
     */
    public ApplicationInfo.ApplicationInfoArray allowedApplication = null;

    public AplicationMenuAdapter(Activity activity, Boolean selectFavoritesMode){
        super();
        this.activity = activity;
        this.selectFavoritesMode = selectFavoritesMode;
        itemsSource = SystemUtils.initApplicationsList(activity);
        // allowedApplication is still null here, so every loaded package is shown until
        // setFilterList is called.
        updateFiltered();
        loadFavorites();
    }

    public static void prepareDPADCommon(final AplicationMenuAdapter aplicationMenuAdapter, final RecyclerView aplicationRecyclerView){
        SystemUtils.applyAnimationSettingToListIfNeed(aplicationRecyclerView);
        // ItemFocusUpdater receives the layout manager the RecyclerView has at this moment, so the
        // caller must set the layout manager before calling this.
        aplicationMenuAdapter.itemFocusUpdater =  new ItemFocusUpdater(aplicationRecyclerView.getLayoutManager(), aplicationRecyclerView, aplicationMenuAdapter);

        aplicationRecyclerView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = aplicationRecyclerView.getLayoutManager();

                // The centre key acts on release, so one press triggers one action. Other key-up
                // events are not consumed, and a centre key-down falls through to return false.
                if(event.getAction()!=KeyEvent.ACTION_DOWN){
                    if(event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        return aplicationMenuAdapter.tryActionToSelection(lm);
                    }
                    return false;
                }

                // Up and down move by a whole row of AppDecisionConfig.numColonInApplicationView
                // items. With 5 columns, focus at 7 moves down to 12. A move that would leave the
                // list returns false, so the key is not consumed.
                if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                    return aplicationMenuAdapter.tryMoveSelection(lm, aplicationRecyclerView, AppDecisionConfig.numColonInApplicationView);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                    return aplicationMenuAdapter.tryMoveSelection(lm, aplicationRecyclerView, -AppDecisionConfig.numColonInApplicationView);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    return aplicationMenuAdapter.tryMoveSelection(lm, aplicationRecyclerView, -1);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return aplicationMenuAdapter.tryMoveSelection(lm, aplicationRecyclerView, 1);
                }

                return false;
            }
        });
    }

    private void updateFiltered(){
        // The same list object is cleared and refilled, so the adapter keeps the reference it
        // already uses.
        itemsDisplay.clear();
        focusedItem = 0;
        if(allowedApplication == null){
            itemsDisplay.addAll(itemsSource);
        }else{
            for (PackageInfo item : itemsSource) {
                // Matching is by packageName, and the order of itemsSource is kept. For example,
                // with allowed packages {a, c} and source [a, b, c], the displayed list becomes
                // [a, c].
                if(allowedApplication.findByPackageID(item.packageName) != null){
                    itemsDisplay.add(item);
                }
            }
            // The empty-view switch happens only when a filter is set. Views not yet registered
            // through setEmptyView are skipped by the null checks.
            if(itemsDisplay.isEmpty()){
                if(emptyListView != null) emptyListView.setVisibility(View.VISIBLE);
                if(aplicationRecyclerView != null) aplicationRecyclerView.setVisibility(View.GONE);
            }else{
                if(emptyListView != null) emptyListView.setVisibility(View.GONE);
                if(aplicationRecyclerView != null) aplicationRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    TextView emptyListView;

    RecyclerView aplicationRecyclerView;
    /**
     * Must be called before setFilterList for the empty state to be applied on that filtering.
     */
    public void setEmptyView(TextView emptyListView, RecyclerView aplicationRecyclerView) {
        this.emptyListView = emptyListView;
        this.aplicationRecyclerView = aplicationRecyclerView;
    }

    /**
     * applications must be non-null. The settings entry is added to the caller's own array, once
     * on every call.
     */
    public void setFilterList(ApplicationInfo.ApplicationInfoArray applications){
        allowedApplication = applications;
        if(AppDecisionConfig.showSystemSettingInApplications){
            // The entry uses the id "android.settings.SETTINGS", so it survives filtering only if
            // itemsSource has a PackageInfo with that packageName. onBindViewHolder draws such an
            // item with a translated title and the system preferences icon.
            allowedApplication.add(new ApplicationInfo(LP.tr("settings", R.string.settings), "android.settings.SETTINGS", false));
        }
        updateFiltered();
    }

    void loadFavorites(){
        // Replaces the whole list from preferences. It runs after every toggle so that
        // packageIsFavorites reflects the stored state.
        favoritesPkgAppsList = PrefUtils.loadFavoritesApplication(activity);
    }

    boolean packageIsFavorites(PackageInfo item){
        // Exact string match on the package name.
        return favoritesPkgAppsList.indexOf(item.packageName) != -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.applications_list_item, parent, false);
        // Item views never take Android focus. The highlight comes from updateFocused, and key
        // events go to the RecyclerView's key listener.
        view.setFocusable (false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PackageInfo item = itemsDisplay.get(position);
        // Tells the holder its position, so updateFocused can compare it with focusedItem.
        holder.currentItemNum = position;
        holder.updateFocused(focusedItem);

        if(selectFavoritesMode){
            holder.favoritesCheckbox.setVisibility(View.VISIBLE);
        }else{
            holder.favoritesCheckbox.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click on an item only moves focus to it; a second click on the already
                // focused item performs the action.
                if(focusedItem == position){
                    tryActionToSelection(null);
                }else {
                    focusedItem = position;
                }
                itemFocusUpdater.needUpdate();
            }
        });

        holder.favoritesCheckbox.setChecked(packageIsFavorites(item));

        // Any failure while loading the label or icon is swallowed, leaving whatever title and
        // image the recycled holder showed before.
        try {
            // The settings entry has no real package data behind it, so its title and icon come
            // from the translation and a system drawable.
            if(item.packageName.equals("android.settings.SETTINGS")){
                holder.mTitleView.setText(LP.tr("settings", R.string.settings));
                Drawable  icon = activity.getResources().getDrawable( android.R.drawable.ic_menu_preferences );
                holder.mImageView.setImageDrawable(icon);
            }else{
                String title = item.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                String description = "";
                CharSequence desc = item.applicationInfo.loadDescription(activity.getPackageManager());
                if(desc!=null) description = desc.toString();
                Drawable icon = item.applicationInfo.loadIcon(activity.getPackageManager());

                holder.mTitleView.setText(title);
                holder.mImageView.setImageDrawable(icon);
            }
        } catch (Throwable e) {
        }
    }

    boolean showSecurityMessage = true;
    public void setShowSecurityMessage(boolean showSecurityMessage) {
        this.showSecurityMessage = showSecurityMessage;
    }

    /**
     * Expects focusedItem to index itemsDisplay. It always returns true, so a centre-key release
     * is consumed even when the PIN dialog is shown.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm){
        if(selectFavoritesMode){
            PackageInfo item = itemsDisplay.get(focusedItem);
            if(packageIsFavorites(item)){
                PrefUtils.removePackageFromFavorites(activity, item.packageName);
            }else{
                PrefUtils.addPackageToFavorites(activity, item.packageName);
            }
            // Favorites are reloaded before notifyDataSetChanged, so every rebound checkbox reads
            // the new stored state.
            loadFavorites(); notifyDataSetChanged();
        }else {
            if(allowedApplication == null){
                tryToLauncth();
            }else {
                // The PIN requirement is checked per package. The dialog receives the launch as a
                // Runnable instead of launching directly.
                if (!allowedApplication.havePin(itemsDisplay.get(focusedItem).packageName)) {
                    tryToLauncth();
                } else {
                    PinAlertDialog.startDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Reads focusedItem when the Runnable runs, not when the dialog was
                            // opened.
                            tryToLauncth();
                        }
                    });
                }
            }
        }
        return true;
    }

    void tryToLauncth(){
        try {
            // showSecurityMessage, true by default, chooses between SystemUtils.launchApp and
            // performLaunchApp. Any exception is printed and ignored.
            if(showSecurityMessage){
                SystemUtils.launchApp( itemsDisplay.get(focusedItem).packageName, activity);
            }else{
                SystemUtils.performLaunchApp( itemsDisplay.get(focusedItem).packageName, activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView rv, int offset){
        // Moves are accepted only inside [0, item count). With 3 items and focus at 2, an offset
        // of +1 gives 3, which is rejected, so focus stays at 2 and false is returned.
        final int newfocusedItem = focusedItem + offset;
        if(newfocusedItem>=0 && newfocusedItem < getItemCount()){
            focusedItem = newfocusedItem ;
            rv.smoothScrollToPosition(focusedItem);
            itemFocusUpdater.needUpdate();
            return true;
        }
        return false;
    }

    @Override
    public int getFocusedItem() {
        return focusedItem;
    }

    @Override
    public int getItemCount() {
       return itemsDisplay.size();
    }


    @Override
    public int getItemsNum() {
        return itemsDisplay.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {
        public final View mView;
        public final TextView mTitleView;
        public final ImageView mImageView;
        public final FrameLayout focusLiftStubTop;
        public final FrameLayout focusLiftStubBottom;
        public final CheckBox favoritesCheckbox;
        /**
         * -2 never equals a valid focusedItem, so a holder that has not been bound is never drawn
         * as focused.
         */
        public  int currentItemNum = -2;

        public ViewHolder(View view) {
            super(view);
            // The highlight background and the click listener go on the inner container view, not
            // on the inflated root.
            mView = view.findViewById(R.id.container);
            mTitleView = view.findViewById(R.id.aplicationsListItemText);
            mImageView = view.findViewById(R.id.aplicationsListItemImage);
            favoritesCheckbox = view.findViewById(R.id.favoritesCheckbox);
            focusLiftStubBottom = view.findViewById(R.id.focusLiftStubBottom);
            focusLiftStubTop = view.findViewById(R.id.focusLiftStubTop);
        }

        @Override
        public void updateFocused(int focusedItem){
            // The two stubs swap visibility: the focused item shows the bottom stub and hides the
            // top one, and every other item does the reverse.
            if(focusedItem == currentItemNum){
                mView.setBackgroundResource(R.drawable.application_item_frames_selected);
                focusLiftStubBottom.setVisibility(View.VISIBLE);
                focusLiftStubTop.setVisibility(View.GONE);
            }else{
                mView.setBackgroundResource(R.drawable.application_item_frames);
                focusLiftStubBottom.setVisibility(View.GONE);
                focusLiftStubTop.setVisibility(View.VISIBLE);
            }
        }
    }
}
