/*
 * Creates the single RecordMedia DAO for one database session from a prototype config map and
 * registers it with the greenDAO session. The DAO gets its own identity scope of the given type,
 * and clear() empties that scope's cached entities.
 */
package com.velrinex.teacher.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig recordMediaDaoConfig;

    private final RecordMediaDao recordMediaDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared prototype config unchanged, so each session gets a separate
        // identity scope.
        recordMediaDaoConfig = daoConfigMap.get(RecordMediaDao.class).clone();
        recordMediaDaoConfig.initIdentityScope(type);

        recordMediaDao = new RecordMediaDao(recordMediaDaoConfig, this);

        registerDao(RecordMedia.class, recordMediaDao);
    }

    public void clear() {
        recordMediaDaoConfig.getIdentityScope().clear();
    }

    public RecordMediaDao getRecordMediaDao() {
        return recordMediaDao;
    }

}
