/*
 * Declares analysis queries over the framework report DTOs. Every method takes an
 * AnalyzeDataReqDto except analyzeSameCompare, which takes SameCompareReqDto. Each method returns
 * its own response DTO and declares no checked exception.
 */
package com.misara.app.report.service.inf;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;

public interface INewModelAnalyzeDataService {
    /**
     * Shares its AnalyzeDataReqDto input with queryAnalyzeGroup and queryAnalyzeCompare.
     */
    TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto reqDto);

    GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto reqDto);

    /**
     * analyzeIndicatorCompare and analyzeRingCompare take the same request type but return
     * different DTOs.
     */
    CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto reqDto);

    /**
     * 指标对比分析
     * @param reqDto
     */
    IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto reqDto);

    /**
     * 环对比方式分析。
     * @param reqDto
     * @return
     */
    RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto reqDto);

    /**
     * 同比或者环比方式分析
     * @param reqDto
     */
    SameCompareRespDto analyzeSameCompare(SameCompareReqDto reqDto);
}
