/*
 * Hands every caller one shared run logger named "runLogger", created once when the class loads.
 */
package com.huawei.clouddragon.utrafficreportservice.logsetting;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

/**
 * 运行日志工厂，所有调用方共用同一个运行日志对象
 */
public final class MisaraLogFactory {
    /**
     * 统一运行日志
     */
    private static final Logger RUN_LOGGER = OssLogFactory.getLog("runLogger");

    private MisaraLogFactory() {
    }

    /**
     * 获取运行日志对象
     *
     * @param klass {@link Class}
     * @return 返回日志对象
     */
    public static Logger getRunLogger(Class<?> klass) {
        // The class argument is ignored, so log lines do not show the calling class.
        return RUN_LOGGER;
    }
}
