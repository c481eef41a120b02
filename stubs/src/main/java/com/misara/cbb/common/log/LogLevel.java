/*
 * Stand-in for the platform's operation log levels.
 */
package com.misara.cbb.common.log;

public enum LogLevel {
    MINOR(1),
    WARNING(2),
    RISK(3);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
