/*
 * Stand-in for the call-chain tracer's extra info: there is no tracer here, so an error recorded
 * on the current call chain is written to the log.
 */
package com.huawei.u2020.callchain.extinfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrackerExt {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrackerExt.class);

    private static final TrackerExt INSTANCE = new TrackerExt();

    private TrackerExt() {
    }

    public static TrackerExt getInstance() {
        return INSTANCE;
    }

    public void addErrorInfo2ExtInfo(OpsStatus status, String errorCode, String errorMsg) {
        LOGGER.warn("call chain {} {}: {}", status, errorCode, errorMsg);
    }
}
