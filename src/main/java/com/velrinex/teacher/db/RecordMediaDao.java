/*
 * Maps RecordMedia entities to the sixteen-column RECORD_MEDIA SQLite table for greenDAO. Column
 * order is fixed by the Properties ordinals. createTable declares the columns in that order,
 * bindValues fills statement slots at ordinal + 1, and both readEntity forms read cursor columns
 * at offset + ordinal, so all four must change together. Only id, courseId and coursePageId may be
 * null. The id is left unbound on insert so SQLite assigns the row id, which updateKeyAfterInsert
 * copies back into the entity.
 */
package com.velrinex.teacher.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RECORD_MEDIA".
*/
public class RecordMediaDao extends AbstractDao<RecordMedia, Long> {

    public static final String TABLENAME = "RECORD_MEDIA";

    /**
     * Properties of entity RecordMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column position used by the bind and read methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Length = new Property(3, long.class, "length", false, "LENGTH");
        public final static Property TimeStamp = new Property(4, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property UploadState = new Property(5, int.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property PlayState = new Property(6, int.class, "playState", false, "PLAY_STATE");
        public final static Property Progress = new Property(7, long.class, "progress", false, "PROGRESS");
        public final static Property Size = new Property(8, long.class, "size", false, "SIZE");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property Position = new Property(10, int.class, "position", false, "POSITION");
        /**
         * CourseId and CoursePageId use boxed Long to match their nullable columns. The other
         * numeric properties are primitives backed by NOT NULL columns.
         */
        public final static Property CourseId = new Property(11, Long.class, "courseId", false, "COURSE_ID");
        public final static Property CoursePageId = new Property(12, Long.class, "coursePageId", false, "COURSE_PAGE_ID");
        public final static Property IsLessonsExercise = new Property(13, String.class, "isLessonsExercise", false, "ISLESSONSEXERCISE");
        public final static Property PageId = new Property(14, String.class, "pageId", false, "PAGEID");
        public final static Property LessonsId = new Property(15, String.class, "lessonsId", false, "LESSONSID");
    }


    /**
     * This constructor leaves the DAO without a session; the second one attaches it to a
     * DaoSession.
     */
    public RecordMediaDao(DaoConfig config) {
        super(config);
    }
    
    public RecordMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'RECORD_MEDIA'
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is SQLite's row id, so a NULL id on insert receives the next row
        // number. Every other column except the two course ids is NOT NULL, so a row missing any
        // of those values is rejected.
        db.execSQL("CREATE TABLE " + constraint + "'RECORD_MEDIA' (" +
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: userId
                "'NAME' TEXT NOT NULL ," + // 2: name
                "'LENGTH' INTEGER NOT NULL ," + // 3: length
                "'TIME_STAMP' INTEGER NOT NULL ," + // 4: timeStamp
                "'UPLOAD_STATE' INTEGER NOT NULL ," + // 5: uploadState
                "'PLAY_STATE' INTEGER NOT NULL ," + // 6: playState
                "'PROGRESS' INTEGER NOT NULL ," + // 7: progress
                "'SIZE' INTEGER NOT NULL ," + // 8: size
                "'PATH' TEXT NOT NULL ," + // 9: path
                "'POSITION' INTEGER NOT NULL ," + // 10: position
                "'COURSE_ID' INTEGER," + // 11: courseId
                "'COURSE_PAGE_ID' INTEGER," + // 12: coursePageId
                "'ISLESSONSEXERCISE' TEXT NOT NULL," + // 13: isLessonsExercise
                "'PAGEID' TEXT NOT NULL," + // 14: pageId
                "'LESSONSID' TEXT NOT NULL);"); // 15: lessonsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORD_MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecordMedia entity) {
        // The statement is reused, so it must be cleared first. Any slot left unbound below, such
        // as a null id or courseId, then goes to the database as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        // Android's bindString rejects null. Name, path, isLessonsExercise, pageId and lessonsId
        // must therefore be set before the entity is saved.
        stmt.bindString(3, entity.getName());
        stmt.bindLong(4, entity.getLength());
        stmt.bindLong(5, entity.getTimeStamp());
        stmt.bindLong(6, entity.getUploadState());
        stmt.bindLong(7, entity.getPlayState());
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getSize());
        stmt.bindString(10, entity.getPath());
        stmt.bindLong(11, entity.getPosition());
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(12, courseId);
        }
 
        Long coursePageId = entity.getCoursePageId();
        if (coursePageId != null) {
            stmt.bindLong(13, coursePageId);
        }
        stmt.bindString(14, entity.getIsLessonsExercise());
        stmt.bindString(15, entity.getPageId());
        stmt.bindString(16, entity.getLessonsId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, at column offset + 0, and returns null for a NULL id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecordMedia readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal. With offset 5, for example, name comes from column
        // 7 and lessonsId from column 20. Nullable columns are checked with isNull first so they
        // map to null rather than 0.
        RecordMedia entity = new RecordMedia(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3), // length
            cursor.getLong(offset + 4), // timeStamp
            cursor.getInt(offset + 5), // uploadState
            cursor.getInt(offset + 6), // playState
            cursor.getLong(offset + 7), // progress
            cursor.getLong(offset + 8), // size
            cursor.getString(offset + 9), // path
            cursor.getInt(offset + 10), // position
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // courseId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // coursePageId
            cursor.getString(offset + 13), // isLessonsExercise
            cursor.getString(offset + 14), // pageId
            cursor.getString(offset + 15) // lessonsId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordMedia entity, int offset) {
        // Overwrites every field of an entity the caller already holds, using the same column
        // layout, instead of allocating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setLength(cursor.getLong(offset + 3));
        entity.setTimeStamp(cursor.getLong(offset + 4));
        entity.setUploadState(cursor.getInt(offset + 5));
        entity.setPlayState(cursor.getInt(offset + 6));
        entity.setProgress(cursor.getLong(offset + 7));
        entity.setSize(cursor.getLong(offset + 8));
        entity.setPath(cursor.getString(offset + 9));
        entity.setPosition(cursor.getInt(offset + 10));
        entity.setCourseId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCoursePageId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setIsLessonsExercise(cursor.getString(offset + 13));
        entity.setPageId(cursor.getString(offset + 14));
        entity.setLessonsId(cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecordMedia entity, long rowId) {
        // Copies SQLite's assigned row id into the entity, so an entity inserted with a null id
        // afterwards carries its database key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordMedia entity) {
        // Returns null both for a null entity and for an entity whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this table by id.
        return true;
    }
    
}
