package com.common;

public class CommonStringUtils {
    public static String showSecondsAsTime(long seconds){
        // Input is taken as milliseconds: 3723000 becomes 3723 s, shown as 01:02:03.
        int sec = (int)(seconds/1000);
        int hours = sec/3600;

        if(hours==0) {
            return String.format("%02d:%02d", (int)(sec/60), (int)(sec%60));
        }else{

            return String.format("%02d:%02d:%02d",
                    (int)(hours),
                    (int)((sec%3600)/60),
                    (int)(sec%60));
        }

    }
}
