/*
 * Maps Position rows (id, two double coordinates, an int time, a uid and an optional movmentId) to
 * the POSITION SQLite table through greenDAO. createTable and dropTable manage the schema,
 * bindValues writes an entity into an insert or update statement, and readKey and the two
 * readEntity methods turn a cursor row back into an entity. One column order is shared by all of
 * them: the Properties ordinal, the CREATE TABLE position, the 1-based bind index (ordinal + 1)
 * and the cursor offset (offset + ordinal) must stay in step.
 */
package com.zenbeza.microcomm.healthy.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenbeza.microcomm.healthy.bean.Position;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PositionDao extends AbstractDao<Position, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "POSITION";

    /**
     * Properties of entity Position.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal doubles as the cursor offset read below; Id is the only property flagged as
         * primary key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * lg and la are primitive doubles, so they are declared NOT NULL and are read without a
         * null check.
         */
        public final static Property Lg = new Property(1, double.class, "lg", false, "LG");
        public final static Property La = new Property(2, double.class, "la", false, "LA");
        public final static Property Time = new Property(3, int.class, "time", false, "TIME");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        /**
         * A nullable Long, so a Position with no movmentId is stored as NULL.
         */
        public final static Property MovmentId = new Property(5, Long.class, "movmentId", false, "MOVMENT_ID");
    }


    public PositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the concatenation valid, giving CREATE TABLE IF NOT EXISTS
        // "POSITION" (...) when true and CREATE TABLE "POSITION" (...) when false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"POSITION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LG\" REAL NOT NULL ," + // 1: lg
                "\"LA\" REAL NOT NULL ," + // 2: la
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"UID\" TEXT," + // 4: uid
                "\"MOVMENT_ID\" INTEGER);"); // 5: movmentId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Position entity) {
        // Statements are reused between entities, so without clearing, a null uid or movmentId
        // skipped below would keep the previous entity's value; cleared parameters bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id bound to NULL, so SQLite's AUTOINCREMENT assigns a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound, since their columns are NOT NULL.
        stmt.bindDouble(2, entity.getLg());
        stmt.bindDouble(3, entity.getLa());
        stmt.bindLong(4, entity.getTime());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }

        Long movmentId = entity.getMovmentId();
        if (movmentId != null) {
            stmt.bindLong(6, movmentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Position entity) {
        // Wraps the platform statement so both overloads share one binding body.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Position readEntity(Cursor cursor, int offset) {
        // Argument order must match Position's constructor; only id, uid and movmentId are
        // null-checked, because the other columns are NOT NULL.
        Position entity = new Position( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // lg
            cursor.getDouble(offset + 2), // la
            cursor.getInt(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // movmentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Position entity, int offset) {
        // Refreshes an existing entity in place with the same column mapping as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLg(cursor.getDouble(offset + 1));
        entity.setLa(cursor.getDouble(offset + 2));
        entity.setTime(cursor.getInt(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMovmentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Position entity, long rowId) {
        // Stores the row id SQLite generated, so a freshly inserted entity gets its key and hasKey
        // becomes true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Position entity) {
        // Null-safe, whereas hasKey dereferences its argument and needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Position entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO run update statements for Position rows.
        return true;
    }

}
