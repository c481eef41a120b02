/*
 * Base for DAOs that get MyBatis mappers from the Spring bean named mapperManager. getMapper
 * always uses the database named in DBConstant.DB_NAME and casts the manager's result to the
 * requested type.
 */
package com.huawei.clouddragon.reportframeworkservice.dao;

import com.huawei.bsp.mybatis.session.MapperManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class AbstractDao{
    @Autowired
    @Qualifier ("mapperManager")
    private MapperManager mapperMgr;

    public <T> T getMapper(Class<T> type) {
        return (T) mapperMgr.getMapper(type, DBConstant.DB_NAME);
    }

    public MapperManager getMapperMgr(){return mapperMgr;}

    public void setMapperMgr(MapperManager mapperMgr) {
        this.mapperMgr = mapperMgr;
    }

}
