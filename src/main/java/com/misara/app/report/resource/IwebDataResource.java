/*
 * Serves JSON report queries for ds/{dsname}/data/{condition} on top of DataSourceResource.
 * Invalid conditions are rejected with HTTP 400 and error code 3000030, and valid ones go to the
 * non-adaptive query with the request's HttpContext stored for the thread. It also supplies the
 * cache map through getCacheProxy.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.common.HttpContext;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.util.ThrdHttpContext;

import java.util.List;

/**
 * IwebDataResource
 *
 */
public class IwebDataResource extends DataSourceResource {
    /**
     * The status and error code paired in every rejection that queryData throws.
     */
    public static final int BAD_REQUEST_STATUS = 400;

    public static final String ERROR_CODE = "3000030";

    @Override
    protected MapOper<byte[]> getCacheProxy() {
        // A new map operator is created on each call, with both arguments naming reportrdb.
        return new MapOper<byte[]>("reportrdb", "reportrdb");
    }

    @GET
    @Path("ds/{dsname}/data/{condition}")
    @Produces("application/json")
    @Override
    public List<QueryResultDto> queryData(String queryCondition, String dsname, HttpContext context)
        throws ServiceException {
        LOGGER.warn("Iweb Report Query!!!!!!!!!!!!");

        // The literal condition string "error" is refused before any parsing is attempted.
        if ("error".equals(queryCondition)) {
            throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
        }

        // The path condition is parsed into a QueryConditionDto; a negative result from
        // checkQueryCondition means invalid, and zero or a positive result lets the query through.
        QueryConditionDto queryConditionObj = super.getQueryCondition(queryCondition, QueryConditionDto.class);
        int ret = super.checkQueryCondition(queryConditionObj);
        if (ret < 0) {
            throw generateSvcException("Query condition invalid...", ERROR_CODE, BAD_REQUEST_STATUS);
        }

        LOGGER.warn("Not real time province+city request, just return current city data.");

        try {
            // The context is stored in ThrdHttpContext before delegating so it is available on
            // this thread during the query.
            ThrdHttpContext.setHttpContext(context);
            return super.queryDataNotAdaptive(queryCondition, dsname, context);
        } catch (ServiceException nullExp) {
            LOGGER.error("super.queryData is null");
            throw nullExp;
        }
    }
}
