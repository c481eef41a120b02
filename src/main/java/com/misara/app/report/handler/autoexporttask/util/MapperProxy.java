/*
 * Holds a shared MapperManager and a data source name, defaulting to "reportframeworkdb", and
 * hands out mappers bound to that source. Each call re-applies the data source to the manager
 * before returning it. While no manager is set, both getMapper methods return null.
 */
package com.misara.app.report.handler.autoexporttask.util;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.util.Optional;

public class MapperProxy {

    private MapperManager mapper;

    private String dataSource = "reportframeworkdb";

    public <T> T getMapper(Class<T> mapInf) {

        // A null manager turns into a null result instead of an exception.
        return Optional.ofNullable(getMapper())
                .map(mp -> mp.getMapper(mapInf))
                .orElse(null);
    }

    public MapperManager getMapper() {

        if (null != mapper) {
            mapper.setDatasource(dataSource);
            return this.mapper;
        } else {
            return null;
        }
    }

    public void setMapper(MapperManager mapper) {
        this.mapper = mapper;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }

}
