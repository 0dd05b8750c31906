/*
 * Groups airport entries with arrival and departure lists; each flight holds its time, number,
 * destination, gate and remarks as strings.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class FligthsInfo {
    public static class Fligth {
        public String time;
        public String flight;
        public String destination;
        public String gate;
        public String remarks;
    }
    public ArrayList<SimpleNameIconItem> airports;
    public ArrayList<Fligth> arrivals;
    public ArrayList<Fligth> departures;
}
