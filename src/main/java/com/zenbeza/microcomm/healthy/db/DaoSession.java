/*
 * Builds and holds greenDAO data access objects for three entities, MovementInfo, Position and
 * TrailGoalInfo, all sharing one Database. For each entity, the constructor clones that DAO's
 * configuration and sets up an identity scope of the given type. It then creates the DAO bound to
 * this session and registers it by entity class. clear() empties those identity scopes, so later
 * loads read from the database again instead of returning cached objects.
 */
package com.zenbeza.microcomm.healthy.db;

import com.zenbeza.microcomm.healthy.bean.MovementInfo;
import com.zenbeza.microcomm.healthy.bean.Position;
import com.zenbeza.microcomm.healthy.bean.TrailGoalInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig movementInfoDaoConfig;
    private final DaoConfig positionDaoConfig;
    private final DaoConfig trailGoalInfoDaoConfig;

    private final MovementInfoDao movementInfoDao;
    private final PositionDao positionDao;
    private final TrailGoalInfoDao trailGoalInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own configuration and identity scope, so entities cached
        // here are not shared with another session built from the same map. If the map has no
        // entry for this class, clone() is called on null and throws NullPointerException.
        movementInfoDaoConfig = daoConfigMap.get(MovementInfoDao.class).clone();
        movementInfoDaoConfig.initIdentityScope(type);

        positionDaoConfig = daoConfigMap.get(PositionDao.class).clone();
        positionDaoConfig.initIdentityScope(type);

        trailGoalInfoDaoConfig = daoConfigMap.get(TrailGoalInfoDao.class).clone();
        trailGoalInfoDaoConfig.initIdentityScope(type);

        movementInfoDao = new MovementInfoDao(movementInfoDaoConfig, this);
        positionDao = new PositionDao(positionDaoConfig, this);
        trailGoalInfoDao = new TrailGoalInfoDao(trailGoalInfoDaoConfig, this);

        // Registering by entity class lets the session's generic methods, which take only an
        // entity object, find the matching DAO.
        registerDao(MovementInfo.class, movementInfoDao);
        registerDao(Position.class, positionDao);
        registerDao(TrailGoalInfo.class, trailGoalInfoDao);
    }

    /**
     * Only the identity scopes are emptied; the database rows and the DAO objects remain.
     */
    public void clear() {
        movementInfoDaoConfig.clearIdentityScope();
        positionDaoConfig.clearIdentityScope();
        trailGoalInfoDaoConfig.clearIdentityScope();
    }

    public MovementInfoDao getMovementInfoDao() {
        return movementInfoDao;
    }

    public PositionDao getPositionDao() {
        return positionDao;
    }

    public TrailGoalInfoDao getTrailGoalInfoDao() {
        return trailGoalInfoDao;
    }

}
