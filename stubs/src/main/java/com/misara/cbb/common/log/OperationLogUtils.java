/*
 * Stand-in for the platform's operation log: each entry is written, with its fields, to the
 * service's log through slf4j (logger "misara.operation").
 */
package com.misara.cbb.common.log;

import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.time.Instant;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OperationLogUtils {
    private static final Logger LOG = LoggerFactory.getLogger("misara.operation");

    private OperationLogUtils() {
    }

    /**
     * Writes one entry for the signed-in user of the request (user "system" and the local host
     * address when there is no request or no user).
     */
    public static void writeLogString(HttpServletRequest request, LogLevel level, String targetObj, String source,
        String operation, String detail, LogResult result) {
        OperLogInfo info = new OperLogInfo();
        info.setDateTime(System.currentTimeMillis());
        info.setLevel(level.getValue());
        info.setResult(result.getValue());
        info.setTargetObj(targetObj);
        info.setSource(source);
        info.setOperation(operation);
        info.setDetail(detail);
        String user = request == null ? null : HttpContextUtil.getUserName(request);
        String address = request == null ? null : HttpContextUtil.getLoginAddress(request);
        info.setUserId(user == null || user.isEmpty() ? "system" : user);
        info.setTerminal(address == null || address.isEmpty() ? SysEnvironment.getLocalHostIP() : address);
        writeLog(info);
    }

    public static void writeLog(OperLogInfo info) {
        LOG.info("time={} user={} terminal={} level={} result={} object={} source={} operation={} detail={}",
            Instant.ofEpochMilli(info.getDateTime()), info.getUserId(), info.getTerminal(), levelName(info.getLevel()),
            info.getResult() == LogResult.SUCCESSFUL.getValue() ? LogResult.SUCCESSFUL : LogResult.FAILURE,
            info.getTargetObj(), info.getSource(), info.getOperation(), info.getDetail());
    }

    private static String levelName(int value) {
        for (LogLevel level : LogLevel.values()) {
            if (level.getValue() == value) {
                return level.name();
            }
        }
        return String.valueOf(value);
    }
}
