/*
 * Shows a dialog with a title-less list of name-and-icon items, built on
 * SimpleSelectFromListAdapter and a RecyclerView. onCreate inflates the layout and finds the list;
 * setParams then fills it, so it must be called after the dialog is created.
 */
package com.pelleza.hims.tv.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.common.BaseDialog;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.SimpleSelectFromListAdapter;
import com.pelleza.hims.tv.api.SimpleNameIconItem;

import java.util.ArrayList;

public class SimpleSelectItemDialog extends BaseDialog {
    public Context context;
    RecyclerView recyclerView;
    SimpleSelectFromListAdapter adapter;

    public SimpleSelectItemDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_select_item_dialog);

        recyclerView = (RecyclerView) this.findViewById(R.id.menuListView);
    }

    /**
     * Builds a new adapter per call with the items, the current value and the selection listener,
     * and sets up D-pad handling before attaching it.
     */
    public void setParams(ArrayList<SimpleNameIconItem> items, String current, SimpleSelectFromListAdapter.SelectItemListener listener) {
        adapter = new SimpleSelectFromListAdapter(context, listener);
        adapter.setItems(items);
        adapter.setCurrent(current);
        SimpleSelectFromListAdapter.prepareDPAD(recyclerView, adapter);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
