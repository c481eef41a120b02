/*
 * Stand-in for the platform's operation log entry: who did what to which object, from where,
 * when, and with which level and result.
 */
package com.misara.cbb.common.log;

import lombok.Data;

@Data
public class OperLogInfo {
    private long dateTime;

    private int level;

    private int result;

    private String userId;

    private String terminal;

    private String targetObj;

    private String source;

    private String operation;

    private String detail;
}
