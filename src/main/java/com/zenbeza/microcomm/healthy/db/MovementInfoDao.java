/*
 * Maps MovementInfo entities to the MOVEMENT_INFO SQLite table through greenDAO. Properties lists
 * the ten columns with each column's ordinal, Java type, property name, primary-key flag and
 * column name. createTable and dropTable run the table DDL. The two bindValues methods write an
 * entity into a statement, and the readEntity and readKey methods read a cursor row back. All of
 * these share one column order: ordinal n in Properties is bind index n+1 and cursor position
 * offset+n. Adding or moving a column therefore means changing every one of them.
 */
package com.zenbeza.microcomm.healthy.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenbeza.microcomm.healthy.bean.MovementInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MovementInfoDao extends AbstractDao<MovementInfo, Long> {

    public static final String TABLENAME = "MOVEMENT_INFO";

    /**
     * Properties of entity MovementInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only MovementId is the primary key, stored in SQLite's _id column; Id is a separate,
         * nullable text column and is not the key.
         */
        public final static Property MovementId = new Property(0, Long.class, "movementId", true, "_id");
        public final static Property Duration = new Property(1, int.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(2, double.class, "distance", false, "DISTANCE");
        public final static Property AverageSpeed = new Property(3, double.class, "averageSpeed", false, "AVERAGE_SPEED");
        public final static Property Calorie = new Property(4, double.class, "calorie", false, "CALORIE");
        public final static Property GoalDistance = new Property(5, double.class, "goalDistance", false, "GOAL_DISTANCE");
        public final static Property IsUpload = new Property(6, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property StartTime = new Property(7, int.class, "startTime", false, "START_TIME");
        public final static Property Date = new Property(8, int.class, "date", false, "DATE");
        public final static Property Id = new Property(9, String.class, "id", false, "ID");
    }


    public MovementInfoDao(DaoConfig config) {
        super(config);
    }

    public MovementInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false it fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every numeric column is NOT NULL, matching the primitive fields. Only _id and ID may be
        // null, and AUTOINCREMENT fills _id when it is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"MOVEMENT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: movementId
                "\"DURATION\" INTEGER NOT NULL ," + // 1: duration
                "\"DISTANCE\" REAL NOT NULL ," + // 2: distance
                "\"AVERAGE_SPEED\" REAL NOT NULL ," + // 3: averageSpeed
                "\"CALORIE\" REAL NOT NULL ," + // 4: calorie
                "\"GOAL_DISTANCE\" REAL NOT NULL ," + // 5: goalDistance
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 6: isUpload
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"DATE\" INTEGER NOT NULL ," + // 8: date
                "\"ID\" TEXT);"); // 9: id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOVEMENT_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MovementInfo entity) {
        // Clearing is needed because a null movementId or id leaves its slot unbound. Without it,
        // a reused statement would keep the previous entity's values in those slots.
        stmt.clearBindings();

        Long movementId = entity.getMovementId();
        if (movementId != null) {
            // A null key stays unbound, so the insert writes NULL for _id and SQLite assigns the
            // next row id, which updateKeyAfterInsert then copies back into the entity.
            stmt.bindLong(1, movementId);
        }
        stmt.bindLong(2, entity.getDuration());
        stmt.bindDouble(3, entity.getDistance());
        stmt.bindDouble(4, entity.getAverageSpeed());
        stmt.bindDouble(5, entity.getCalorie());
        stmt.bindDouble(6, entity.getGoalDistance());
        // The boolean is stored as 1 or 0 in an INTEGER column; readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(7, entity.getIsUpload() ? 1L : 0L);
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getDate());
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(10, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MovementInfo entity) {
        stmt.clearBindings();
 
        Long movementId = entity.getMovementId();
        if (movementId != null) {
            stmt.bindLong(1, movementId);
        }
        stmt.bindLong(2, entity.getDuration());
        stmt.bindDouble(3, entity.getDistance());
        stmt.bindDouble(4, entity.getAverageSpeed());
        stmt.bindDouble(5, entity.getCalorie());
        stmt.bindDouble(6, entity.getGoalDistance());
        stmt.bindLong(7, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getDate());
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(10, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, which is where this entity's columns begin in the
        // cursor row; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public MovementInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from ten consecutive columns, the first of them at offset, passing
        // them to the constructor in Properties order.
        MovementInfo entity = new MovementInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // movementId
            cursor.getInt(offset + 1), // duration
            cursor.getDouble(offset + 2), // distance
            cursor.getDouble(offset + 3), // averageSpeed
            cursor.getDouble(offset + 4), // calorie
            cursor.getDouble(offset + 5), // goalDistance
            cursor.getShort(offset + 6) != 0, // isUpload
            cursor.getInt(offset + 7), // startTime
            cursor.getInt(offset + 8), // date
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MovementInfo entity, int offset) {
        // Fills an existing entity instead of creating one, using the same column positions as the
        // constructing overload above.
        entity.setMovementId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDuration(cursor.getInt(offset + 1));
        entity.setDistance(cursor.getDouble(offset + 2));
        entity.setAverageSpeed(cursor.getDouble(offset + 3));
        entity.setCalorie(cursor.getDouble(offset + 4));
        entity.setGoalDistance(cursor.getDouble(offset + 5));
        entity.setIsUpload(cursor.getShort(offset + 6) != 0);
        entity.setStartTime(cursor.getInt(offset + 7));
        entity.setDate(cursor.getInt(offset + 8));
        entity.setId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MovementInfo entity, long rowId) {
        // Copies the SQLite row id into movementId, so an entity inserted without a key holds its
        // assigned key afterwards; for example, the first insert into a freshly created table gets
        // 1.
        entity.setMovementId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MovementInfo entity) {
        // Returns null for a null entity instead of throwing; hasKey below has no null check and
        // throws NullPointerException when given null.
        if(entity != null) {
            return entity.getMovementId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MovementInfo entity) {
        // An entity with no movementId counts as not yet stored; greenDAO's save() uses this to
        // choose between insert and update.
        return entity.getMovementId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to run updates on this entity type.
        return true;
    }
    
}
