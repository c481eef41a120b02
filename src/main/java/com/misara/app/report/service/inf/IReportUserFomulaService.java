/*
 * Pairs a boolean check with a result getter. Neither takes arguments, so any input they use must
 * come from the implementing object.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;

public interface IReportUserFomulaService {
    boolean isContainUserDefineFormula();

    List<QueryResultDto> getRstResult() throws ServiceException;
}
