/*
 * Keeps one shared open database for the local recordings and the greenDAO session built on it.
 * getInstance creates the single helper on its first call, and init then opens the database and
 * builds the DaoMaster and session. The session exists only after init succeeds, so
 * getLocalRecordMediaDao returns null before that or after a failed open. Every caller shares this
 * one DAO source.
 */
package com.velrinex.teacher.db.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velrinex.teacher.db.DaoMaster;
import com.velrinex.teacher.db.DaoSession;
import com.velrinex.teacher.db.RecordMediaDao;

public class JdxkDbHelper {
    private SQLiteDatabase mDb;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private static JdxkDbHelper instance = null;
    private Context mContext;
    private static final String DB_NAME = "Jdxk.db";

    private static final String SECRECT_NAME = "Jdxk_Secrect";

    private JdxkDbHelper(Context context) {
        mContext = context;
    }

    /**
     * @Methods Name : getInstance()
     * @Description : 单例，获取数据库管理对象
     * @param context
     */
    public static JdxkDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (JdxkDbHelper.class) {
                if (instance == null) {
                    // The context from the first call is kept for the life of the helper, and
                    // contexts passed on later calls are ignored.
                    instance = new JdxkDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * @Methods Name : init()
     * @Description : 初始化数据库，确保数据库的表都存在
     * @return void
     */
    public void init() throws SQLException {
        try {
            // An upgrade keeps the stored records and only adds missing tables.
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(mContext, DB_NAME, null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DaoMaster.createAllTables(db, true);
                }
            };
            // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade as
            // needed, so the tables exist before DaoMaster wraps the database.
            mDb = helper.getWritableDatabase();
            mDaoMaster = new DaoMaster(mDb);
            mDaoSession = mDaoMaster.newSession();
        } catch (SQLException e) {
            // On failure the fields keep their old values, which are null on a first call, so
            // later DAO lookups return null instead of throwing.
            e.printStackTrace();
        }

    }

    /**
     * @Methods Name : getLocalRecordMediaDao()
     * @Description : 获取录制记录的Dao，数据库未初始化时返回null
     * @return RecordMediaDao
     */
    public RecordMediaDao getLocalRecordMediaDao() {
        return mDaoSession != null ? mDaoSession.getRecordMediaDao() : null;
    }

}
