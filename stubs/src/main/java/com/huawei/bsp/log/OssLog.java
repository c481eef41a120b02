/*
 * Stand-in for the platform's logger: writes through slf4j.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

public class OssLog implements Logger {
    private final org.slf4j.Logger log;

    protected OssLog(String name) {
        this.log = LoggerFactory.getLogger(name);
    }

    @Override
    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    @Override
    public void debug(Object msg) {
        log.debug(String.valueOf(msg));
    }

    @Override
    public void debug(Object msg, Throwable t) {
        log.debug(String.valueOf(msg), t);
    }

    @Override
    public void debug(String format, Object... args) {
        log.debug(format, args);
    }

    @Override
    public void info(Object msg) {
        log.info(String.valueOf(msg));
    }

    @Override
    public void info(Object msg, Throwable t) {
        log.info(String.valueOf(msg), t);
    }

    @Override
    public void info(String format, Object... args) {
        log.info(format, args);
    }

    @Override
    public void warn(Object msg) {
        log.warn(String.valueOf(msg));
    }

    @Override
    public void warn(Object msg, Throwable t) {
        log.warn(String.valueOf(msg), t);
    }

    @Override
    public void warn(String format, Object... args) {
        log.warn(format, args);
    }

    @Override
    public void error(Object msg) {
        log.error(String.valueOf(msg));
    }

    @Override
    public void error(Object msg, Throwable t) {
        log.error(String.valueOf(msg), t);
    }

    @Override
    public void error(String format, Object... args) {
        log.error(format, args);
    }
}
