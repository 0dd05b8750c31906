/*
 * Tracks one wake-up time that is meant to show once. timeToShow can be pushed later, while the
 * original time stays fixed and identifies the item.
 */
package com.pelleza.hims.tv.api;

public class WakeUpItem {
    public long originalTimeInMilisec;
    public long timeToShow;
    public boolean mustShow;

    public WakeUpItem( long timeInMilisec ){
        originalTimeInMilisec = timeInMilisec;
        timeToShow = timeInMilisec;
        mustShow = true;
    }

    public void onShown(){
        mustShow = false;
    }

    /**
     * True only if the item has not been shown and timeToShow is strictly in the past. For
     * example, time 1000 shifted by 300 becomes due only after 1300.
     */
    public boolean canShow(){

        long currentMilisec = System.currentTimeMillis();

        return mustShow && (timeToShow < currentMilisec);
    }

    public void shiftBy( long milisec ){
        timeToShow += milisec;
    }

    /**
     * Compares original times only, so shifted or already-shown copies still count as equal.
     */
    public boolean isEqual( final WakeUpItem other ){
        return originalTimeInMilisec == other.originalTimeInMilisec;
    }
}
