/*
 * Stand-in for the platform's logger interface: the calls the project makes, slf4j style with {}
 * placeholders.
 */
package com.huawei.bsp.log;

public interface Logger {
    boolean isInfoEnabled();

    boolean isDebugEnabled();

    void debug(Object msg);

    void debug(Object msg, Throwable t);

    void debug(String format, Object... args);

    void info(Object msg);

    void info(Object msg, Throwable t);

    void info(String format, Object... args);

    void warn(Object msg);

    void warn(Object msg, Throwable t);

    void warn(String format, Object... args);

    void error(Object msg);

    void error(Object msg, Throwable t);

    void error(String format, Object... args);
}
