/*
 * Validates a top-N analysis request, first with the shared CheckRequestUtil checks and then with
 * limits on object count, topN, sort orders, resource type and filter conditions. Any failed check
 * returns -1; a request that passes them all returns 1.
 */
package com.misara.app.report.resource;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;
import com.ralledor.framework.report.util.CheckRequestUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check ReqDto
 *
 */
public final class MobileCheckRequestUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobileCheckRequestUtil.class);

    /**
     * 30
     */
    private static final int NUM30 = 30;

    /**
     * 1000
     */
    private static final int NUM1000 = 1000;

    private MobileCheckRequestUtil() {

    }

    /**
     * ReqDto参数合法性检查
     *
     * @param request 输入dto类
     * @return 检查结果，返回1，表示成功，返回-1表示失败
     */
    public static int checkAnalyzeTopNReqDto(AnalyzeDataReqDto request) {
        // A negative result from the generic check rejects the request before any of the specific
        // limits are looked at.
        int check = CheckRequestUtil.checkAnalyzeDataReqDto(request);
        if (check < 0) {
            return -1;
        }

        // An explicit object list sets the count and topN is then not checked: 30 objects pass, 31
        // fail.
        if (request.getObjList() != null && !request.getObjList().isEmpty()) {
            int topN = request.getObjList().size();
            if (topN > NUM30) {
                LOGGER.error("[CommonError]: ObjList.size illegal, and ObjList.size is {}", topN);
                return -1;
            }
        } else {
            // Without an object list, topN must lie in 1..1000, so both 0 and 1001 are rejected.
            int topN = request.getTopN();
            if (topN > NUM1000 || topN <= 0) {
                LOGGER.error("[CommonError]: topN illegal, and topN is {}", topN);
                return -1;
            }
        }

        // At least one sort order is required, and a null list counts as empty.
        List<SortOrders> orders = request.getOrders();
        if (orders == null || orders.isEmpty()) {
            LOGGER.error("[CommonError]: orders illegal, and orders is empty.");
            return -1;
        }

        String resType = request.getResType();
        if (resType == null || resType.isEmpty()) {
            LOGGER.error("[CommonError]: resType illegal, and resType is empty.");
            return -1;
        }

        // Once the earlier checks pass, the outcome depends only on icondition: a non-empty list
        // gives 1, and a null or empty one gives -1.
        List<XCondition> icondition = request.getIcondition();
        if (null != icondition && !icondition.isEmpty()) {
            LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
            return 1;
        }
        LOGGER.error("[CommonError]: icondition illegal, and icondition is empty.");
        return -1;
    }
}
