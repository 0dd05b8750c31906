/*
 * Backs a grid of library items navigated by D-pad, tracking a focusedItem index and drawing a
 * selected frame under that item. prepareDPADCommon wires the RecyclerView's focus and key
 * listeners. Gaining focus highlights item 0 if nothing is highlighted, and losing focus clears
 * the highlight. Arrow keys move by one cell or by a row of four, and releasing CENTER hands the
 * item to ChooseLibraryItemListener. Every change rebinds all rows with notifyDataSetChanged, so
 * onBindViewHolder redraws each frame from focusedItem.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.Genre;
import com.pelleza.hims.tv.api.LibraryItemInfo;
import com.dalvivio.ImageUtils;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {


    ChooseLibraryItemListener listener;
    /**
     * A value of -1 means no item is highlighted; it is set whenever the list loses focus.
     */
    public int focusedItem = -1;
    private final Context context;
    private LibraryItemInfo.LibraryItemsArray itemsSource = new LibraryItemInfo.LibraryItemsArray();
    Genre currentGenre;

    /**
     * Stays 0 until the first key event sets it to 4.
     */
    private int colomnCount = 0;

    public void setGenre(Genre genre) {

        currentGenre = genre;
    }

    public void setItemsSource(LibraryItemInfo.LibraryItemsArray itemsSource) {

        // focusedItem is not adjusted here. An index past the new size is caught by the bounds
        // checks in tryActionToSelection and tryMoveSelection.
        this.itemsSource = itemsSource;
    }

    public LibraryAdapter(Context context, ChooseLibraryItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface ChooseLibraryItemListener {

        void onSelectLibraryItem(LibraryItemInfo item);

        void onMustLooseFocus(int direction);
    }

    public static void prepareDPAD(final LibraryAdapter libraryAdapter, final RecyclerView libraryListView) {

        prepareDPADCommon(libraryAdapter, libraryListView);
    }

    public static void prepareDPADCommon(final LibraryAdapter libraryAdapter, final RecyclerView libraryListView) {

        libraryListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Clearing the index and rebinding removes the frame while focus is elsewhere.
                if (!hasFocus) {

                    libraryAdapter.focusedItem = -1;

                    libraryAdapter.notifyDataSetChanged();

                } else {
                    // The index is reset only when nothing is highlighted, so an index already set
                    // by a click is kept.
                    if (libraryAdapter.focusedItem == -1) {
                        // list gained focus: highlight the first item
                        libraryAdapter.focusedItem = 0;

                        libraryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        SystemUtils.applyAnimationSettingToListIfNeed(libraryListView);
        libraryListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                RecyclerView.LayoutManager layoutManager = libraryListView.getLayoutManager();

                // the grid is laid out in four columns
                libraryAdapter.colomnCount = 4;

                // Only presses move the highlight, and UP or DOWN step by a whole row. With 10
                // items, DOWN from 7 gives 11, which is rejected, while UP from 5 gives 1.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        return libraryAdapter.tryMoveSelection(layoutManager, libraryListView, libraryAdapter.colomnCount);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        return libraryAdapter.tryMoveSelection(layoutManager, libraryListView, - libraryAdapter.colomnCount);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        // LEFT and RIGHT step one index and so cross row boundaries: LEFT from 4
                        // lands on 3, the end of the row above.
                        return libraryAdapter.tryMoveSelection(layoutManager, libraryListView, -1);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return libraryAdapter.tryMoveSelection(layoutManager, libraryListView, 1);
                    }

                }  else if (event.getAction() == KeyEvent.ACTION_UP) {

                    // Selection fires on release, matching the click path.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        return libraryAdapter.tryActionToSelection(layoutManager);
                    }

                }
                // Unhandled keys fall through to default handling.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Item views are made non-focusable so the RecyclerView keeps focus and receives every key
        // event.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_item, parent, false);
        convertView.setFocusable(false);
        return new ViewHolder(convertView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTitleView;
        public final TextView mDescView;
        public final View bottomFrame;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.cameraImage);
            mTitleView = view.findViewById(R.id.cameraItemTitle);
            mDescView = view.findViewById(R.id.cameraItemDesc);
            bottomFrame = view.findViewById(R.id.bottomFrame);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final LibraryItemInfo item = itemsSource.get(position);

        if (focusedItem == position) {

            holder.bottomFrame.setBackgroundResource(R.drawable.library_item_selected_frame);
        } else {

            // A resource of 0 clears the frame from rows that are not focused.
            holder.bottomFrame.setBackgroundResource(0);
        }

        // The first click on a row highlights it, and a second click on the same row selects it.
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (focusedItem == position) {

                    tryActionToSelection(null);
                } else {

                    focusedItem = position;
                    notifyDataSetChanged();

                }
            }
        });

        // Any exception while setting text or starting the image load is swallowed, which can
        // leave the row partly filled.
        try {

            holder.mTitleView.setText(item.title);
            holder.mDescView.setText(item.description);

            ImageUtils.runLoadURLToImageView(context, item.image, holder.mImageView, new Runnable()
            {
                @Override
                    public void run() {

                }
            }, 0);

        } catch (Throwable t) {

        }
    }

    @Override
    public int getItemCount() {
        return itemsSource.size();
    }

    public boolean tryActionToSelection(RecyclerView.LayoutManager layoutManager) {

        // Nothing is sent when no valid item is highlighted, but true is still returned, so the
        // CENTER release is always consumed.
        if (focusedItem >= 0 && itemsSource.size() > focusedItem) {

            LibraryItemInfo item = this.itemsSource.get(focusedItem);
            listener.onSelectLibraryItem(item);

        }

        return true;
    }

    public boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, RecyclerView libraryListView, int step) {

        int newItem = focusedItem + step;

        // A move off the grid returns false. The key then gets normal handling, where focus may
        // leave the list and the focus listener clears the highlight.
        if (newItem >= 0 && newItem < getItemCount()) {

            focusedItem = newItem;

            // Rebinding first draws the new frame before the scroll brings the item into view.
            notifyDataSetChanged();
            libraryListView.smoothScrollToPosition(focusedItem);

            return true;
        }

        return false;
    }
}
