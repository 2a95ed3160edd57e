/*
 * A plain holder for one sleep period's start and end times, its light and deep sleep totals, and
 * per-hour SleepData entries.
 */
package com.zenbeza.microcomm.healthy.bean;

import java.util.ArrayList;
import java.util.List;

public class SleepDataStatistics {

    public int startSleepTime;
    public int endSleepTime;
    public int totalLightSleep;
    public int totalDeepSleep;
    /**
     * Starts as an empty list, so entries can be added without a null check.
     */
    public List<SleepData.SleepDataBean> hourData = new ArrayList<>();

}
