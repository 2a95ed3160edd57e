/*
 * Wraps a greenDAO DaoSession behind a process-wide singleton for saving, deleting and querying
 * movement records, track positions and goal entries. init must run before any other method,
 * because each of them goes through mDaoSession, which stays null until init copies it from the
 * application object. The generic saves use insert-or-replace, so writing an entity whose key
 * already exists overwrites that row. The paged history query sums uploaded movement rows per
 * date, then runs a second query to load each date's detail rows.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.bean.HistroyMovementInfo;
import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.Position;
import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;
import com.zenbeza.microcomm.healthy.db.DaoSession;
import com.zenbeza.microcomm.healthy.db.MovementInfoDao;
import com.zenbeza.microcomm.healthy.db.PositionDao;
import com.zenbeza.microcomm.healthy.db.TrailGoalInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class DbManager {

    private static final String TAG = "DbManager";
    public DbManager mDbUtils;
    private DaoSession mDaoSession;

    /**
     * The constructor is private, so the only instance is the one get() returns.
     */
    private DbManager() {
    }

    public void init(Context context) {
        mDaoSession = MovnowApplication.getInstanse().getDaoSession();
    }

    /**
     * The holder class is loaded on the first call, which creates the instance lazily and
     * thread-safely under the class-loading rules.
     */
    public static DbManager get() {
        return InstanceHolder.INSTANCE;
    }

    public void Search() {}

    public void insert() {}

    /**
     * Same insert-or-replace as addData, but the returned row id is discarded.
     */
    public <T> void updata(T type) {
        mDaoSession.insertOrReplace(type);
    }

    /**
     * Removes every row from the table of the given DAO.
     */
    public void deleteTable(AbstractDao abstracDao) {
        abstracDao.deleteAll();
    }

    public <T> long addData(T type) {
        return mDaoSession.insertOrReplace(type);
    }

    public List<Position> getPositions(long movementId, String uid) {

        // Both conditions must match: the positions of one movement for one user.
        return mDaoSession.getPositionDao().queryBuilder()
                .where(PositionDao.Properties.MovmentId.eq(movementId), PositionDao.Properties.Uid.eq(uid))
                .list();

    }

    public List<MovementInfo> getMovementInfo(int date, String id) {
        return mDaoSession.getMovementInfoDao().queryBuilder()
                .where(MovementInfoDao.Properties.Date.eq(date), MovementInfoDao.Properties.Id.eq(id))
                .list();
    }

    public <T> void delete(T type) {
        mDaoSession.delete(type);
    }

    public void deleteMovementInfo(Long id) {
        mDaoSession.getMovementInfoDao().deleteByKey(id);
    }

    public TrailGoalInfo getTrailGoalInfo(String key, String uid) {
        // unique() returns null when no row matches and throws when more than one row has this
        // date key and uid.
        return mDaoSession.getTrailGoalInfoDao().queryBuilder().where(TrailGoalInfoDao.Properties.Date.eq(key), TrailGoalInfoDao.Properties.Uid.eq(uid)).unique();
    }

    public List<HistroyMovementInfo> getHistroyMovementInfoByGroup(int pageNumber, int pageSize, String uid) {

        // For one user, sums distance and goal distance per date over rows whose upload flag is 1,
        // newest date first, with LIMIT offset,count. The aliases reuse the column names so that
        // getColumnIndex below finds them.
        String sql = "SELECT " + MovementInfoDao.Properties.Date.columnName + ","
                + "sum(" + MovementInfoDao.Properties.Distance.columnName + ")" + " as " + MovementInfoDao.Properties.Distance.columnName + ","
                + "sum(" + MovementInfoDao.Properties.GoalDistance.columnName + ")" + " as " + MovementInfoDao.Properties.GoalDistance.columnName
                + " FROM MOVEMENT_INFO WHERE " + MovementInfoDao.Properties.Id.columnName + " =? "
                + "AND " + MovementInfoDao.Properties.IsUpload.columnName + " = " + 1 + " "
                + " GROUP BY " + MovementInfoDao.Properties.Date.columnName + " "
                + "ORDER BY " + MovementInfoDao.Properties.Date.columnName + " DESC "
                + "LIMIT ?,?;";
        final List<HistroyMovementInfo> result = new ArrayList<HistroyMovementInfo>();
        Log.i(TAG, "queryString = " + sql);
        // pageNumber is 1-based: page 3 with pageSize 10 gives offset 20 and count 10.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, new String[]{uid, String.valueOf((pageNumber - 1) * pageSize), String.valueOf(pageSize)});
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    HistroyMovementInfo histroyMovementInfo = new HistroyMovementInfo();
                    int date = cursor.getInt(cursor.getColumnIndex(MovementInfoDao.Properties.Date.columnName));
                    float distance = cursor.getFloat(cursor.getColumnIndex(MovementInfoDao.Properties.Distance.columnName));
                    float goalDistance = cursor.getFloat(cursor.getColumnIndex(MovementInfoDao.Properties.GoalDistance.columnName));
                    histroyMovementInfo.setDate(date);
                    histroyMovementInfo.setDistance(distance);
                    histroyMovementInfo.setGoalDistance(goalDistance);
                    // Runs one extra query per date to fetch that day's rows for the same uid,
                    // matched on the Id column as in the WHERE clause above.
                    List<MovementInfo> infos = getMovementInfo(date, uid);
                    histroyMovementInfo.setDetails(infos);
                    result.add(histroyMovementInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if a read throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        Log.i(TAG, "result " + result.toString());
        return result;
    }

    private static class InstanceHolder {
        private final static DbManager INSTANCE = new DbManager();
    }
}
