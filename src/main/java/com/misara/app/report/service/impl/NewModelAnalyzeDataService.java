/*
 * Answers report analysis queries by turning each incoming request into a history-data analyze
 * request, then shaping the reply into the response type the caller expects. Every public method
 * follows the same path. It round-trips the request through JSON into a NewModelQueryConditionDTO,
 * builds a HistoryDataReq with perfOlapNewModelService, and looks up the aggregation type of each
 * indicator for the query's resource type. It merges these via the inherited convertAnalyzeRequest
 * into an AnalyzeDataReq and sends that through newModelHistoryDataSAO. The reply is mapped back
 * into QueryResultDto rows, and an AnalyzeDataUtil filler builds the result. Methods differ in a
 * guard, in changes made to the request before sending it, and in analyzeSameCompare sending it
 * twice.
 */
package com.misara.app.report.service.impl;

import com.ralledor.framework.report.dto.AnalyzeDataReqDto;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareReqDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.ralledor.framework.report.service.DataSourceService;
import com.misara.app.report.resource.pojo.AnalyzeDataReq;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.service.inf.IAggregationSAO;
import com.misara.app.report.service.inf.INewModelHistoryDataSAO;
import com.misara.app.report.util.AnalyzeDataUtil;
import com.misara.app.report.util.SecurityCheck;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NewModelAnalyzeDataService extends AbstractNewModelAnalyzeService {

    /**
     * Used on both sides of every query: it builds the HistoryDataReq and the resource type ID
     * from the condition DTO, and later maps the raw HistoryDataRsp back into rows using that same
     * condition DTO and the required key list.
     */
    @Autowired
    PerfOlapNewModelService perfOlapNewModelService;

    /**
     * Supplies the column-name to aggregation-type map that feeds convertAnalyzeRequest and the
     * ordering check in queryAnalyzeGroup.
     */
    @Autowired
    IAggregationSAO aggregationSAO;

    /**
     * Sends the finished AnalyzeDataReq; each analysis makes one such call, except
     * analyzeSameCompare, which makes two.
     */
    @Autowired
    INewModelHistoryDataSAO newModelHistoryDataSAO;

    /**
     * 查询Top/Bottom N
     */
    @Override
    public TopNAnalyzeRespDto queryAnalyzeTopN(AnalyzeDataReqDto analyzeDataReqDto) {
        // A failed filter check ends the query before any conversion or remote call, and the
        // caller gets null rather than a TopNAnalyzeRespDto, so callers must handle a null result.
        if (!SecurityCheck.getInstance().checkFilter(analyzeDataReqDto)) {
            return null;
        }

        // AnalyzeDataReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        // The JSON round trip copies fields by property name: a NewModelQueryConditionDTO field
        // with no same-named property in the request keeps its default value, so renaming a field
        // on either side breaks the mapping without any compile error.
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        // The lookup covers a single resource type, the one derived from the condition. The
        // solution name is first translated through the inherited SOLUTION_MAP, and a solution
        // missing from that map passes null as the first argument.
        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, analyzeDataReqDto.getObjList(), analyzeDataReqDto.getGroupBy());

        // 发起分析接口请求获得响应
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        // Mapping is driven by the condition DTO and key list, not by analyzeDataReq, so changes
        // made to the analyze request after convertAnalyzeRequest do not reach this step.
        List<QueryResultDto> resultDtos = perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        return AnalyzeDataUtil.fillAnalyzeTopNResp(resultDtos);
    }

    /**
     * 查询聚合类表格
     */
    @Override
    public GroupAnalyzeRespDto queryAnalyzeGroup(AnalyzeDataReqDto analyzeDataReqDto) {
        // AnalyzeDataReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, analyzeDataReqDto.getObjList(), analyzeDataReqDto.getGroupBy());

        // 若排序字段不是groupby字段，则设置having语句为1+1=2
        if (analyzeDataReq.getOrder() != null && analyzeDataReq.getOrder().getColumn() != null && analyzeDataReq.getOrder().getColumn().getName() != null) {
            // Having is set only when the order column is an aggregated indicator: its map value
            // must exist and differ from "NONE". For example, ordering by a column mapped to "AVG"
            // sets it, while a column mapped to "NONE", or one absent from the map, leaves having
            // unset.
            if (null != aggregationMap.get(analyzeDataReq.getOrder().getColumn().getName()) && !"NONE".equals(aggregationMap.get(analyzeDataReq.getOrder().getColumn().getName()))) {
                // The condition always holds, so it removes no rows; its effect is only that the
                // request carries a having clause.
                analyzeDataReq.setHaving("1+1=2");
            }
        }

        // 发起分析接口请求获得响应
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        List<QueryResultDto> resultDtos = perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        return AnalyzeDataUtil.fillGroupAnalyzeResp(resultDtos);
    }

    /**
     * 查询对比类表格
     */
    @Override
    public CompAnalyzeRespDto queryAnalyzeCompare(AnalyzeDataReqDto analyzeDataReqDto) {
        // AnalyzeDataReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, analyzeDataReqDto.getObjList(), analyzeDataReqDto.getGroupBy());

        // 发起分析接口请求获得响应
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        List<QueryResultDto> resultDtos = perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // Besides the rows, the filler also gets the original request DTO, so the compare response
        // can use request fields that fromRsp does not carry.
        return AnalyzeDataUtil.fillAnalyzeCompareResp(resultDtos, analyzeDataReqDto);
    }

    /**
     * 查询柱状折线类表格
     */
    @Override
    public IndicatorCompRespDto analyzeIndicatorCompare(AnalyzeDataReqDto analyzeDataReqDto) {
        // AnalyzeDataReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, analyzeDataReqDto.getObjList(), analyzeDataReqDto.getGroupBy());

        // 发起分析接口请求获得响应
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        List<QueryResultDto> resultDtos = perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        return AnalyzeDataUtil.fillIndicatorCompResp(resultDtos, analyzeDataReqDto);
    }

    /**
     * 环比分析
     */
    @Override
    public RingCompareRespDto analyzeRingCompare(AnalyzeDataReqDto analyzeDataReqDto) {
        // AnalyzeDataReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(analyzeDataReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, analyzeDataReqDto.getObjList(), analyzeDataReqDto.getGroupBy());

        // Runs after convertAnalyzeRequest, so these two values replace whatever time range it
        // set; the start comes from the inherited resetStartTime and the end is the request's
        // dateTo unchanged.
        analyzeDataReq.setStartTime(resetStartTime(analyzeDataReqDto));
        analyzeDataReq.setEndTime(analyzeDataReqDto.getDateTo());

        // 发起分析接口请求获得响应
        HistoryDataRsp response = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        List<QueryResultDto> resultDtos = perfOlapNewModelService.fromRsp(response, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        return AnalyzeDataUtil.fillRingCompareResp(resultDtos, analyzeDataReqDto);
    }

    /**
     * 同比分析
     */
    @Override
    public SameCompareRespDto analyzeSameCompare(SameCompareReqDto sameCompareReqDto) {
        // SameCompareReqDto -> NewModelQueryConditionDTO
        String jsonStr = JsonUtil.toJson(sameCompareReqDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = (NewModelQueryConditionDTO) (JsonUtil.fromJson(jsonStr, NewModelQueryConditionDTO.class));

        HistoryDataReq req = perfOlapNewModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // 查询指标的聚合方式
        String[] resources = { perfOlapNewModelService.getResTypeID(newModelQueryConditionDTO) };

        Map<String, String> aggregationMap = aggregationSAO.getIndicatorAggregationByResType(SOLUTION_MAP.get(newModelQueryConditionDTO.getSolution()), resources);

        // 转为分析接口请求
        AnalyzeDataReq analyzeDataReq = convertAnalyzeRequest(req, aggregationMap, sameCompareReqDto.getObjList(), sameCompareReqDto.getGroupBy());

        // 分别设置当期和同期的时间进行查询
        analyzeDataReq.setStartTime(sameCompareReqDto.getCurDateFrom());
        // One request object serves both periods, so the current-period call must be sent before
        // its times are overwritten below; every other setting on the request, such as the order,
        // is shared by both calls.
        analyzeDataReq.setEndTime(sameCompareReqDto.getCurDateTo());

        // 发起分析接口请求获得响应
        HistoryDataRsp curResponse = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        // Both periods are mapped against the same condition DTO and key list.
        List<QueryResultDto> curResultDtos = perfOlapNewModelService.fromRsp(curResponse, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        analyzeDataReq.setStartTime(sameCompareReqDto.getPreDateFrom());
        analyzeDataReq.setEndTime(sameCompareReqDto.getPreDateTo());

        // Second call, identical to the first except for the time range just set.
        HistoryDataRsp preResponse = newModelHistoryDataSAO.getAnalyzeData(analyzeDataReq);

        List<QueryResultDto> preResultDtos = perfOlapNewModelService.fromRsp(preResponse, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());

        // Argument order matters: current-period rows first, then previous-period rows, then the
        // request DTO.
        return AnalyzeDataUtil.fillSameCompareResp(curResultDtos, preResultDtos, sameCompareReqDto);
    }
}
