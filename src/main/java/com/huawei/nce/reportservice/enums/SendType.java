package com.huawei.nce.reportservice.enums;

/**
 * Destinations an export can be sent to; only these two exist.
 */
public enum SendType {
    /**
     * Send to sftp server
     */
    SFTP,

    /**
     * Send to other
     */
    OTHER
}
