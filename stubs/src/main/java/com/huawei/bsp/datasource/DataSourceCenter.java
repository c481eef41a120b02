/*
 * Stand-in for the platform's data source center: Redis connections from one pool on the server
 * named by the stand-ins' settings (redis.host, redis.port), whatever cache the caller names.
 */
package com.huawei.bsp.datasource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import stub.StubSettings;

public final class DataSourceCenter {
    private static final DataSourceCenter INSTANCE = new DataSourceCenter();

    private JedisPool pool;

    private DataSourceCenter() {
    }

    public static DataSourceCenter getInstance() {
        return INSTANCE;
    }

    /**
     * A pooled connection; closing it gives it back to the pool.
     */
    public Jedis getRedis(String namespace, String name) {
        return pool().getResource();
    }

    private synchronized JedisPool pool() {
        if (pool == null) {
            pool = new JedisPool(StubSettings.get("redis.host"), Integer.parseInt(StubSettings.get("redis.port")));
        }
        return pool;
    }
}
