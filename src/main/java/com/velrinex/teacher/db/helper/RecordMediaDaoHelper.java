/*
 * Wraps the RecordMedia DAO from JdxkDbHelper with insert-or-update, update, delete and filtered
 * list queries, and tells registered listeners after each single-record write. The one instance
 * fetches the DAO once, in its constructor. JdxkDbHelper.init must therefore have run before the
 * first getInstance call, or mDao stays null for the life of the instance. With a null DAO, writes
 * are skipped and the list queries return empty lists. The state queries match the user id stored
 * in SharedPrefHelper and return the newest TimeStamp first.
 */
package com.velrinex.teacher.db.helper;

import android.content.Context;

import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.RecordMediaDao;
import com.velrinex.teacher.db.RecordMediaDao.Properties;
import com.velrinex.teacher.listener.RecordMediaDaoListener;
import com.velrinex.teacher.utils.SharedPrefHelper;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class RecordMediaDaoHelper {

    private Context mContext;

    private static RecordMediaDaoHelper mInstance = null;

    private RecordMediaDao mDao;

    /**
     * Created on the first addListener call; null simply means nobody is listening yet.
     */
    private List<RecordMediaDaoListener> mListeners;

    private static final String PATTERN = "#.00";

    private RecordMediaDaoHelper() {
        mContext = AppApplication.getInstance().getApplicationContext();

        if (mDao == null) {
            // Nothing reassigns mDao later, so a null returned here because the database was not
            // yet initialized is permanent.
            mDao = JdxkDbHelper.getInstance(mContext).getLocalRecordMediaDao();
        }
    }

    /**
     * @Methods Name : getInstance()
     * @Description : 获取RecordMediaDaoHelper对象
     * @return RecordMediaDaoHelper
     */
    public static RecordMediaDaoHelper getInstance() {
        if (mInstance == null) {
            synchronized (RecordMediaDaoHelper.class) {
                if (mInstance == null) {
                    // The first call builds the helper and binds the DAO at that moment.
                    mInstance = new RecordMediaDaoHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * @Methods Name : addListener()
     * @Description : 增加listener
     * @param listener
     * @return void
     */
    public void addListener(RecordMediaDaoListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<RecordMediaDaoListener>();
        }
        // contains uses equals, so registering the same listener twice still gives one callback
        // per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * @Methods Name : removeListener()
     * @Description : 移除listeners某一个listener
     * @param listener
     * @return void
     */
    public void removeListener(RecordMediaDaoListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * @Methods Name : insert()
     * @Description : 向数据库中添加一条视频对应的记录，已存在时更新
     * @param entity
     * @return void
     */
    public void insert(RecordMedia entity) {
        // Routes by primary key: an id already in the table becomes an update, and an unknown id
        // becomes an insert. Each path notifies listeners once.
        if (ifHasRecordMedia(entity)) {
            update(entity);
        } else if (mDao != null) {
            mDao.insert(entity);
            notifyDataSetChanged();
        }
    }

    /**
     * @Methods Name : ifHasRecordMedia()
     * @Description : 数据库中是否已有相同id的记录
     * @param entity
     * @return boolean
     */
    public boolean ifHasRecordMedia(RecordMedia entity) {
        List<RecordMedia> list = null;
        try {
            // The catch also covers a null mDao or a null entity, so either case reads as "no such
            // record" and insert falls through to its own null check.
            WhereCondition whereCondition = Properties.Id.eq(entity.getId());
            list = mDao.queryBuilder().where(whereCondition).list();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @Methods Name : notifyDataSetChanged()
     * @Description : 通知数据库监听者， 数据库已经发生了改变
     * @return void
     */
    public void notifyDataSetChanged() {
        if (mListeners != null) {
            // Callbacks run synchronously on the calling thread, in the order the listeners were
            // added.
            for (RecordMediaDaoListener listener : mListeners) {
                listener.recordMediaDatabaseChanged();
            }
        }
    }

    /**
     * @Methods Name : update()
     * @Description : 更新数据库中的一条记录
     * @param entity
     * @return void
     */
    public void update(RecordMedia entity) {
        // Entities without an id are skipped, because the DAO update matches the row by id.
        if (mDao != null && entity.getId() != null) {
            mDao.update(entity);
            notifyDataSetChanged();
        }
    }

    /**
     * @Methods Name : delete()
     * @Description : 删除数据库中的一条记录
     * @param entity
     * @return void
     */
    public void delete(RecordMedia entity) {
        // Same id rule as update: an entity with no id is ignored and no listener is told.
        if (mDao != null && entity.getId() != null) {
            mDao.delete(entity);
            notifyDataSetChanged();
        }
    }

    /**
     * @Methods Name : getAllRecordMediaList()
     * @Description : 获取所有记录
     * @return List<RecordMedia>
     */
    public List<RecordMedia> getAllRecordMediaList() {
        // Returns a new empty list instead of null, so callers such as deleteAll can iterate
        // without a check.
        return mDao != null ? mDao.loadAll() : new ArrayList<RecordMedia>();
    }

    /**
     * @Methods Name : getRecordMediaListByState()
     * @Description : 获取当前用户指定上传状态的记录，按时间倒序
     * @param state
     * @return List<RecordMedia>
     */
    public List<RecordMedia> getRecordMediaListByState(int state) {
        List<RecordMedia> recordMediaList = new ArrayList<RecordMedia>();
        // The user id is read at call time, and where() joins both conditions with AND.
        WhereCondition whereCondition1 = Properties.UserId.eq(SharedPrefHelper.getUserId());
        WhereCondition whereCondition2 = Properties.UploadState.eq(state);
        try {
            recordMediaList =
                    mDao.queryBuilder().where(whereCondition1, whereCondition2)
                            .orderDesc(Properties.TimeStamp).list();
        } catch (NullPointerException e) {
            // A null mDao throws here and leaves the initial empty list as the result.
            e.printStackTrace();
        }
        return recordMediaList;
    }

    /**
     * @Methods Name : getCompleteRecordMediaList()
     * @Description : 获取上传已完成（状态2）的记录
     * @return List<RecordMedia>
     */
    public List<RecordMedia> getCompleteRecordMediaList() {
        return getRecordMediaListByState(2);
    }

    /**
     * @Methods Name : getUnCompleteRecordMediaList()
     * @Description : 获取上传未完成（状态0或1）的记录
     * @return List<RecordMedia>
     */
    public List<RecordMedia> getUnCompleteRecordMediaList() {
        List<RecordMedia> recordMediaList = new ArrayList<RecordMedia>();
        WhereCondition whereCondition1 = Properties.UserId.eq(SharedPrefHelper.getUserId());
        WhereCondition whereCondition2 = Properties.UploadState.eq(0);
        WhereCondition whereCondition3 = Properties.UploadState.eq(1);
        try {
            QueryBuilder<RecordMedia> builder = mDao.queryBuilder();
            // Builds UserId = current AND (UploadState = 0 OR UploadState = 1). Example: if the
            // user has rows in states 0, 1 and 2, the first two come back, newest first.
            recordMediaList =
                    builder.where(whereCondition1, builder.or(whereCondition2, whereCondition3))
                            .orderDesc(Properties.TimeStamp).list();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return recordMediaList;
    }

    /**
     * @Methods Name : deleteAll()
     * @Description : 删除所有数据库的对象
     * @return void
     */
    public void deleteAll() {
        List<RecordMedia> recordMediaList = getAllRecordMediaList();
        if (recordMediaList != null) {
            for (RecordMedia entity : recordMediaList) {
                if (entity != null) {
                    // Rows are deleted one by one and notifyDataSetChanged is not called, so
                    // listeners are not told. mDao is non-null here whenever the list is
                    // non-empty, since getAllRecordMediaList returns an empty list otherwise.
                    mDao.delete(entity);
                }
            }
        }

    }

    /**
     * @Methods Name : getTableName()
     * @Description : 获取当前的表名
     * @return String
     */
    public String getTableName() {
        return mDao.getTablename();
    }

}
