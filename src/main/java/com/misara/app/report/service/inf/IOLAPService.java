/*
 * Offers a boolean check, isOLAPRequest, and a query, queryData, over the same QueryConditionDto.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;

public interface IOLAPService {
    List<QueryResultDto> queryData(QueryConditionDto reqDto) throws ServiceException;

    /**
     * Unlike queryData, this method declares no ServiceException.
     */
    boolean isOLAPRequest(QueryConditionDto reqDto);
}
