/*
 * Guard helpers that log an error and throw a ServiceException when the given condition is true,
 * and do nothing when it is false.
 */
package com.misara.app.report.util;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 异常处理工具类
 *
 */
public final class ExceptionUtils {

    /**
     * 日志
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(ExceptionUtils.class);

    private ExceptionUtils() {
    }

    /**
     * Throws a new ServiceException carrying msg.
     */
    public static void checkCondition(boolean checkCondition, String msg) throws ServiceException {
        if (checkCondition) {
            LOGGER.error("[ERROR]: msg {}.", msg);
            throw new ServiceException(msg);
        }
    }

    /**
     * Like the two-argument form, but also sets the given HTTP status code on the new exception.
     */
    public static void checkCondition(boolean checkCondition, String msg, int httpCode) throws ServiceException {
        if (checkCondition) {
            LOGGER.error("[Error]: msg {}, httpCode {}", msg, httpCode);
            ServiceException serviceException = new ServiceException(msg);
            serviceException.setHttpCode(httpCode);
            throw serviceException;
        }
    }

    /**
     * Rethrows the given exception unchanged; a null exception means nothing is thrown even when
     * the condition holds.
     */
    public static void checkCondition(boolean checkCondition, ServiceException exception) throws ServiceException {
        if (checkCondition && exception != null) {
            LOGGER.error("[Error]: msg {}, exception httpCode {}", exception.getMessage(), exception.getHttpCode());
            throw exception;
        }
    }
}
