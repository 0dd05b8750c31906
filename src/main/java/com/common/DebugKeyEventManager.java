/*
 * Records the last pressed key code and, when both debug flags are set, shows key events as toasts
 * on the main thread. Auto-repeat events for one held key collapse into a single summary line with
 * a count, printed when another event arrives. Text gathers in a shared buffer that is shown at
 * once if the previous toast is older than the timeout, and otherwise held for a delayed flush
 * that each call reschedules.
 */
package com.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pelleza.hims.tv.AppDecisionConfig;

public class DebugKeyEventManager {
    volatile static public int lastPressedKey;
    volatile public static boolean showEvents=false;
    /**
     * Bound to the main looper so the delayed flush shows its toast on the UI thread.
     */
    volatile static Handler updateScreenHandler = new Handler(Looper.getMainLooper());
    private void updateScreenTimerStop(){
        updateScreenHandler.removeCallbacks(updateScreenTask);
    }
    /**
     * Reuses the context from the latest key event and swallows any error from showing the toast.
     */
    volatile static Runnable updateScreenTask = new Runnable() {
        @Override
        public void run() {
            try {
                if(!toastBuffer.isEmpty()) {
                    Toast.makeText(lastContext, toastBuffer, Toast.LENGTH_SHORT).show();
                    toastBuffer = "";
                    lastDisplayToast = System.currentTimeMillis();
                }
            }catch(Throwable e){
                //nothing.
            }

        }
    };
    static long lastDisplayToast = 0;
    static long toastTimeOut = 2000;
    static String toastBuffer="";
    static long countOfLongDownEvent=0;
    static KeyEvent lastLongDownEvent = null;
    static public void onKeyEventAppear(Context context, KeyEvent event){
        // Saved before the flag check so the delayed flush has the newest context.
        lastContext = context;
        lastPressedKey = event.getKeyCode();

        if( ! showEvents || ! AppDecisionConfig.showDebugKeyAsToast){
            return;
        }
        String data = "";

        if(event.getRepeatCount()>0){

            // Matching action and key only raises the count; five repeats of a held key print one
            // line with count 5.
            if(lastLongDownEvent!=null && lastLongDownEvent.getAction()==event.getAction() && lastLongDownEvent.getKeyCode() ==event.getKeyCode()){
                countOfLongDownEvent+=1;
                data = "";
            }else if(lastLongDownEvent!=null){
                // A repeat of another key closes the old run and prints this event without
                // starting a new run.
                data = formatLongKeyEvent(lastLongDownEvent, countOfLongDownEvent) + "\n";
                lastLongDownEvent=null;
                countOfLongDownEvent=0;
                data+= formatKeyEvent(event);
            }else{
                lastLongDownEvent=event;
                countOfLongDownEvent=1;
                data="";
            }
        }else{
            // A fresh press or release ends any open run, printing its summary first.
            if(lastLongDownEvent!=null) {
                data = formatLongKeyEvent(lastLongDownEvent, countOfLongDownEvent) + "\n";
                lastLongDownEvent = null;
                countOfLongDownEvent = 0;
            }
            data+=formatKeyEvent(event);
        }
        // Show at once when the timeout has passed, otherwise buffer until the flush timer fires.
        if( lastDisplayToast + toastTimeOut<System.currentTimeMillis()){
            toastBuffer+=(!data.isEmpty() ? ("\n"+data) : "");
            if(!toastBuffer.isEmpty()) {
                Toast.makeText(context,toastBuffer, Toast.LENGTH_SHORT).show();
                toastBuffer = "";
                lastDisplayToast = System.currentTimeMillis();
            }
        }else {
            toastBuffer+=(!data.isEmpty() ? ("\n"+data) : "");
        }
        // Rescheduled on every call, so leftover text appears once input pauses for the full
        // timeout.
        flushBufferTimerInit();
    }

   static Context lastContext;
    static String formatKeyEvent(KeyEvent event){
        return "Action: "+ MotionEvent.actionToString(event.getAction())+ "; keyCode: "+event.getKeyCode() ;
    }
    static String formatLongKeyEvent(KeyEvent event,long countOfLongDownEvent){
        return "Repeat Action: "+ MotionEvent.actionToString(event.getAction())+ "; keyCode: "+event.getKeyCode()+" count: "+countOfLongDownEvent ;
    }

    private static void flushBufferTimerInit() {
        updateScreenHandler.removeCallbacks(updateScreenTask);
        updateScreenHandler.postDelayed(updateScreenTask, toastTimeOut);
    }

}
