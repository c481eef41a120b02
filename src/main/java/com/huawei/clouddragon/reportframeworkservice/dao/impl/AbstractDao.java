/*
 * Base for DAOs whose MapperManager and database name are set through setters, with getMapper
 * looking up mappers in dbName. mapperMgr is package-private, so subclasses in this package read
 * it directly.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.huawei.bsp.mybatis.session.MapperManager;

public class AbstractDao {
    MapperManager mapperMgr;
    private String dbName;

    public <T> T getMapper(Class<T> type) {
        return (T) mapperMgr.getMapper(type, dbName);
    }

    public MapperManager getMapperMgr() {
        return mapperMgr;
    }

    public String getDbName(){
        return dbName;
    }

    public void setMapperMgr(MapperManager mapperMgr) {
        this.mapperMgr = mapperMgr;
    }

    public void setDbName(String dbName){
        this.dbName = dbName;
    }
}
