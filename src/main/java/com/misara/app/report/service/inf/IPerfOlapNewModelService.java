/*
 * Declares one query that maps a NewModelQueryConditionDTO to a list of framework QueryResultDto
 * objects.
 */
package com.misara.app.report.service.inf;

import com.ralledor.framework.report.dto.QueryResultDto;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;

import java.util.List;

public interface IPerfOlapNewModelService {
    List<QueryResultDto> getHistoryData(NewModelQueryConditionDTO reqDto);
}
