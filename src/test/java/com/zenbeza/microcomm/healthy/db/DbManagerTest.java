/*
 * Checks DbManager's writes and reads: rows go in through addData and come back through queries
 * filtered by run, user, day and page. Each test asserts which stored rows a query keeps and which
 * it drops, and the order it returns them in.
 */
package com.zenbeza.microcomm.healthy.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.bean.HistroyMovementInfo;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.Position;
import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;
import com.zenbeza.microcomm.healthy.util.DbManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DbManager over the greenDAO session that MovnowApplication opens at start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MovnowApplication.class)
public class DbManagerTest {

    /**
     * Every test reaches the database through this one handle, fetched once per test instance.
     */
    private final DbManager db = DbManager.get();

    /**
     * Adds one run and returns the id that addData hands back. The null id lets the database
     * assign it, and the position test uses that id as the run a position belongs to. Only the
     * day, distance, goal, upload flag and user vary between calls.
     */
    private long run(int date, double distance, double goal, boolean uploaded, String uid) {
        return db.addData(new MovementInfo(null, 600, distance, 2.5, 80, goal, uploaded, 480, date, uid));
    }

    @Test
    public void positionsOfOneRunOfOneUser() {
        long a = run(20240502, 1500, 5, false, "u1");
        long b = run(20240502, 800, 5, false, "u1");
        // Two positions of run a for u1, one of run b for u1, and one of run a filed under u2: the
        // query must filter on both run and user.
        db.addData(new Position(null, 113.1, 22.1, 1, "u1", a));
        db.addData(new Position(null, 113.2, 22.2, 2, "u1", a));
        db.addData(new Position(null, 113.3, 22.3, 3, "u1", b));
        db.addData(new Position(null, 113.4, 22.4, 4, "u2", a));

        // Expects just the two u1 positions of run a, with the first one added coming first.
        List<Position> positions = db.getPositions(a, "u1");
        assertEquals(2, positions.size());
        assertEquals(113.1, positions.get(0).getLg(), 0);
        assertEquals(22.2, positions.get(1).getLa(), 0);
        assertEquals(Long.valueOf(a), positions.get(1).getMovmentId());
    }

    @Test
    public void goalOfADayIsKeptPerUserAndUpdatedInPlace() {
        // Before any goal is stored, the lookup for that day and user gives null.
        assertNull(db.getTrailGoalInfo("20240502", "u1"));
        TrailGoalInfo goal = new TrailGoalInfo();
        goal.setDate("20240502");
        goal.setDistance("5");
        goal.setUid("u1");
        db.addData(goal);

        TrailGoalInfo read = db.getTrailGoalInfo("20240502", "u1");
        read.setDistance("8");
        // Storing the object that was read back must change the stored row, since the next read
        // sees "8".
        db.addData(read);

        assertEquals("8", db.getTrailGoalInfo("20240502", "u1").getDistance());
        // Another user on the same day, or the same user on another day, finds nothing.
        assertNull(db.getTrailGoalInfo("20240502", "u2"));
        assertNull(db.getTrailGoalInfo("20240501", "u1"));
    }

    @Test
    public void historyGroupsUploadedRunsByDayNewestFirstAndPages() {
        // u1 has three runs on one day (two uploaded: 1000 and 2000; one not: 4000), one uploaded
        // run a day earlier, and u2 has a run a day later.
        run(20240502, 1000, 5, true, "u1");
        run(20240502, 2000, 5, true, "u1");
        run(20240502, 4000, 5, false, "u1");
        run(20240501, 3000, 6, true, "u1");
        run(20240503, 9000, 5, true, "u2");

        // Page 1 with size 10 for u1 gives u1's two days, newest first; u2's day is absent.
        List<HistroyMovementInfo> page = db.getHistroyMovementInfoByGroup(1, 10, "u1");
        assertEquals(2, page.size());
        assertEquals(20240502, page.get(0).getDate());
        // 1000 + 2000 = 3000: the 4000 run is not uploaded and is left out of the day's distance.
        assertEquals(3000f, page.get(0).getDistance(), 0);
        assertEquals(10f, page.get(0).getGoalDistance(), 0); // the given SQL sums the goal of each uploaded run
        // The day's details still list all three runs, the unuploaded one included.
        assertEquals(3, page.get(0).getDetails().size());
        assertEquals(20240501, page.get(1).getDate());

        // Page 2 with a size of 1 skips the newest day and gives only the earlier day, whose
        // single run makes up the 3000.
        List<HistroyMovementInfo> second = db.getHistroyMovementInfoByGroup(2, 1, "u1");
        assertEquals(1, second.size());
        assertEquals(20240501, second.get(0).getDate());
        assertEquals(3000f, second.get(0).getDistance(), 0);
    }
}
