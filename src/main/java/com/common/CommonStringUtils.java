/*
 * Formats a millisecond duration as zero-padded clock text, dropping partial seconds.
 */
package com.common;

public class CommonStringUtils {
    public static String showSecondsAsTime(long millis){
        int sec = (int)(millis/1000);
        int hours = sec/3600;

        if(hours==0) {
            // For example, 125,000 ms gives 02:05.
            return String.format("%02d:%02d", sec/60, sec%60);
        }else{

            // For example, 3,725,000 ms gives 01:02:05.
            return String.format("%02d:%02d:%02d",
                    hours,
                    (sec%3600)/60,
                    sec%60);
        }

    }
}
