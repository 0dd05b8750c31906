/*
 * Shows the saved wake-up alarms in a D-pad list above an add button. Each change goes to
 * PrefUtils first, and then updateList reloads the adapter from there, so the screen follows what
 * is stored. The adapter's focusedItem drives the highlight: it is -1 while the list lacks focus,
 * 0 when the list gains focus, and one less after a removal.
 */
package com.pelleza.hims.tv.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.WakeUpSetListAdapter;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;

import java.util.Calendar;

/**
 * Lists the room's wake-up alarms from PrefUtils. The add button asks for a day and a time; OK on
 * an alarm removes it. CommonNotifyChecker rings the saved alarms.
 */
public class FragmentWakeUpSet extends Fragment {
    RecyclerView wakeUpListView;
    Button wakeUpAddButton;
    WakeUpSetListAdapter wakeUpSetListAdapter;

    WakeUpSetListAdapter.WakeUpItemListener wakeUpItemListener = new WakeUpSetListAdapter.WakeUpItemListener() {
        @Override
        public void onSelectWakeUpItem(WakeUpItem item) {
            PrefUtils.removeWakeUpItem(getContext(), item);
            // Moving the highlight up one row keeps it on a remaining row when the last row is
            // removed; removing row 0 keeps it at 0.
            wakeUpSetListAdapter.focusedItem = Math.max(0, wakeUpSetListAdapter.focusedItem - 1);
            updateList();
            // With no rows left there is nothing to highlight, so focus moves to the add button.
            if (wakeUpSetListAdapter.getItemCount() == 0)
                wakeUpAddButton.requestFocus();
        }

        @Override
        public void mustLooseFocus() {
            // This is the adapter's signal to give up focus, and the add button takes it.
            wakeUpAddButton.requestFocus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wake_up_set, container, false);
        wakeUpListView = view.findViewById(R.id.wakeUpListView);
        wakeUpAddButton = view.findViewById(R.id.wakeUpAddButton);

        wakeUpSetListAdapter = new WakeUpSetListAdapter(getContext(), wakeUpItemListener);
        wakeUpListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        wakeUpListView.setAdapter(wakeUpSetListAdapter);
        WakeUpSetListAdapter.prepareDPAD(wakeUpListView, wakeUpSetListAdapter);
        // A row is highlighted only while the list has the focus, so the add button's focus is not
        // mistaken for a row's.
        wakeUpSetListAdapter.focusedItem = -1;
        wakeUpListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the list gains focus the highlight restarts at the first row, whatever
                // row was highlighted before.
                wakeUpSetListAdapter.focusedItem = hasFocus ? 0 : -1;
                wakeUpSetListAdapter.notifyDataSetChanged();
            }
        });

        wakeUpAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runAddWakeUp();
            }
        });

        // The list is filled before the focus request, so the screen opens with the button focused
        // and no row highlighted.
        updateList();
        wakeUpAddButton.requestFocus();
        return view;
    }

    private void updateList() {
        // Reads the stored alarms afresh, so a caller only has to change PrefUtils and then call
        // this.
        wakeUpSetListAdapter.setItems(PrefUtils.loadWakeUpItemsIfNeed(getContext()));
        wakeUpSetListAdapter.notifyDataSetChanged();
    }

    /**
     * As CommonRequest.prepareAndBuyItem does for DAYTIME: the date listener fills the calendar,
     * the time listener completes it and saves the alarm.
     */
    private void runAddWakeUp() {
        // Both listeners share one Calendar that starts at the current time. Its fields seed the
        // dialogs, and any field the date listener does not set keeps today's value.
        final Calendar calendar = Calendar.getInstance();
        CustomTimePickerDialog.startDialogDayTime(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                },
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                        // Zeroing the seconds and milliseconds makes the same picked day and
                        // minute always give the same timestamp, so 07:30 chosen twice yields
                        // equal millis for the duplicate check.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        WakeUpItem item = new WakeUpItem(calendar.getTimeInMillis());
                        // An alarm that is already stored is not added again, and the list is
                        // reloaded either way.
                        if (!PrefUtils.isWakeUpItemsHave(getContext(), item))
                            PrefUtils.addWakeUpItem(getContext(), item);
                        updateList();
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true);
    }
}
