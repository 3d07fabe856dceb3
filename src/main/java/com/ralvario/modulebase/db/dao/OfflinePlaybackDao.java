/*
 * Maps rows of one SQLite table to OfflinePlaybackBean objects and back. The constructor takes the
 * shared helper under a class lock, building a new one only on first use or when the application
 * context differs, and then opens the writable database. Reads return beans in id order, which is
 * insertion order. Updates and deletes select by room_no, so they touch every row with that room.
 */
package com.ralvario.modulebase.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access to the offline playback table. One helper is shared by all instances, so the
 * pool threads of a download and the UI use the same connection.
 */
public class OfflinePlaybackDao {

    private static final String TABLE = "offline_playback";
    /**
     * Guarded by the class lock in the constructor, and reused by every instance.
     */
    private static DbHelper sHelper;

    private final SQLiteDatabase mDb;

    public OfflinePlaybackDao(Context context) {
        // The lock stops two threads from each building a helper on first use.
        synchronized (OfflinePlaybackDao.class) {
            // Uses the application context so the helper does not hold the context passed in; the
            // identity comparison below checks against it.
            Context app = context.getApplicationContext();
            if (sHelper == null || sHelper.context != app) {
                sHelper = new DbHelper(app);
            }
            // On first use this runs onCreate to build the table. It throws SQLiteException if the
            // database cannot be opened.
            mDb = sHelper.getWritableDatabase();
        }
    }

    public List<OfflinePlaybackBean> queryByRoomNo(String roomNo) {
        return query("room_no = ?", new String[]{roomNo});
    }

    /**
     * Rows of the room whatever their status; the caller checks isDownload.
     */
    public List<OfflinePlaybackBean> queryFinishDone(String roomNo) {
        return query("room_no = ?", new String[]{roomNo});
    }

    public List<OfflinePlaybackBean> queryListDownloadDone() {
        // The text argument "1" matches the INTEGER column because SQLite converts it to a number
        // before comparing.
        return query("is_download = ?", new String[]{"1"});
    }

    /**
     * room_no has no unique key, so inserting a room that already has a row adds a second row.
     */
    public void insert(OfflinePlaybackBean bean) {
        ContentValues values = new ContentValues();
        values.put("room_no", bean.getRoomNo());
        values.put("type", bean.getType());
        // A null Long is stored as SQL NULL.
        values.put("start_time", bean.getStartTime());
        values.put("end_time", bean.getEndTime());
        values.put("teacher_name", bean.getTeacherName());
        values.put("course_name", bean.getCourseName());
        values.put("class_name", bean.getClassName());
        values.put("session_name", bean.getSessionName());
        values.put("image_teacher", bean.getImageTeacher());
        values.put("size", bean.getSize());
        values.put("teacher_id", bean.getTeacherId());
        values.put("teacher_tag", bean.getTeacherTag());
        values.put("is_download", bean.getIsDownload());
        mDb.insert(TABLE, null, values);
    }

    /**
     * Sets both the status and the size on every row of the room.
     */
    public void update(String roomNo, int isDownload, long size) {
        ContentValues values = new ContentValues();
        values.put("is_download", isDownload);
        values.put("size", size);
        mDb.update(TABLE, values, "room_no = ?", new String[]{roomNo});
    }

    public void updateIsDownloadFinish(String roomNo, int isDownload) {
        ContentValues values = new ContentValues();
        values.put("is_download", isDownload);
        mDb.update(TABLE, values, "room_no = ?", new String[]{roomNo});
    }

    public void delete(OfflinePlaybackBean bean) {
        // Only the bean's roomNo is read, and every row of that room is removed.
        mDb.delete(TABLE, "room_no = ?", new String[]{bean.getRoomNo()});
    }

    private List<OfflinePlaybackBean> query(String selection, String[] args) {
        List<OfflinePlaybackBean> list = new ArrayList<>();
        // A null column list selects all columns, and ordering by id keeps insertion order. The
        // cursor closes when the block ends, even on an exception.
        try (Cursor c = mDb.query(TABLE, null, selection, args, null, null, "id")) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the schema. NULL times become null rather than 0.
                list.add(new OfflinePlaybackBean(
                        c.getString(c.getColumnIndexOrThrow("type")),
                        c.isNull(c.getColumnIndexOrThrow("start_time")) ? null : c.getLong(c.getColumnIndexOrThrow("start_time")),
                        c.isNull(c.getColumnIndexOrThrow("end_time")) ? null : c.getLong(c.getColumnIndexOrThrow("end_time")),
                        c.getString(c.getColumnIndexOrThrow("teacher_name")),
                        c.getString(c.getColumnIndexOrThrow("course_name")),
                        c.getString(c.getColumnIndexOrThrow("class_name")),
                        c.getString(c.getColumnIndexOrThrow("session_name")),
                        c.getString(c.getColumnIndexOrThrow("image_teacher")),
                        c.getLong(c.getColumnIndexOrThrow("size")),
                        c.getString(c.getColumnIndexOrThrow("teacher_id")),
                        c.getString(c.getColumnIndexOrThrow("teacher_tag")),
                        c.getString(c.getColumnIndexOrThrow("room_no")),
                        c.getInt(c.getColumnIndexOrThrow("is_download"))));
            }
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        final Context context;

        DbHelper(Context context) {
            // Database file name and schema version 1; onCreate runs only when the file does not
            // exist yet.
            super(context, "offline_playback.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, room_no TEXT, type TEXT,"
                    + " start_time INTEGER, end_time INTEGER, teacher_name TEXT, course_name TEXT, class_name TEXT,"
                    + " session_name TEXT, image_teacher TEXT, size INTEGER, teacher_id TEXT, teacher_tag TEXT,"
                    + " is_download INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
