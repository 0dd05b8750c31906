package com.common;

/**
 * Network counters that SystemUtils copies into each performance snapshot.
 */
public class LastNetworkStatistic {
    public long rxBits;
    public long txBits;
    public long rxPackets;
    public long txPackets;
}
