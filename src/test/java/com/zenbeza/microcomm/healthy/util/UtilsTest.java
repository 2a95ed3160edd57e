package com.zenbeza.microcomm.healthy.util;

import static org.junit.Assert.assertEquals;

import com.zenbeza.microcomm.healthy.bean.SleepData.SleepDataBean;
import com.zenbeza.microcomm.healthy.bean.SleepDataStatistics;
import com.zenbeza.microcomm.healthy.bean.SportData.SportDataBean;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UtilsTest {

    private static SportDataBean sport(String date, int minute, int steps) {
        SportDataBean b = new SportDataBean();
        b.setDate(date);
        b.setSportTime(minute);
        b.setSportStep(steps);
        b.setCalorie(steps / 20.0);
        return b;
    }

    private static SleepDataBean sleep(String date, int start, int duration, int status) {
        SleepDataBean b = new SleepDataBean();
        b.setDate(date);
        b.setStartTime(start);
        b.setDuration(duration);
        b.setStatus(status);
        return b;
    }

    @Test
    public void resyncedSlotsCountOnceAndDaysAreSummed() {
        List<SportDataBean> list = Utils.removeDuplicate(Arrays.asList(
                sport("20240301", 480, 100), sport("20240301", 510, 300),
                sport("20240301", 480, 120), sport("20240302", 480, 50)));
        assertEquals(3, list.size());
        assertEquals(120, list.get(0).getSportStep());

        List<SportDataBean> days = Utils.getDateStepList(list);
        assertEquals(2, days.size());
        assertEquals(420, days.get(0).getSportStep());
        assertEquals(21.0, days.get(0).getCalorie(), 1e-9);
        assertEquals(50, days.get(1).getSportStep());
    }

    @Test
    public void nightTotalsDeepAndLightSleep() {
        List<SleepDataBean> night = Utils.removeSleepDuplicate(Arrays.asList(
                sleep("20240302", 1380, 60, 1),   // 23:00 light
                sleep("20240302", 60, 120, 2),    // 01:00 deep
                sleep("20240302", 0, 30, 1),      // the band's remainder, no start
                sleep("20240302", 60, 120, 2),    // synced again
                sleep("20240302", 1330, 10, 0))); // 22:10 awake
        List<SleepDataBean> current = Utils.getCurrentSleepData(
                concat(night, sleep("20240301", 120, 300, 2)));
        assertEquals(night.size(), current.size());

        SleepDataStatistics s = Utils.analysisSleepData(current, null);
        assertEquals(120, s.totalDeepSleep);
        assertEquals(90, s.totalLightSleep);
        assertEquals(1330, s.startSleepTime);
        assertEquals(180, s.endSleepTime);
        assertEquals(1330, s.hourData.get(0).getStartTime());
        assertEquals(60, s.hourData.get(s.hourData.size() - 1).getStartTime());
    }

    private static List<SleepDataBean> concat(List<SleepDataBean> a, SleepDataBean b) {
        java.util.ArrayList<SleepDataBean> l = new java.util.ArrayList<>(a);
        l.add(b);
        return l;
    }
}
