/*
 * Removes Redis keys once at startup, keeping any key whose name contains "timeCookieMap". The
 * work runs on a one-thread scheduled executor, so bean creation does not wait for the scan; the
 * executor is shut down when the bean is destroyed.
 */
package com.huawei.clouddragon.utrafficreportservice.init;

import com.huawei.bsp.datasource.DataSourceCenter;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.resps.ScanResult;

/**
 * redis key工具类
 */
@Component
public class RedisExpireUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisExpireUtil.class);

    /**
     * One worker thread, so the cleanup task never runs in parallel with itself.
     */
    private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);

    private Jedis getRedis() {
        // Each call takes a fresh connection for the "reportrdb" source; the caller must close it,
        // as init does with try-with-resources.
        return DataSourceCenter.getInstance().getRedis("reportrdb", "reportrdb");
    }

    /**
     * 初始化，启动时清理除timeCookieMap以外的redis key
     */
    @PostConstruct
    public void init() {
        // Submitted, not run inline, so @PostConstruct returns at once and the deletion finishes
        // in the background.
        executorService.execute(() -> {
            try (Jedis redis = getRedis()) {
                String cursor = "0";
                do {
                    // Each pass reads one batch from the current cursor. The loop stops once the
                    // cursor returned by the server is back at "0".
                    ScanResult<String> scanResult = redis.scan(cursor);
                    cursor = scanResult.getCursor();
                    List<String> keys = scanResult.getResult();
                    LOGGER.warn("keys = {}", keys.size());
                    // In a do-while, continue jumps to the loop condition, so an empty batch with
                    // a nonzero cursor still moves on to the next scan.
                    if (keys.isEmpty()) {
                        continue;
                    }
                    for (String key : keys) {
                        // Every key not containing "timeCookieMap" is deleted one DEL at a time; a
                        // null key passes this test and reaches del.
                        if (key != null && key.contains("timeCookieMap")) {
                            continue;
                        }
                        redis.del(key);
                    }
                } while (!"0".equals(cursor));
            }
        });
    }

    /**
     * 销毁时调用
     */
    @PreDestroy
    public void destroy() {
        if (executorService != null) {
            // shutdown stops new tasks but lets a scan already running finish.
            executorService.shutdown();
        }
    }

}
