/*
 * Drives the catch-up strip of a channel's EPG. Day buttons and a date/time picker choose which
 * day's programmes to request, and left/right buttons or media keys move a seek position, in
 * seconds, across the loaded programmes. init binds the views, and updateViewByChannel then sets
 * which controls work and the timeLineEnable flag that gates every seek path. updateByEgpArray
 * loads programmes and resets the seek to now. Each step or scroll tick clamps the position to the
 * programme span, redraws the elapsed bar and rearms a two-second timer, so the listener gets one
 * catch-up request after input stops.
 */
package com.pelleza.hims.tv.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.EpgDatesAdapter;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.epg.EPGChannel;
import com.pelleza.hims.tv.epg.EPGViewUtils;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.alvetor.LP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

public class MiniEgpInfoWidget
{
  /**
   * Set by init; the day-button and picker paths skip their callback when it is null.
   */
  MiniEgpInfoWidgetListener listener;

  public interface MiniEgpInfoWidgetListener
  {
    public void onChangeEgpRequestDay(long requestDate, boolean fromUiAction);
    public void pefrormRequestCatchup(long catchupSeekPositionSec);
  }

  LinearLayout programs_vertical_layout;
  NonFocusingScrollViewHorizontal programsVerticalScrollview;
  Button goLeftButton;
  Button goRigthButton;
  Button todayButton;
  Button yesterdayButton;
  Button minus3DayButton;
  Button minus4DayButton;
  Button minus5DayButton;
  Button minus6DayButton;
  Button minus7DayButton;
  Button  pickDateButton;
  Activity activity;

  /**
   * Enables the first recordDays day buttons, and the arrows and timeline only when the channel
   * has recordings. For example, recordDays = 3 enables today, yesterday and minus3Day and
   * disables the rest. init must have run, since the arrow and picker buttons are used without
   * null checks.
   */
  public void updateViewByChannel(ChannelInfo channelInfo)
  {
    Button[] buttons = new Button[] {
        todayButton,
        yesterdayButton,
        minus3DayButton,
        minus4DayButton,
        minus5DayButton,
        minus6DayButton,
        minus7DayButton,
    };


    for (int index = 0; index < buttons.length; index++)
    {
      if(buttons[index] != null)
      {
        // index runs from 0 (today) to 6, so a button is enabled when index < recordDays;
        // recordDays = 0 disables all seven.
        if( index <= channelInfo.recordDays - 1 )
            buttons[index].setEnabled( true );
          else
            buttons[index].setEnabled( false );
      }
    }


    // With no recorded days, the arrows and timeLineEnable go off, which makes the seek, scroll
    // and catch-up methods return early.
    if( channelInfo.recordDays == 0 )
    {
      goLeftButton.setEnabled( false );
      goRigthButton.setEnabled( false );
      timeLineEnable = false;
    }
    else
    {
	    goLeftButton.setEnabled( true );
	    goRigthButton.setEnabled( true );
	    timeLineEnable = true;
    }

    // The sixth and seventh day buttons are hidden whatever recordDays is, while the picker button
    // is always shown.
    minus6DayButton.setVisibility( View.GONE );
    minus7DayButton.setVisibility( View.GONE );

    pickDateButton.setVisibility( View.VISIBLE );
    if( channelInfo.recordDays >= 6 )
    {
        pickDateButton.setEnabled( true );
        // The earliest moment passed to the picker; for example, recordDays = 7 gives now minus 6
        // × 86,400,000 ms. The long literal keeps the product in long arithmetic.
        minAvailableDate = System.currentTimeMillis() - ( channelInfo.recordDays - 1L ) * milisecInDay;
    }
    else
    {
        pickDateButton.setEnabled( false );
        // With fewer than six days the picker is disabled and its lower bound is reset to 0.
        minAvailableDate = 0;
    }
  }


  public static final int NEXT_KEY_CODE = KeyEvent.KEYCODE_MEDIA_NEXT;
  public static final int PREV_KEY_CODE = KeyEvent.KEYCODE_MEDIA_PREVIOUS;

  boolean     timeLineEnable = false;

  long    minAvailableDate = 0;
  /**
   * 86,400,000 ms, which fits in int; products used below, such as 6 * milisecInDay = 518,400,000,
   * still fit.
   */
  final static int milisecInDay = 1000 * 3600 * 24;

  /**
   * Opens a date dialog and then a time dialog, starting from the requestDate of the item tagged
   * on the picker button, and passes minAvailableDate and the current time as the last two
   * arguments.
   */
  final View.OnClickListener pickDateClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Object tag = pickDateButton.getTag();
      if( !(tag instanceof EpgDatesAdapter.EpgDateItem ) )
          return;
      EpgDatesAdapter.EpgDateItem item = (EpgDatesAdapter.EpgDateItem) tag;

      // Shared by both dialog callbacks: the date callback fills in year, month and day, then the
      // time callback adds hour and minute, so the result combines both picks.
      final Calendar calendar = Calendar.getInstance();
      calendar.setTime( new Date( item.requestDate ) );

      CatchupTimePickerDialog.startDialogDayTime(
          activity,
          new DatePickerDialog.OnDateSetListener()
          {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
              calendar.set(Calendar.YEAR, year);
              calendar.set(Calendar.MONTH, month);
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }

          },
          new TimePickerDialog.OnTimeSetListener()
          {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
              calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
              calendar.set(Calendar.MINUTE, minute);
              // Zeroing seconds puts the request on a whole minute; only this callback forwards
              // the result, flagged as a UI action.
              calendar.set(Calendar.SECOND, 0);

              onSelectPickDateButton( calendar.getTimeInMillis(), true );
            }

          },
          calendar.getTimeInMillis(),
          true,
          null,
          minAvailableDate,
          System.currentTimeMillis()
      );
    }
  };


  long    catchupSeekPositionSec = 0;
  long    minimalTimeSec = 0;
  long    maxumumTimeSec = 0;

  /**
   * Converts milliseconds to seconds, nudges the value by one second through the clamp, then arms
   * the delayed catch-up; for example, 90,500 ms becomes 90 s, then 91 s if that is in range.
   * While the timeline is off, the value stays at 90 s and nothing is requested.
   */
  public void setCachupTime( long catchupTime )
  {
   ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
   activityChannelsCatalog.onUserUiAction();

    catchupSeekPositionSec = catchupTime / 1000;
    tryDeltaCatchupSeekPositionSec( 1 );
    onCatctupPress();
  }

  /**
   * Must run before the other methods, since it stores the listener and activity and looks up
   * every view used here. The activity must be an ActivityChannelsCatalog, because several methods
   * cast it.
   */
  public void init( View root, Activity _activity, MiniEgpInfoWidgetListener listener )
  {
    this.listener = listener;
    this.activity = _activity;
    programs_vertical_layout = (LinearLayout) root.findViewById(R.id.programs_vertical_layout);
    programsVerticalScrollview = (NonFocusingScrollViewHorizontal) root.findViewById(R.id.programsVerticalScrollview);
    goLeftButton = (Button) root.findViewById(R.id.goLeftButton);
    goRigthButton = (Button) root.findViewById(R.id.goRigthButton);
    goLeftButton.setOnKeyListener(new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
          // Only D-pad centre is handled; other keys return false so normal focus movement still
          // works.
          if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER )
          {
            if( event.getAction() == KeyEvent.ACTION_UP )
            {
              // A release while scrolling only ends the scroll and schedules a catch-up at the
              // reached position, instead of also stepping one minute.
              if( stopScroll() )
              {
                onCatctupPress();
                final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
                activityChannelsCatalog.onUserUiAction();
                return true;
              }
              onPrevUP();
              return true;
            }
            else if( event.isLongPress() )
            {
              // The long-press check is reached only for non-UP events, so holding centre starts
              // the accelerating backward scroll.
              onPrevLong();
              return true;
            }
          }

          return false;
        }
    });
    goRigthButton.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Mirrors the left button, with +60 s steps and a forward scroll.
        if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER )
        {
          if( event.getAction() == KeyEvent.ACTION_UP )
          {
            if( stopScroll() )
            {
              onCatctupPress();
              final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
              activityChannelsCatalog.onUserUiAction();
              return true;
            }
            onNextUP();
            return true;
          }
          else if( event.isLongPress() )
          {
            onNextLong();
            return true;
          }
        }

        return false;
      }
    });

    todayButton = (Button) root.findViewById(R.id.todayButton);
    yesterdayButton = (Button) root.findViewById(R.id.yesterdayButton);
    minus3DayButton = (Button) root.findViewById(R.id.minus3DayButton);
    minus4DayButton = (Button) root.findViewById(R.id.minus4DayButton);
    minus5DayButton = (Button) root.findViewById(R.id.minus5DayButton);
    minus6DayButton = (Button) root.findViewById(R.id.minus6DayButton);
    minus7DayButton = (Button) root.findViewById(R.id.minus7DayButton);

    pickDateButton = (Button)root.findViewById(R.id.pickDateButton);
    timeElapsedFrame = (FrameLayout) root.findViewById(R.id.timeElapsedFrame);

    prepareDayButtons();
  }


  /**
   * The caption is the LP.dfWeedDay text for requestTime, with each word capitalised by WordUtils.
   */
  EpgDatesAdapter.EpgDateItem createEpgDateItem( long requestTime )
  {
    String dayName = LP.dfWeedDay().format(new Date(requestTime));
    dayName = WordUtils.capitalize( dayName );
    return new EpgDatesAdapter.EpgDateItem( dayName, requestTime );
  }

  /**
   * Copies the tagged caption onto the button; it is skipped when the tag is not an EpgDateItem or
   * no listener is set.
   */
  void updateByTagItem( Button button )
  {
    Object tag = button.getTag();
    if( !(tag instanceof EpgDatesAdapter.EpgDateItem) )
        return;
    EpgDatesAdapter.EpgDateItem item = (EpgDatesAdapter.EpgDateItem) tag;
    if( listener != null )
        button.setText(item.caption );
  }

  /**
   * Tags the seven day buttons with offsets of 0 to 6 days back from the moment this runs, so
   * their dates stay fixed until it runs again. For example, minus3DayButton holds now minus 2 ×
   * milisecInDay, counting today as the first day.
   */
  void prepareDayButtons()
  {
    todayButton.setTag(new EpgDatesAdapter.EpgDateItem(LP.tr("today", R.string.today), System.currentTimeMillis()));
    yesterdayButton.setTag(new EpgDatesAdapter.EpgDateItem(LP.tr("yesterday", R.string.yesterday), System.currentTimeMillis() - milisecInDay ));


    minus3DayButton.setTag( createEpgDateItem(  System.currentTimeMillis() - 2 * milisecInDay ) );
    minus4DayButton.setTag( createEpgDateItem(  System.currentTimeMillis() - 3 * milisecInDay ) );
    minus5DayButton.setTag( createEpgDateItem(  System.currentTimeMillis() - 4 * milisecInDay ) );
    minus6DayButton.setTag( createEpgDateItem(  System.currentTimeMillis() - 5 * milisecInDay ) );
    minus7DayButton.setTag( createEpgDateItem(  System.currentTimeMillis() - 6 * milisecInDay ) );


    updateByTagItem( todayButton );
    updateByTagItem( yesterdayButton );
    updateByTagItem( minus3DayButton );
    updateByTagItem( minus4DayButton );
    updateByTagItem( minus5DayButton );
    updateByTagItem( minus6DayButton );
    updateByTagItem( minus7DayButton );

    // One listener serves all day buttons; it reads the date from the clicked view's tag and
    // reports it with fromUiAction false.
    View.OnClickListener dayClickListener = new View.OnClickListener()
    {

      @Override
      public void onClick(View v) {
        Object tag = v.getTag();
        if( !(tag instanceof EpgDatesAdapter.EpgDateItem ) )
            return;
        EpgDatesAdapter.EpgDateItem item = (EpgDatesAdapter.EpgDateItem) tag;
        if( listener != null )
            listener.onChangeEgpRequestDay(item.requestDate, false);
      }
    };

    todayButton.setOnClickListener( dayClickListener );
    yesterdayButton.setOnClickListener( dayClickListener );
    minus3DayButton.setOnClickListener( dayClickListener );
    minus4DayButton.setOnClickListener( dayClickListener );
    minus5DayButton.setOnClickListener( dayClickListener );
    minus6DayButton.setOnClickListener( dayClickListener );
    minus7DayButton.setOnClickListener( dayClickListener );
    pickDateButton.setOnClickListener( pickDateClick );


    // The initial picker caption shows the same day as the last day button: now minus 6 days.
    updatePickDateButton( createEpgDateItem(  System.currentTimeMillis() - 6 * milisecInDay ) );
  }

  /**
   * Picker path: rebuilds the item from the chosen time, reports it with the caller's fromUi flag,
   * then retags and relabels the picker so the next dialog opens at that time.
   */
  private void onSelectPickDateButton(long requestTime, boolean fromUi)
  {
    final EpgDatesAdapter.EpgDateItem epgDate = createEpgDateItem(requestTime);

    if( listener != null )
        listener.onChangeEgpRequestDay(epgDate.requestDate, fromUi);

    updatePickDateButton( epgDate );
  }

  /**
   * The tag set here is what pickDateClick reads as the dialog's starting time. The caption is the
   * pick_date_caption_fmt string with the LP.dfDayMonth text inserted.
   */
  void updatePickDateButton( EpgDatesAdapter.EpgDateItem epgDate )
  {
    pickDateButton.setTag(epgDate);
    String modifesDate = LP.dfDayMonth().format( epgDate.requestDate );
    String caption = String.format( LP.tr("pick_date_caption_fmt", R.string.pick_date_caption_fmt ), modifesDate );
    pickDateButton.setText(caption);
  }


  /**
   * Wraps the single programme list in one EPGChannel with a null first argument, rebuilds the
   * rows, then resets the seek to now. The array must be stored before updateTimeArrowView, which
   * reads it.
   */
  public void updateByEgpArray(EpgItem.EpgItemsArray itemsArray)
  {
    ArrayList<EPGChannel> allChannels = new ArrayList<>();
    allChannels.add(new EPGChannel(null, itemsArray));

    programs_vertical_layout.removeAllViews();
    EPGViewUtils.addProgramsToEPG(programs_vertical_layout, activity, allChannels);

    savedEpgItemsArray = itemsArray;
    initCurrentDateTimeSeeker();
    updateTimeArrowView();
  }

  /**
   * The source of the seek bounds; when it is null, updateTimeArrowView sets both bounds to zero.
   */
  volatile EpgItem.EpgItemsArray savedEpgItemsArray;

  /**
   * Zeroes the seek state, then loads an empty array through updateByEgpArray. That call stores
   * the empty array, so savedEpgItemsArray ends up non-null and the seek restarts at now.
   */
  public void clearUI()
  {
    catchupSeekPositionSec = 0;
    minimalTimeSec = 0;
    maxumumTimeSec = 0;
    savedEpgItemsArray = null;
    final EpgItem.EpgItemsArray itemsArray = new EpgItem.EpgItemsArray();
    updateByEgpArray( itemsArray );

  }

  public void initCurrentDateTimeSeeker()
  {
    // Whole seconds; integer division drops the milliseconds.
    catchupSeekPositionSec = System.currentTimeMillis() / 1000;
  }

  /**
   * Adds delta seconds, then clamps to the bounds last set by updateTimeArrowView. For example,
   * min 1,000, max 5,000, position 1,030 and delta -60 give 970, which is raised to 1,000. While
   * both bounds are 0, every result is 0, and if min exceeds max the max check runs last and wins.
   */
  void tryDeltaCatchupSeekPositionSec( long delta )
  {
      if( !timeLineEnable )
          return;

      catchupSeekPositionSec += delta;
      if( catchupSeekPositionSec < minimalTimeSec )
      {
        catchupSeekPositionSec = minimalTimeSec;
      }
      if( catchupSeekPositionSec > maxumumTimeSec )
      {
        catchupSeekPositionSec = maxumumTimeSec;
      }
  }

  FrameLayout timeElapsedFrame;

  /**
   * Reloads the bounds from the saved array, then sizes the elapsed frame and scrolls to the seek
   * offset. For example, min 36,000 and position 39,600 give 3,600 s, drawn as 60 minutes. A
   * position outside the span uses the midpoint; a 7,200 s span gives 3,600 s.
   */
  public void updateTimeArrowView()
  {
    if( !timeLineEnable )
        return;

    // Without programmes, the bounds drop to zero and the bar and scroll reset to the start.
    if( savedEpgItemsArray == null )
    {
      minimalTimeSec = 0;
      maxumumTimeSec = 0;

      EPGViewUtils.setTimeElapsedWidth( activity, timeElapsedFrame, 0 );
      scrollToPositionInSeconds( 0 );

      return;
    }

      minimalTimeSec = savedEpgItemsArray.getMinTime();
      maxumumTimeSec = savedEpgItemsArray.getMaxTime();

    long timeRealSketchWidth;
    if( minimalTimeSec <= catchupSeekPositionSec && catchupSeekPositionSec <= maxumumTimeSec )
    {
      timeRealSketchWidth = catchupSeekPositionSec - minimalTimeSec;
    }
    else
    {
      long halfDelta = (maxumumTimeSec - minimalTimeSec)/2;
      timeRealSketchWidth = halfDelta;
    }

      {
        // setTimeElapsedWidth takes minutes, while scrollToPositionInSeconds takes seconds and
        // converts them itself.
        EPGViewUtils.setTimeElapsedWidth( activity, timeElapsedFrame, timeRealSketchWidth / 60);
        scrollToPositionInSeconds( timeRealSketchWidth );
      }

  }

  /**
   * Converts seconds to whole minutes, maps them to pixels through EPGViewUtils, and subtracts
   * half the view width to centre that point. For example, 900 px in a 1,200 px view scrolls to
   * 300; the vertical scroll is kept.
   */
  private void scrollToPositionInSeconds( long positionInSec )
  {
    int sketchPositionPx = EPGViewUtils.getPositionInPixelForTimeInMin(activity, positionInSec/60);
    int scrollOffset = sketchPositionPx - programsVerticalScrollview.getWidth()/2;

    programsVerticalScrollview.smoothScrollTo( scrollOffset, programsVerticalScrollview.getScrollY() );
  }

  /**
   * Any key release during a scroll only stops it and schedules a catch-up, returning true even
   * for keys other than previous/next. Otherwise, media previous/next step by one minute.
   */
  public boolean onKeyUp(int keyCode)
  {

    if( stopScroll() )
    {
      onCatctupPress();
      final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
      activityChannelsCatalog.onUserUiAction();
      return true;
    }

    if ( keyCode == PREV_KEY_CODE )
    {
      onPrevUP();
      return true;
    }
    else if( keyCode == NEXT_KEY_CODE )
    {
      onNextUP();
      return true;
    }


    return false;
  }

  /**
   * A one-minute step back. It notifies the activity, moves and clamps the position, redraws, then
   * rearms the two-second timer, so fast repeated presses send only one request.
   */
  public void onPrevUP()
  {
    final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
    activityChannelsCatalog.onUserUiAction();

    tryDeltaCatchupSeekPositionSec(-60);
    updateTimeArrowView();
    onCatctupPress();
  }

  /**
   * Starts a backward scroll of 60 s per tick, unless one is already running.
   */
  public void onPrevLong()
  {
    startScroll(-60);
    final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
    activityChannelsCatalog.onUserUiAction();
  }

  public void onNextUP()
  {
    final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
    activityChannelsCatalog.onUserUiAction();

    tryDeltaCatchupSeekPositionSec(60);
    updateTimeArrowView();
    onCatctupPress();
  }

  public void onNextLong()
  {
    final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog) activity);
    activityChannelsCatalog.onUserUiAction();

    startScroll(60);
  }

  /**
   * Returns true only for the media previous and next keys.
   */
  public boolean onKeyLongPress(int keyCode)
  {


    boolean handled = true;
    if ( keyCode == PREV_KEY_CODE )
    {
      onPrevLong();

    }
    else if ( keyCode == NEXT_KEY_CODE )
    {
      onNextLong();
    }
    else
    {
      handled = false;
    }

    return handled;
  }

  /**
   * Signed seconds moved per tick; 0 means no scroll is running, which startScroll and stopScroll
   * rely on.
   */
  int	scrollSpeed = 0;  // speed in seconds for each velocytyScroolTimerDelay

  long      volocytyScroolTimerDelay          = 100;

  volatile Handler velocytyTimerHandler = new Handler( Looper.getMainLooper() );

  /**
   * Each tick rearms the catch-up timer, moves and redraws, grows the speed, then reposts itself
   * after volocytyScroolTimerDelay ms. The loop ends when the speed is 0 or the timeline is off,
   * because nothing reposts.
   */
  volatile Runnable volocytyTask = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        if( !timeLineEnable )
            return;

        if( scrollSpeed==0 )
        {
          return;
        }

        // Rearming on every tick keeps the request from firing until two seconds after the last
        // tick.
        onCatctupPress();

        tryDeltaCatchupSeekPositionSec(scrollSpeed);
        updateTimeArrowView();

        if( Math.abs(scrollSpeed)<800 )
        {
          // The compound assignment truncates to int: 60 gives 72, 86, 103 … 751, 901, and the
          // speed then stays at 901; negative speeds shrink the same way toward zero.
          scrollSpeed *= 1.2f;
        }

        updateTimerInit();
      }
      catch (Throwable t)
      {
      }
    }
  };

  /**
   * A second call while scrolling is ignored, so repeated long-press events do not reset the
   * speed.
   */
  void startScroll(int speed)
  {
      if( !timeLineEnable )
          return;

    if( scrollSpeed!=0 )
        return;
    scrollSpeed = speed;
    updateTimerInit();
  }

  /**
   * Cancels the pending tick and clears the speed. It returns whether a scroll was running, which
   * the key handlers use to treat a release as a stop.
   */
  public boolean stopScroll()
  {
    final boolean active = scrollSpeed != 0;
    volocytyTimerStop();
    scrollSpeed = 0;
    return active;
  }

  /**
   * Removing before posting keeps at most one tick queued; the activity is notified of user action
   * on every tick.
   */
  private void updateTimerInit()
  {
    final ActivityChannelsCatalog activityChannelsCatalog = ((ActivityChannelsCatalog)activity);
    activityChannelsCatalog.onUserUiAction();
    velocytyTimerHandler.removeCallbacks(volocytyTask);
    velocytyTimerHandler.postDelayed(volocytyTask, volocytyScroolTimerDelay);
  }
  private void volocytyTimerStop()
  {
    velocytyTimerHandler.removeCallbacks(volocytyTask);
  }

  long      delayCatchupTimerDelay        = 2000; // 2 сек после перестания прокрутки будет выполнены операции по перемотке время



  /**
   * Each call pushes the catch-up request two seconds later.
   */
  public void onCatctupPress()
  {
      if( !timeLineEnable )
          return;

    delayCatchupTimerInit();
  }

  volatile Handler delayCatchupTimerHandler = new Handler( Looper.getMainLooper() );

  /**
   * Runs on the main looper and sends the seek position, in seconds, to the listener; it does
   * nothing if the timeline was disabled meanwhile.
   */
  volatile Runnable delayCatchupTimerTask = new Runnable()
  {
    public void run()
    {
      try
      {
        if( !timeLineEnable )
            return;

        listener.pefrormRequestCatchup( catchupSeekPositionSec );
      }
      catch (Throwable t)
      {
      }
    }
  };

  private void delayCatchupTimerInit()
  {
      if( !timeLineEnable )
          return;

    delayCatchupTimerHandler.removeCallbacks(delayCatchupTimerTask);
    delayCatchupTimerHandler.postDelayed(delayCatchupTimerTask, delayCatchupTimerDelay);
  }

}
