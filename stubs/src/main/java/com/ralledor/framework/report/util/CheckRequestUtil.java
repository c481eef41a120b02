/*
 * Stand-in for the report framework's checks of analysis requests: 1 when the request can be run,
 * -1 when not. Every request needs a period of at most 4 characters and names, ids and object ids
 * free of line breaks, quotes and shell characters; each analysis adds what it reads (objects,
 * indicators, a time window with its start before its end).
 */
package com.ralledor.framework.report.util;

import java.util.List;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.XCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CheckRequestUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckRequestUtil.class);

    private static final String SAFE_TEXT = "^[^\\r\\n\"';\\^\\|\\&><\\[\\]`]*$";

    private static final int MAX_PERIOD_LENGTH = 4;

    private static final int OK = 1;

    private static final int FAIL = -1;

    private CheckRequestUtil() {
    }

    public static int checkAnalyzeDataReqDto(AnalyzeDataReqDto request) {
        if (request == null) {
            LOGGER.error("no analysis request");
            return FAIL;
        }
        String period = request.getPeriod();
        if (period == null || period.isEmpty() || period.length() > MAX_PERIOD_LENGTH || !isSafe(period)) {
            LOGGER.error("invalid period {}", period);
            return FAIL;
        }
        if (!isSafe(request.getResType()) || !conditionsSafe(request.getIcondition())
                || !conditionsSafe(request.getPcondition())) {
            LOGGER.error("invalid resource type or condition");
            return FAIL;
        }
        if (request.getObjList() != null) {
            for (String objId : request.getObjList()) {
                if (objId == null || !isSafe(objId)) {
                    LOGGER.error("invalid object id {}", objId);
                    return FAIL;
                }
            }
        }
        return OK;
    }

    public static int checkRingCompareReqDto(AnalyzeDataReqDto request) {
        return checkObjectsAndIndicators(request) && windowValid(request.getDateFrom(), request.getDateTo())
                ? OK : FAIL;
    }

    public static int checkSameCompareReqDto(SameCompareReqDto request) {
        return checkObjectsAndIndicators(request) && windowValid(request.getCurDateFrom(), request.getCurDateTo())
                && windowValid(request.getPreDateFrom(), request.getPreDateTo()) ? OK : FAIL;
    }

    public static int checkIndicatorCompareReqDto(AnalyzeDataReqDto request) {
        return checkAnalyzeDataReqDto(request) > 0 && notEmpty(request.getIcondition())
                && windowValid(request.getDateFrom(), request.getDateTo()) ? OK : FAIL;
    }

    public static int checkAnalyzeGroupReqDto(AnalyzeDataReqDto request) {
        return checkAnalyzeDataReqDto(request) > 0 && notEmpty(request.getIcondition())
                && windowValid(request.getDateFrom(), request.getDateTo()) ? OK : FAIL;
    }

    public static int checkAnalyzeCompareReqDto(AnalyzeDataReqDto request) {
        return checkObjectsAndIndicators(request) && windowValid(request.getDateFrom(), request.getDateTo())
                ? OK : FAIL;
    }

    private static boolean checkObjectsAndIndicators(AnalyzeDataReqDto request) {
        return checkAnalyzeDataReqDto(request) > 0 && notEmpty(request.getObjList())
                && notEmpty(request.getIcondition());
    }

    private static boolean windowValid(long from, long to) {
        if (from < 0 || from >= to) {
            LOGGER.error("invalid time window [{}, {}]", from, to);
            return false;
        }
        return true;
    }

    private static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    private static boolean conditionsSafe(List<XCondition> conditions) {
        if (conditions == null) {
            return true;
        }
        for (XCondition condition : conditions) {
            if (condition == null || !isSafe(condition.getName()) || !isSafe(condition.getId())
                    || !isSafe(condition.getResTypeID())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSafe(String text) {
        return text == null || text.matches(SAFE_TEXT);
    }
}
