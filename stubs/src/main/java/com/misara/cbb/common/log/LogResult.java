/*
 * Stand-in for the platform's operation log results.
 */
package com.misara.cbb.common.log;

public enum LogResult {
    SUCCESSFUL(0),
    FAILURE(1);

    private final int value;

    LogResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
