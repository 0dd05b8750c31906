/*
 * Shows a full-screen dialog, driven by D-pad keys, in which the user picks a day plus an hour and
 * minute inside a window of available time given in epoch milliseconds. It then passes the choice
 * to a DatePickerDialog date listener and a TimePickerDialog time listener. The static starter
 * stores the range and button label and shows the dialog; showing runs onCreate, which fills the
 * pickers from the range and the current time. Each picker change re-checks whether the chosen
 * moment lies strictly inside the range, which enables or disables the confirm button, and can
 * narrow the ranges of the other pickers. D-pad keys move a focus index across the styled pickers
 * in the order they were styled, with one position past the last meaning the confirm button, and
 * step the focused picker's value.
 */
package com.pelleza.hims.tv.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.BaseDialog;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.alvetor.LP;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CatchupTimePickerDialog extends  BaseDialog {

    /**
     * Single date picker used while useOnePickerForDate is set; its values are indexes into
     * dayPickerTimeArray, shown through day-and-month labels.
     */
    NumberPicker dayPicker;

    /**
     * Separate year, month and day-of-month pickers for the other mode; their values are plain
     * calendar numbers, with months counted from 0 as Calendar.MONTH counts them.
     */
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayOfMonthPicker;


    NumberPicker hourPicker;
    NumberPicker minutePicker;


    /**
     * Focus order for D-pad navigation; set_numberpicker_text_colour appends to it, so the order
     * of the styling calls in onCreate is the left-to-right order.
     */
    ArrayList<NumberPicker> pickers = new ArrayList<>();

    Context context;

    TextView currentDateTextView;

    /**
     * Read by onCreate to choose which date pickers are visible and by every update method, so it
     * has to be settled before the dialog is shown.
     */
    boolean useOnePickerForDate = true;
    /**
     * Window bounds in epoch milliseconds; they stay 0 until setBeginAndEndDate runs, and onCreate
     * reads them, so that call has to come before show.
     */
    long beginAvailableDate = 0;
    long endAvailableDate = 0;

    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Epoch milliseconds that seed the hour and minute pickers and the current-time label.
     */
    long currentTime;
    boolean is24hView;

    Button confirmButton;
    /**
     * Timestamp for each dayPicker index; index 0 is beginAvailableDate and each next entry is
     * exactly one day later.
     */
    Long[] dayPickerTimeArray;

    String buttonText;

    /**
     * Only the YEAR field of these is compared, in updateAvailableValuesInPickers.
     */
    Calendar calendarBegin;
    Calendar calendarEnd;

    /**
     * Index into pickers of the focused control; a value equal to pickers.size() means the confirm
     * button is focused.
     */
    int currentNumPicker = 0;

    /**
     * 86,400,000 fits in an int; it is multiplied by longs or added to longs, so the sums do not
     * overflow.
     */
    static final int milisecInDay = 1000*60*60*24;
    /**
     * Only stores its arguments; the views are created later, when show triggers onCreate.
     */
    public CatchupTimePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, TimePickerDialog.OnTimeSetListener onTimeSetListener, long currentTime, boolean is24hView, boolean needDate) {
        super(context);
        this.onDateSetListener = onDateSetListener;
        this.onTimeSetListener = onTimeSetListener;
        this.currentTime = currentTime;
        this.is24hView = is24hView;
        this.context = context;

    }

    /**
     * Builds and shows the dialog so it fills the screen in immersive mode and can take key focus;
     * begin and end are epoch milliseconds bounding the selectable moment.
     */
    public static void startDialogDayTime(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, TimePickerDialog.OnTimeSetListener onTimeSetListener, long currentTime, boolean is24hView, String buttonText, long beginAvailableDate, long endAvailableDate) {

        CatchupTimePickerDialog dialog = new CatchupTimePickerDialog(context, onDateSetListener, onTimeSetListener, currentTime, is24hView, true);
        // Has to come before show, because show runs onCreate, which builds the day list from
        // these bounds.
        dialog.setBeginAndEndDate(beginAvailableDate, endAvailableDate);
        dialog.setButtonText(buttonText);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // The window attributes are copied and resized here but applied only after show, so the
        // full-screen size replaces whatever the dialog window set up while it was shown.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();

        // Hides the status and navigation bars; the sticky immersive flag lets them reappear
        // briefly on a swipe and hide again.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        // A window that is not focusable receives no key events, and onKeyDown and onKeyUp depend
        // on them.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setAttributes(params);

    }




    /**
     * Sets the month picker's range from the first to the last listed month index, and shows a
     * localised month name for each listed index.
     */
    private void fillMonthByPossibleValues(NumberPicker monthPicker,   List<Integer> monthsIsPossibleValue) {

        // With nothing allowed, the picker collapses to the single value 0 with no names, and the
        // old names are left cleared.
        if (monthsIsPossibleValue.isEmpty()) {
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(0);
            return;
        }
        String[] displayedValues = new String[monthsIsPossibleValue.size()];


        // Only MONTH is changed on a calendar holding the current moment, so each name comes from
        // the formatter applied to that month.
        Calendar calendar = Calendar.getInstance();
        for (int i=0; i<monthsIsPossibleValue.size(); i++) {
            calendar.set(Calendar.MONTH,  monthsIsPossibleValue.get(i));

            displayedValues[i] = LP.dfMonthName().format(calendar.getTime());

        }

        // The old names are dropped first, so the picker never indexes them with the new range.
        monthPicker.setDisplayedValues(null);
        // For the full list 0..11 the range becomes 0..11 with twelve names; for [3, 4] it becomes
        // 3..4, showing the names of the fourth and fifth months.
        monthPicker.setMinValue( monthsIsPossibleValue.get(0) );
        monthPicker.setMaxValue( monthsIsPossibleValue.get(monthsIsPossibleValue.size()-1) );

        monthPicker.setDisplayedValues(displayedValues);



    }




    /**
     * Keeps the bounds both as milliseconds and as calendars; the calendars serve only the year
     * check in updateAvailableValuesInPickers.
     */
    private void setBeginAndEndDate(long beginAvailableDate, long endAvailableDate) {
        this.beginAvailableDate = beginAvailableDate;
        this.endAvailableDate = endAvailableDate;

        calendarBegin = Calendar.getInstance();
        calendarBegin.setTimeInMillis(beginAvailableDate);
        calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(endAvailableDate);
    }

    private void setButtonText(String buttonText)    {
        this.buttonText = buttonText;
    }

    /**
     * Builds the picker UI from the stored range and current time, wires the listeners and focus,
     * and then runs the first button and range checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.catchup_time_picker_dialog);

        currentDateTextView = (TextView) findViewById(R.id.currentDateTextView);
        dayPicker = (NumberPicker) findViewById(R.id.dayPicker);


        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        monthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        dayOfMonthPicker = (NumberPicker) findViewById(R.id.dayOfMonthPicker);



        hourPicker = (NumberPicker) findViewById(R.id.hourPicker);
        minutePicker = (NumberPicker) findViewById(R.id.minutePicker);


        // Only one date layout is visible, either the single day list or the year, month and day
        // trio.
        if (useOnePickerForDate) {
            dayPicker.setVisibility(View.VISIBLE);
            yearPicker.setVisibility(View.GONE);
            monthPicker.setVisibility(View.GONE);
            dayOfMonthPicker.setVisibility(View.GONE);
        }
        else {
            dayPicker.setVisibility(View.GONE);
            yearPicker.setVisibility(View.VISIBLE);
            monthPicker.setVisibility(View.VISIBLE);
            dayOfMonthPicker.setVisibility(View.VISIBLE);
        }



        // Each listener first re-checks the confirm button and then narrows the other pickers, so
        // the button reflects the values the user just chose.
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateAvailableOkButton();
                updateAvailableValuesInPickers();

            }
        });

        // A new year or month changes how many days the month has, so the day range is reset
        // before the checks run.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateDayOfMonthPickerByYearAndMonth(yearPicker.getValue(), monthPicker.getValue());

                updateAvailableOkButton();
                updateAvailableValuesInPickers();

            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateDayOfMonthPickerByYearAndMonth(yearPicker.getValue(), monthPicker.getValue());

                updateAvailableOkButton();
                updateAvailableValuesInPickers();

            }
        });

        dayOfMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateAvailableOkButton();
                updateAvailableValuesInPickers();

            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateAvailableOkButton();

                updateAvailableValuesInPickers();

            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                updateAvailableOkButton();
                updateAvailableValuesInPickers();

            }
        });

        // The time pickers use 24-hour values no matter what is24hView holds.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        // These year bounds are replaced on the next line by the years of the begin and end
        // bounds.
        yearPicker.setMinValue(2017);
        yearPicker.setMaxValue(2020);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        updateAvailableDatesByLimits();


        // Starts with all twelve month names; updateAvailableValuesInPickers may narrow them
        // later.
        Integer[] possibleValues = new Integer[]{0,1,2,3,4,5,6,7,8,9,10,11};
        this.fillMonthByPossibleValues(monthPicker, Arrays.asList(possibleValues));





        if (useOnePickerForDate) {

            // With no day to offer, the confirm button and the time pickers stay disabled. Returning
            // here also skips the time pickers' values, the confirm button wiring and the first
            // focus update below.
            if (endAvailableDate < beginAvailableDate) {
                confirmButton = (Button) findViewById(R.id.confirmOrderButton);
                confirmButton.setEnabled(false);
                setEnablePicker(hourPicker, false);
                setEnablePicker(minutePicker, false);
                return;
            }


            // one entry per day from the begin to the end of the available range
            ArrayList<Long> values = new ArrayList<>();
            // Example: with begin at B and end at B plus 2.5 days, the entries are B, B+1 day and
            // B+2 days, so the picker runs 0..2, and each entry keeps B's time of day.
            long currentTimeValue = beginAvailableDate;
            while (currentTimeValue <= endAvailableDate) {
                values.add(currentTimeValue);
                currentTimeValue += milisecInDay;

            }
            dayPickerTimeArray = new Long[values.size()];
            String[] valuesStr = new String[values.size()];


            values.toArray(dayPickerTimeArray);

            for (int i=0; i<dayPickerTimeArray.length; i++) {
                valuesStr[i] = LP.dfDayMonth().format(dayPickerTimeArray[i]);
            }

            dayPicker.setDisplayedValues(valuesStr);
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(valuesStr.length-1);

            // Starts on the last entry, the day nearest the end of the window.
            dayPicker.setValue(valuesStr.length-1);


            // Styling also appends the picker to pickers, making it the first focus stop.
            set_numberpicker_text_colour(dayPicker);

            setDividerColor(dayPicker, ContextCompat.getColor(context, R.color.colorTextCaption));


        }
        else {

            // In this mode year, month and day of month become the first three focus stops, in
            // that order.
            set_numberpicker_text_colour(yearPicker);
            setDividerColor(yearPicker, ContextCompat.getColor(context, R.color.colorTextCaption));


            set_numberpicker_text_colour(monthPicker);
            setDividerColor(monthPicker, ContextCompat.getColor(context, R.color.colorTextCaption));

            set_numberpicker_text_colour(dayOfMonthPicker);
            setDividerColor(dayOfMonthPicker, ContextCompat.getColor(context, R.color.colorTextCaption));
        }


        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTime);


        // Gives the day picker the correct length for the current month before its value is set
        // from the current date.
        updateDayOfMonthPickerByYearAndMonth(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH));


        if (!useOnePickerForDate) {
            yearPicker.setValue(currentCalendar.get(Calendar.YEAR));
            monthPicker.setValue(currentCalendar.get(Calendar.MONTH));
            dayOfMonthPicker.setValue(currentCalendar.get(Calendar.DAY_OF_MONTH));
        }


        // Hour and minute start at the current time even when it lies outside the window;
        // updateAvailableOkButton then decides whether confirming is allowed.
        hourPicker.setValue(currentCalendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(currentCalendar.get(Calendar.MINUTE));

        // The label joins a translated caption with the current time, formatted through LP.dfTime.
        currentDateTextView.setText(LP.tr("current_day", R.string.current_day) + " " + LP.dfTime().format(currentCalendar.getTime()));


        // Appends hour and then minute to pickers after the date pickers, so the confirm button
        // sits one step right of the minute picker.
        set_timepicker_text_colour();

        confirmButton = (Button) findViewById(R.id.confirmOrderButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onConfirmButtonPress();

            }
        });

        if (buttonText != null) {
            confirmButton.setText(buttonText);
        }


        // The button has to be assigned first, because updatePickers and updateAvailableOkButton
        // both use it; with currentNumPicker at 0 the first picker gets the highlight.
        updatePickers();
        updateAvailableOkButton();

        updateAvailableValuesInPickers();


    }

    // Limits the month, day, hour and minute pickers to values inside the available range
    void updateAvailableValuesInPickers() {

        // The whole narrowing step depends on this configuration switch; when it is off, every
        // picker keeps its full range and stays enabled.
        if (!AppDecisionConfig.useHideShowMechanicForAvailableCatchupTimeSelectiong) {
            return;
        }

        // Seconds and milliseconds come from the current moment, so candidate times built from
        // this calendar are not on whole minutes.
        Calendar selectedCalendar = Calendar.getInstance();
        if (useOnePickerForDate) {
            long dateValue = dayPickerTimeArray[dayPicker.getValue()];

            Calendar temp = Calendar.getInstance();
            temp.setTime(new Date(dateValue));

            selectedCalendar.set(Calendar.YEAR, temp.get(Calendar.YEAR));
            selectedCalendar.set(Calendar.MONTH, temp.get(Calendar.MONTH));
            selectedCalendar.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));

        }
        else {
            selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
            selectedCalendar.set(Calendar.MONTH, monthPicker.getValue());
            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonthPicker.getValue());
        }


        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        selectedCalendar.set(Calendar.MINUTE, minutePicker.getValue());

        // A selected year outside the begin and end years disables every picker except the date
        // picker itself.
        if (selectedCalendar.get(Calendar.YEAR) < calendarBegin.get(Calendar.YEAR) || selectedCalendar.get(Calendar.YEAR) > calendarEnd.get(Calendar.YEAR)) {

            setEnablePicker(monthPicker, false);
            setEnablePicker(dayOfMonthPicker, false);

            setEnablePicker(hourPicker, false);
            setEnablePicker(minutePicker, false);

        }
        else {

            setEnablePicker(monthPicker, true);
            setEnablePicker(dayOfMonthPicker, true);

            setEnablePicker(hourPicker, true);
            setEnablePicker(minutePicker, true);


            // Month candidates keep the selected day and time and change only the month, and each
            // is compared with bounds built from the begin and end months.
            Calendar possibleCalendarMonth = Calendar.getInstance();
            possibleCalendarMonth.setTimeInMillis(selectedCalendar.getTimeInMillis());

            Calendar possibleBeginCalendarMonth = Calendar.getInstance();
            possibleBeginCalendarMonth.setTimeInMillis(beginAvailableDate);
            int yearBegin = possibleBeginCalendarMonth.get(Calendar.YEAR);
            int monthBegin = possibleBeginCalendarMonth.get(Calendar.MONTH);
            // Day 0 rolls back, under Calendar's lenient handling, to the last day of the previous
            // month, so the lower bound falls just before the begin month starts.
            possibleBeginCalendarMonth.set(yearBegin, monthBegin, 0, 0, 0, 0);

            Calendar possibleEndCalendarMonth = Calendar.getInstance();
            possibleEndCalendarMonth.setTimeInMillis(endAvailableDate);
            int yearEnd = possibleEndCalendarMonth.get(Calendar.YEAR);
            int monthEnd = possibleEndCalendarMonth.get(Calendar.MONTH);
            possibleEndCalendarMonth.set(yearEnd, monthEnd, 0, 0, 0, 0);


            ArrayList<Integer> monthArrayPossible = new ArrayList<>();
            // Index 12 rolls over to January of the next year; if it passes the test it is still
            // added as 12.
            for (int i = 0; i<=12; i++) {
                possibleCalendarMonth.set(Calendar.MONTH, i);

                long possibleMonth = possibleCalendarMonth.getTimeInMillis();


                long calendarDaysInMonth = new GregorianCalendar(selectedCalendar.get(Calendar.YEAR), i, 0).getActualMaximum(Calendar.DAY_OF_MONTH);

                if ( possibleMonth>=possibleBeginCalendarMonth.getTimeInMillis() && possibleMonth<(possibleEndCalendarMonth.getTimeInMillis()+calendarDaysInMonth*milisecInDay)) {
                    monthArrayPossible.add(i);
                }

            }

            // The month list is rebuilt even in single-picker mode, where the month picker is
            // hidden.
            this.fillMonthByPossibleValues(monthPicker, monthArrayPossible);


            Calendar possibleDayCalendarMonth = Calendar.getInstance();
            possibleDayCalendarMonth.setTimeInMillis(selectedCalendar.getTimeInMillis());

            Calendar possibleDayBeginCalendarMonth = Calendar.getInstance();
            possibleDayBeginCalendarMonth.setTimeInMillis(beginAvailableDate);
            yearBegin = possibleDayBeginCalendarMonth.get(Calendar.YEAR);
            monthBegin = possibleDayBeginCalendarMonth.get(Calendar.MONTH);
            int dayOfMonthBegin = possibleDayBeginCalendarMonth.get(Calendar.DAY_OF_MONTH);
            // The day bounds are the begin and end dates at midnight, with the original
            // milliseconds kept.
            possibleDayBeginCalendarMonth.set(yearBegin, monthBegin, dayOfMonthBegin, 0, 0, 0);

            Calendar possibleDayEndCalendarMonth = Calendar.getInstance();
            possibleDayEndCalendarMonth.setTimeInMillis(endAvailableDate);
            yearEnd = possibleDayEndCalendarMonth.get(Calendar.YEAR);
            monthEnd = possibleDayEndCalendarMonth.get(Calendar.MONTH);
            int dayOfMonthEnd = possibleDayEndCalendarMonth.get(Calendar.DAY_OF_MONTH);
            possibleDayEndCalendarMonth.set(yearEnd, monthEnd, dayOfMonthEnd, 0, 0, 0);

            int calendarDaysInMonth = new GregorianCalendar(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), 0).getActualMaximum(Calendar.DAY_OF_MONTH);

            ArrayList<Integer> possibleDays = new ArrayList<>();
            for (int i = 1; i<=calendarDaysInMonth; i++) {
                possibleDayCalendarMonth.set(Calendar.DAY_OF_MONTH, i);

                long possibleDate = possibleDayCalendarMonth.getTimeInMillis();
                // A day is kept if it falls on or after the begin date's midnight and before the
                // midnight that follows the end date, so both end dates count.
                if (possibleDate>=possibleDayBeginCalendarMonth.getTimeInMillis() && possibleDate<(possibleDayEndCalendarMonth.getTimeInMillis()+milisecInDay)) {
                    possibleDays.add(i);
                }

            }

            // With no allowed day, the picker shrinks to value 0 and is greyed out.
            if (possibleDays.isEmpty()) {
                dayOfMonthPicker.setMinValue(0);
                dayOfMonthPicker.setMaxValue(0);
                setEnablePicker(dayOfMonthPicker, false);
            }
            else {
                setEnablePicker(dayOfMonthPicker, true);
                dayOfMonthPicker.setMinValue(possibleDays.get(0));
                dayOfMonthPicker.setMaxValue(possibleDays.get(possibleDays.size()-1));
            }

            Calendar possibleHoursCalendarMonth = Calendar.getInstance();
            possibleHoursCalendarMonth.setTimeInMillis(selectedCalendar.getTimeInMillis());

            Calendar possibleHourBeginCalendarMonth = Calendar.getInstance();
            possibleHourBeginCalendarMonth.setTimeInMillis(beginAvailableDate);
            yearBegin = possibleHourBeginCalendarMonth.get(Calendar.YEAR);
            monthBegin = possibleHourBeginCalendarMonth.get(Calendar.MONTH);
            dayOfMonthBegin = possibleHourBeginCalendarMonth.get(Calendar.DAY_OF_MONTH);
            int hourBegin = possibleHourBeginCalendarMonth.get(Calendar.HOUR_OF_DAY);
            // The hour bounds are the begin and end moments cut down to the whole hour.
            possibleHourBeginCalendarMonth.set(yearBegin, monthBegin, dayOfMonthBegin, hourBegin, 0, 0);

            Calendar possibleHourEndCalendarMonth = Calendar.getInstance();
            possibleHourEndCalendarMonth.setTimeInMillis(endAvailableDate);
            yearEnd = possibleHourEndCalendarMonth.get(Calendar.YEAR);
            monthEnd = possibleHourEndCalendarMonth.get(Calendar.MONTH);
            dayOfMonthEnd = possibleHourEndCalendarMonth.get(Calendar.DAY_OF_MONTH);
            int hourEnd = possibleHourEndCalendarMonth.get(Calendar.HOUR_OF_DAY);
            possibleHourEndCalendarMonth.set(yearEnd, monthEnd, dayOfMonthEnd, hourEnd, 0, 0);

            ArrayList<Integer> possibleHours = new ArrayList<>();
            for (int i = 0; i<24; i++) {

                possibleHoursCalendarMonth.set(Calendar.HOUR_OF_DAY, i);
                long possibleDate = possibleHoursCalendarMonth.getTimeInMillis();

                // Example: with begin at 10:40, end at 14:20 on one day and a selected minute of
                // 30, hour 10 gives 10:30 >= 10:00 and hour 14 gives 14:30 < 15:00, but hour 15
                // fails, so the range is 10..14.
                if (possibleDate>=possibleHourBeginCalendarMonth.getTimeInMillis() && possibleDate<(possibleHourEndCalendarMonth.getTimeInMillis()+milisecInDay/24)) {
                    possibleHours.add(i);
                }

            }

            if (possibleHours.isEmpty()) {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(0);

                setEnablePicker(hourPicker, false);
            }
            else {
                setEnablePicker(hourPicker, true);
                hourPicker.setMinValue(possibleHours.get(0));
                hourPicker.setMaxValue(possibleHours.get(possibleHours.size()-1));
            }




            Calendar possibleMinuteCalendarMonth = Calendar.getInstance();
            possibleMinuteCalendarMonth.setTimeInMillis(selectedCalendar.getTimeInMillis());

            Calendar possibleMinuteBeginCalendarMonth = Calendar.getInstance();
            possibleMinuteBeginCalendarMonth.setTimeInMillis(beginAvailableDate);
            yearBegin = possibleMinuteBeginCalendarMonth.get(Calendar.YEAR);
            monthBegin = possibleMinuteBeginCalendarMonth.get(Calendar.MONTH);
            dayOfMonthBegin = possibleMinuteBeginCalendarMonth.get(Calendar.DAY_OF_MONTH);
            hourBegin = possibleMinuteBeginCalendarMonth.get(Calendar.HOUR_OF_DAY);
            int minBegin = possibleMinuteBeginCalendarMonth.get(Calendar.MINUTE);
            // The minute bounds are the begin and end moments cut down to the whole minute.
            possibleMinuteBeginCalendarMonth.set(yearBegin, monthBegin, dayOfMonthBegin, hourBegin, minBegin, 0);

            Calendar possibleMinuteEndCalendarMonth = Calendar.getInstance();
            possibleMinuteEndCalendarMonth.setTimeInMillis(endAvailableDate);
            yearEnd = possibleMinuteEndCalendarMonth.get(Calendar.YEAR);
            monthEnd = possibleMinuteEndCalendarMonth.get(Calendar.MONTH);
            dayOfMonthEnd = possibleMinuteEndCalendarMonth.get(Calendar.DAY_OF_MONTH);
            hourEnd = possibleMinuteEndCalendarMonth.get(Calendar.HOUR_OF_DAY);
            int minEnd = possibleMinuteEndCalendarMonth.get(Calendar.MINUTE);
            possibleMinuteEndCalendarMonth.set(yearEnd, monthEnd, dayOfMonthEnd, hourEnd, minEnd, 0);

            ArrayList<Integer> possibleMinutes = new ArrayList<>();
            for (int i = 0; i<60; i++) {
                possibleMinuteCalendarMonth.set(Calendar.MINUTE, i);
                long possibleDate = possibleMinuteCalendarMonth.getTimeInMillis();

                // The upper bound is exclusive, and candidates carry the current seconds, so with
                // the end at 14:20 and hour 14 chosen, the last minute offered is 19.
                if (possibleDate>=possibleMinuteBeginCalendarMonth.getTimeInMillis() && possibleDate<(possibleMinuteEndCalendarMonth.getTimeInMillis())) {
                    possibleMinutes.add(i);
                }

            }

            if (possibleMinutes.isEmpty()) {
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(0);
                setEnablePicker(minutePicker, false);
            }
            else {
                setEnablePicker(minutePicker, true);
                minutePicker.setMinValue(possibleMinutes.get(0));
                minutePicker.setMaxValue(possibleMinutes.get(possibleMinutes.size()-1));
            }



        }

    }

    /**
     * A disabled picker is drawn at half opacity, and changeValueByOne ignores it during D-pad
     * stepping.
     */
    void setEnablePicker(NumberPicker picker, boolean enable) {
        picker.setEnabled(enable);
        if (enable) {
            picker.setAlpha(1.0f);
        }
        else {
            picker.setAlpha(0.5f);
        }
    }

    /**
     * Builds the selected moment from the visible pickers and enables the confirm button only when
     * it lies inside the window.
     */
    void updateAvailableOkButton() {


        Calendar selectedCalendar = Calendar.getInstance();
        if (useOnePickerForDate) {
            long dateValue = dayPickerTimeArray[dayPicker.getValue()];
            Calendar temp = Calendar.getInstance();
            temp.setTime(new Date(dateValue));
            selectedCalendar.set(Calendar.YEAR, temp.get(Calendar.YEAR));
            selectedCalendar.set(Calendar.MONTH, temp.get(Calendar.MONTH));
            selectedCalendar.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));

        }
        else {
            selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
            selectedCalendar.set(Calendar.MONTH, monthPicker.getValue());
            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonthPicker.getValue());
        }


        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        selectedCalendar.set(Calendar.MINUTE, minutePicker.getValue());

        // Both bounds are strict, and seconds and milliseconds come from the current moment, so a
        // choice equal to a bound's minute can still pass or fail.
        if ( (endAvailableDate) > selectedCalendar.getTimeInMillis() && beginAvailableDate < selectedCalendar.getTimeInMillis()) {
            confirmButton.setEnabled(true);
        }
        else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Counts from day 1 of the given month; for example, year 2020 and month 1 give the range
     * 1..29.
     */
    private void updateDayOfMonthPickerByYearAndMonth(int year, int month) {
        int calendarDaysInMonth = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        dayOfMonthPicker.setMinValue(1);
        dayOfMonthPicker.setMaxValue(calendarDaysInMonth);
    }


    /**
     * Limits the year picker to the years of the begin and end bounds and opens the month picker
     * to all twelve months.
     */
    private void updateAvailableDatesByLimits() {
        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(new Date(beginAvailableDate));

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date(endAvailableDate));

        int beginYear = beginDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);

        yearPicker.setMinValue(beginYear);
        yearPicker.setMaxValue(endYear);

        int beginMonth = 0;
        int endMonth = 11;

        monthPicker.setMinValue(beginMonth);
        monthPicker.setMaxValue(endMonth);
    }





    /**
     * Styles the hour and then the minute picker, which also appends them in that order to the
     * focus list.
     */
    private void set_timepicker_text_colour() {
        set_numberpicker_text_colour(hourPicker);
        set_numberpicker_text_colour(minutePicker);


        setDividerColor(hourPicker, ContextCompat.getColor(context, R.color.colorTextCaption));
        setDividerColor(minutePicker, ContextCompat.getColor(context, R.color.colorTextCaption));

    }

    /**
     * Looks up NumberPicker's internal selection-divider field by name through reflection and
     * replaces it with a flat colour; if no field has that name, nothing changes.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Recolours the wheel paint and the text field of a picker, gives it the frame background and
     * registers it for D-pad focus, so it must be called once per picker.
     */
    private void set_numberpicker_text_colour(NumberPicker number_picker){
        final int count = number_picker.getChildCount();
        final int color = context.getResources().getColor(R.color.colorTextCaption);

        number_picker.setBackgroundResource(R.drawable.date_picker_custom_frame);

        // Every call appends, so styling a picker twice would add a second focus stop for it.
        pickers.add(number_picker);
        for(int i = 0; i < count; i++){
            View child = number_picker.getChildAt(i);
            try{
                // The wheel paint is recoloured before the child is cast, so a child that is not
                // an EditText still gets the paint set and then logs the ClassCastException.
                Field selectorWheelPaintField = number_picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(number_picker)).setColor(color);
                ((EditText)child).setTextColor(color);
                number_picker.invalidate();
            }
            catch(Throwable e){
                Log.w("setNumberPickerTextColor", e);
            }
        }
    }


    /**
     * Clears every highlight and then marks either the picker at currentNumPicker or, past the
     * last picker, the confirm button; currentNumPicker must lie within 0..pickers.size().
     */
    void updatePickers() {
        confirmButton.setSelected(false);
        for (NumberPicker picker: pickers) {
            picker.setSelected(false);
        }
        if (currentNumPicker == pickers.size()) {
            confirmButton.setSelected(true);
        }
        else {
            pickers.get(currentNumPicker).setSelected(true);
        }
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // onKeyDown consumes the center key's down event, so the confirm action runs here on key
        // up. The key is consumed even when the button is disabled.
        if (currentNumPicker == pickers.size() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (confirmButton.isEnabled()) {
                onConfirmButtonPress();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Passes the date and then the time to the listeners, both with a null view; months follow
     * Calendar's 0-based numbering.
     */
    private void onConfirmButtonPress() {
        // Dismisses first, so the listeners run after the dialog has started closing.
        dismiss();

        // The date listener is called only when a time listener was given.
        if (onTimeSetListener != null) {

            if (useOnePickerForDate) {
                long dateValue = dayPickerTimeArray[dayPicker.getValue()];
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(new Date(dateValue));
                // Date parts come from the timestamp stored for the chosen day, read in the
                // device's default time zone.
                onDateSetListener.onDateSet(null,  selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

            }
            else {
                onDateSetListener.onDateSet(null,  yearPicker.getValue(), monthPicker.getValue(), dayOfMonthPicker.getValue());
            }


            onTimeSetListener.onTimeSet(null, hourPicker.getValue(), minutePicker.getValue());

        }

    }



    /**
     * Left and right move focus between the pickers and the confirm button, up and down step the
     * focused picker, and center is consumed so that onKeyUp can confirm.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // At the first stop the key is not consumed and goes on to the default handling.
            if (currentNumPicker >= 1) {
                currentNumPicker--;
                updatePickers();
                return true;
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The upper limit is pickers.size(), the confirm button; at that point right goes on
            // to the default handling.
            if (currentNumPicker < pickers.size()) {
                currentNumPicker++;
                updatePickers();
                return true;
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down steps the value forward and up steps it back; both keys are consumed even when
            // the confirm button has focus.
            if (currentNumPicker < pickers.size() ) {
                changeValueByOne(pickers.get(currentNumPicker), true);
            }


            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (currentNumPicker < pickers.size() ) {
                changeValueByOne(pickers.get(currentNumPicker), false);
            }

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Consumed here so the confirm action runs only once, on key up.
            return true;
        }


        return super.onKeyDown(keyCode, event);



    }

    /**
     * Steps a picker by one through NumberPicker's hidden changeValueByOne method, the same step
     * its own arrow handling uses; disabled pickers are skipped.
     */
    private void changeValueByOne(NumberPicker picker, boolean increment) {
        if (!picker.isEnabled()) {
            return;
        }
        try {
            // The method is looked up on the runtime class, so in a subclass the lookup fails and
            // the error is only printed.
            Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(picker, increment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
