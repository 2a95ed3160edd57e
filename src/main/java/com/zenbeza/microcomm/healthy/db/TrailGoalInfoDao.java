package com.zenbeza.microcomm.healthy.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TrailGoalInfoDao extends AbstractDao<TrailGoalInfo, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TRAIL_GOAL_INFO";

    /**
     * Properties of entity TrailGoalInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here are the cursor offsets used by readEntity; only Id is the primary key, on
         * the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        /**
         * Distance is kept as a String rather than a number, so any arithmetic on it has to parse
         * the text first.
         */
        public final static Property Distance = new Property(2, String.class, "distance", false, "DISTANCE");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
    }


    public TrailGoalInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed when the clause is present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRAIL_GOAL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" TEXT," + // 1: date
                "\"DISTANCE\" TEXT," + // 2: distance
                "\"UID\" TEXT);"); // 3: uid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAIL_GOAL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrailGoalInfo entity) {
        // Clearing matters because every column after id is optional: a skipped null must bind as
        // NULL, not as the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id the _id parameter stays NULL and AUTOINCREMENT picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }

        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(3, distance);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrailGoalInfo entity) {
        // Delegates to the DatabaseStatement overload so binding logic exists once.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the row has no _id value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrailGoalInfo readEntity(Cursor cursor, int offset) {
        // Every column is null-checked because none of them is declared NOT NULL; argument order
        // must match TrailGoalInfo's constructor.
        TrailGoalInfo entity = new TrailGoalInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // distance
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // uid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrailGoalInfo entity, int offset) {
        // Same mapping as the constructor path, but it overwrites an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDistance(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrailGoalInfo entity, long rowId) {
        // Writes the generated row id back so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrailGoalInfo entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrailGoalInfo entity) {
        // Requires a non-null entity; a missing id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base DAO to issue updates for this entity type.
        return true;
    }

}
