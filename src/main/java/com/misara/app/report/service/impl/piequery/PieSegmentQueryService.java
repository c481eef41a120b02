/*
 * Segment-mode pie query whose query method returns null, so PieQueryDelegate.getResult yields
 * null for SEGMENT requests even though the base constructor still resolves the period.
 */
package com.misara.app.report.service.impl.piequery;

import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;

public class PieSegmentQueryService extends PieQueryService {
    public PieSegmentQueryService(PieQueryCondition pieCondition, long startTime, long endTime, String period) {
        super(pieCondition, startTime, endTime, period);
    }

    @Override
    public List<QueryResultDto> query() {
        return null;
    }
}
