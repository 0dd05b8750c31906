/*
 * A full-screen dialog for a TV remote lets the user pick an hour and minute, and optionally a day
 * from today to five days ahead, on NumberPicker wheels driven by the D-pad. The static start
 * methods build the dialog, show it, hide the system bars and stretch the window over the whole
 * screen. onCreate sets up the wheels and registers each styled wheel in the pickers list. That
 * list and currentNumPicker are the shared focus state: LEFT and RIGHT move the index across the
 * wheels and then onto the confirm button at index pickers.size(). UP and DOWN step the focused
 * wheel through a private NumberPicker method, and confirming reports the day and then the time to
 * the listeners.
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
import com.pelleza.hims.tv.R;
import com.alvetor.LP;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomTimePickerDialog extends BaseDialog {




    /**
     * Full form used by startDialogDayTime; showDay decides whether onCreate builds the day wheel
     * and whether confirming also reports a date.
     */
    public CustomTimePickerDialog( Context context,
                            DatePickerDialog.OnDateSetListener onDateSetListener,
                            TimePickerDialog.OnTimeSetListener onTimeSetListener,
                            int hourOfDay,
                            int minute,
                            int year, int month, int day,
                            boolean is24hView,
                            boolean showDay){
        super(context);
        this.onDateSetListener = onDateSetListener;
        this.onTimeSetListener = onTimeSetListener;
        this.hour = hourOfDay;
        this.minute = minute;
        this.year = year;
        this.month = month;
        this.day = day;
        this.is24hView = is24hView;
        this.showDay = showDay;
        this.context = context;
    }

    /**
     * Time-only form: onDateSetListener stays null and year, month and day stay 0, and
     * startDialogTime pairs it with showDay false.
     */
    public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, boolean showDay) {
        super(context);
        this.onTimeSetListener = listener;
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24hView = is24HourView;
        this.showDay = showDay;
        this.context = context;
    }

    DatePickerDialog.OnDateSetListener onDateSetListener;
    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    /**
     * Starting positions for the hour and minute wheels, whose ranges are set to 0–23 and 0–59 in
     * onCreate.
     */
    int hour, minute;
    int year, month, day;
    NumberPicker dayPicker;
    NumberPicker hourPicker;
    NumberPicker minutePicker;
    TextView currentDateTextView;
    Button confirmButton;

    /**
     * Optional confirm-button label; null keeps the label from the layout. It must be set before
     * show, because onCreate reads it.
     */
    String buttonText;
    boolean is24hView;
    /**
     * Wheels in D-pad order, filled by set_numberpicker_text_colour: day, hour, minute when
     * showDay is set, otherwise hour, minute.
     */
    ArrayList<NumberPicker> pickers = new ArrayList<>();
    /**
     * Index of the focused control: 0 to pickers.size()-1 is a wheel, and pickers.size() is the
     * confirm button.
     */
    int currentNumPicker = 0;
    boolean showDay;
    Context context;

    /**
     * 24·60·60·1000 = 86,400,000 ms. The largest product used, 5 days, is 432,000,000, which still
     * fits in an int.
     */
    static final int  milisecInDay = 24*60*60*1000;

    public static void startDialogDayTime(Context context,
                                          DatePickerDialog.OnDateSetListener onDateSetListener,
                                          TimePickerDialog.OnTimeSetListener onTimeSetListener,
                                          int hourOfDay,
                                          int minute,
                                          int year, int month, int day,
                                          boolean is24hView
                                          ){
        // Delegates with a null label so the confirm button keeps its layout text.
        startDialogDayTime(
                context,
                onDateSetListener,
                onTimeSetListener,
                hourOfDay,
                minute,
                year, month, day,
                is24hView,
                null);
    }

    public static void startDialogDayTime(Context context,
                                          DatePickerDialog.OnDateSetListener onDateSetListener,
                                          TimePickerDialog.OnTimeSetListener onTimeSetListener,
                                          int hourOfDay,
                                          int minute,
                                          int year, int month, int day,
                                          boolean is24hView,
                                          String buttonText
    ){

        // showDay true means the day wheel is built and confirming also calls onDateSetListener.
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(context, onDateSetListener, onTimeSetListener, hourOfDay, minute, year, month, day, is24hView, true);
        // Set before show, because onCreate runs on the first show and applies the label there.
        dialog.setButtonText(buttonText);
        // A transparent window background means no default dialog background shows around the
        // layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Copies the current attributes and widens them to MATCH_PARENT; they are applied only
        // after show.
        WindowManager.LayoutParams newWindowLayoutParams = new WindowManager.LayoutParams();
        newWindowLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        newWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        newWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        dialog.show();
        // Hides the status and navigation bars in sticky immersive mode, with a stable layout so
        // content keeps its place when the bars briefly reappear.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Makes the window focusable so D-pad key events can reach onKeyDown and onKeyUp.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Applying the widened attributes makes the dialog fill the screen.
        dialog.getWindow().setAttributes(newWindowLayoutParams);

    }


    private void setButtonText( String buttonText ){
        this.buttonText = buttonText;
    }

    /**
     * Time-only entry: there is no day wheel, so pickers holds just hour and minute and confirming
     * reports only the time.
     */
    public static void startDialogTime(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24hView){
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(context, onTimeSetListener, hourOfDay, minute, is24hView, false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams newWindowLayoutParams = new WindowManager.LayoutParams();
        newWindowLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        newWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        newWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        // Same show sequence as startDialogDayTime: show, hide the system bars, make the window
        // focusable, then go full screen.
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setAttributes(newWindowLayoutParams);

    }

    /**
     * Runs on the first show. The order of the styling calls below decides the order of the wheels
     * in pickers, and with it the left-to-right D-pad order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_time_picker_dialog);
        currentDateTextView = findViewById(R.id.currentDateTextView);

        dayPicker = findViewById(R.id.dayPicker);
        hourPicker = findViewById(R.id.hourPicker);
        minutePicker = findViewById(R.id.minutePicker);

        // The hour wheel spans 0–23.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        // Six positions, 0 to 5, one per day offset. The labels are today, tomorrow, then dates
        // for +2 to +5 days; for example, position 3 shows the date 3 × 86,400,000 ms from now.
        if(showDay) {
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(5);
            dayPicker.setDisplayedValues( new String[]{
                    LP.tr("today", R.string.today),
                    LP.tr("tomorrow", R.string.tomorrow),
                    LP.dfEpgDate().format(System.currentTimeMillis()+2*milisecInDay),
                    LP.dfEpgDate().format(System.currentTimeMillis()+3*milisecInDay),
                    LP.dfEpgDate().format(System.currentTimeMillis()+4*milisecInDay),
                    LP.dfEpgDate().format(System.currentTimeMillis()+5*milisecInDay)
            } );
            // Styling the day wheel first puts it at index 0 of pickers, left of the hour and
            // minute wheels.
            set_numberpicker_text_colour(dayPicker);
            setDividerColor(dayPicker, ContextCompat.getColor(context, R.color.colorTextCaption));
        } else {
            // The day wheel is GONE and never added to pickers, so D-pad navigation skips it.
            dayPicker.setVisibility(View.GONE);
        }

        // The hour and minute wheels start at the requested time; the caption shows the device's
        // current time.
        Calendar calendar=Calendar.getInstance();
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);


        String currentDateText = LP.tr("current_day", R.string.current_day)
                + " "
                + LP.dfTime().format(calendar.getTime());
        currentDateTextView.setText(currentDateText);

        // Adds hour and then minute to pickers, after the day wheel when it is present.
        set_timepicker_text_colour();

        confirmButton = findViewById(R.id.confirmOrderButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmButtonPress();
            }
        });
        // A null label keeps the layout's own button text.
        if( buttonText != null ){
            confirmButton.setText(buttonText);
        }

        // Highlights the first control, index 0: the day wheel when shown, otherwise the hour
        // wheel.
        updatePickers();
    }


    private void set_timepicker_text_colour() {
        set_numberpicker_text_colour(hourPicker);
        set_numberpicker_text_colour(minutePicker);
        // The divider and the text use the same caption colour.
        setDividerColor(hourPicker, ContextCompat.getColor(context, R.color.colorTextCaption));
        setDividerColor(minutePicker, ContextCompat.getColor(context, R.color.colorTextCaption));
    }

    // Replaces the private selection divider drawable of the picker via reflection
    private void setDividerColor(NumberPicker picker, int color) {

        // Scans NumberPicker's own declared fields by name. If none is named mSelectionDivider,
        // the picker is left unchanged.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // A solid ColorDrawable replaces the divider image, so the divider lines take
                    // the given colour.
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only one field can match, so the scan stops there.
                break;
            }
        }
    }

    /**
     * Besides colouring, this sets the frame background and appends the picker to pickers, so the
     * order of calls decides the navigation order.
     */
    private void set_numberpicker_text_colour(NumberPicker numberPicker) {
        // The child count is read once, before the loop.
        final int count = numberPicker.getChildCount();
        int color = context.getResources().getColor(R.color.colorTextCaption);
        numberPicker.setBackgroundResource(R.drawable.date_picker_custom_frame);
        pickers.add(numberPicker);
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            // The wheel paint colours the numbers drawn on the wheel, and the EditText child
            // colours the centred value. A child that isn't an EditText throws at the cast after
            // the paint has already been recoloured, and the Throwable is only logged.
            try{
                // Update the text color
                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                ((EditText)child).setTextColor(color);
                // Redraws so the new paint colour shows.
                numberPicker.invalidate();
            } catch(Throwable t) {
                Log.w("setNumberPickerTextColor", t);
            }
        }
    }


    /**
     * Clears every selected state, then marks exactly one control: the wheel at currentNumPicker,
     * or the confirm button when the index equals pickers.size(). With three wheels, index 3
     * selects the button.
     */
    void updatePickers(){
        confirmButton.setSelected(false);
        for( NumberPicker picker : pickers ) {
            picker.setSelected(false);
        }
        if( currentNumPicker == pickers.size() ){
            confirmButton.setSelected(true);
        } else {
            pickers.get(currentNumPicker).setSelected(true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // CENTER confirms only when the button is the focused control. On a wheel, the key-up goes
        // to the default handling, and onKeyDown has already consumed the key-down.
        if( currentNumPicker == pickers.size() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
            onConfirmButtonPress();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Dismisses first, then reports. Nothing is reported when onTimeSetListener is null.
     */
    private void onConfirmButtonPress(){
        dismiss();
        if(onTimeSetListener != null) {
            if( showDay ){
                // The date is now plus the day offset; for example, value 2 adds 172,800,000 ms,
                // which is two days ahead. Calendar.MONTH is 0-based, as DatePickerDialog
                // listeners expect.
                Calendar calendar = Calendar.getInstance();
                long newTime = calendar.getTime().getTime() +  dayPicker.getValue()*milisecInDay;
                calendar.setTime(new Date(newTime));
                // The date is reported before the time, with a null picker view.
                onDateSetListener.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
            // Hour 0–23 and minute 0–59 are read straight from the wheels.
            onTimeSetListener.onTimeSet(null, hourPicker.getValue(), minutePicker.getValue());
        }
    }

    /**
     * Maps the D-pad onto the controls. LEFT stops at index 0 and RIGHT stops at the confirm
     * button; at those ends the key falls through to the default handling. UP and DOWN are always
     * consumed, even on the button, where they do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ){
            if( currentNumPicker >= 1 ){
                --currentNumPicker;
                updatePickers();
                return true;
            }
        }
        if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
            if( currentNumPicker < pickers.size() ){
                ++currentNumPicker;
                updatePickers();
                return true;
            }
        }
        if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ){
            if( currentNumPicker < pickers.size() ) {
                // DOWN calls changeValueByOne with true, which moves to the next value. The
                // wheel's own wrap setting decides what happens past 23 or 59.
                changeValueByOne(pickers.get(currentNumPicker), true);
            }
            return true;
        }
        if( keyCode == KeyEvent.KEYCODE_DPAD_UP ){
            if( currentNumPicker < pickers.size() ) {
                changeValueByOne(pickers.get(currentNumPicker), false);
            }
            return true;
        }
        // CENTER key-down is swallowed so that only key-up acts on it.
        if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }




    // Calls the private NumberPicker.changeValueByOne via reflection
    private void changeValueByOne(NumberPicker picker, boolean increment){
        // The method is looked up on the picker's runtime class. Any failure, such as the method
        // not being found, is printed and the value stays as it was.
        try {
            Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(picker, increment);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

}
