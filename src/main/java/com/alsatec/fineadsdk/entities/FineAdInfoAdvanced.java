/*
 * The running counters curFrequency and lastTime sit beside the rule fields, so one object carries
 * both the config and its state through a Gson round trip.
 */
package com.alsatec.fineadsdk.entities;

import java.util.List;

/**
 * The config of one ad id (Gson-read from the ad prefs and the ad config JSON): its groups and
 * its frequency rule, with the shows counted so far.
 */
public class FineAdInfoAdvanced {

    public String fineAdvancedAdId;
    public String place;
    public int showType;
    public int frequency;
    public int curFrequency;
    public int timeSpace;
    public long lastTime;
    public List<FineAdInfoEx> adInfoExItems;
}
