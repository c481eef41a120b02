/*
 * Maps the V2 group report request objects to service-layer business objects, calls
 * GroupReportService, and maps the result back. doQuery goes QueryVO to QueryBO, queryDatas, then
 * ResultBO to ResultVO; doExport goes ExportVO to ExportBO and returns the service's String
 * directly. Both builders copy report name, period and time range, parse an optional JSON extra
 * condition into a Map, and attach the city name that RegionService derives from the request.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.GroupReportV2ServiceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ExportVO;
import com.huawei.clouddragon.utrafficreportservice.model.QueryVO;
import com.huawei.clouddragon.utrafficreportservice.model.ResultVO;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.service.GroupReportService;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.impl.RegionService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupReportV2ServiceDelegateImpl implements GroupReportV2ServiceDelegate {

    @Autowired
    private GroupReportService groupReportService;

    @Autowired
    private RegionService regionService;

    @Override
    public ResultVO doQuery(HttpContext context, QueryVO queryVO) throws ServiceException {

        QueryBO queryParam = getQueryBO(queryVO, context.getHttpServletRequest());
        ResultBO<List<Map<String, Object>>> resultBO = groupReportService.queryDatas(queryParam);

        return getResultVO(resultBO);
    }

    @Override
    public String doExport(HttpContext context, ExportVO exportVO) throws ServiceException {

        return groupReportService.doExport(getExportBO(exportVO, context.getHttpServletRequest()));
    }

    /**
     * Copies total and query time as they are; the row list is serialized to a JSON string only
     * when present, so a null list leaves the data field unset.
     */
    private ResultVO getResultVO(ResultBO<List<Map<String, Object>>> resultBO) {
        ResultVO resultVO = new ResultVO();
        resultVO.setTotal(resultBO.getTotal());
        resultVO.setQueryDataTime(resultBO.getQueryDataTime());
        if (resultBO.getT() != null) {
            resultVO.setData(JsonUtil.toJson(resultBO.getT()));
        }
        return resultVO;
    }

    private ExportBO getExportBO(ExportVO exportVO, HttpServletRequest request)
            throws ServiceException {
        ExportBO exportBO = new ExportBO();
        exportBO.setExportType(exportVO.getExportType());
        exportBO.setReportName(exportVO.getReportName());
        exportBO.setEndTime(exportVO.getEndTime());
        exportBO.setStartTime(exportVO.getStartTime());
        exportBO.setPeriod(exportVO.getPeriod());
        // isNotEmpty skips both null and the empty string, leaving extraCondition unset; a value
        // such as {"area":"north"} becomes a map with key area and value north.
        if (StringUtils.isNotEmpty(exportVO.getExtraCondition())) {
            Map<String, Object> map = JsonUtil.fromJson(exportVO.getExtraCondition(), Map.class);
            exportBO.setExtraCondition(map);
        }
        // The city name is always taken from the request, never from the ExportVO.
        exportBO.setCityName(regionService.getUserCityName(request));
        return exportBO;
    }

    /**
     * Copies the same fields as getExportBO except export type, and applies the same
     * extra-condition and city-name rules.
     */
    private QueryBO getQueryBO(QueryVO queryVO, HttpServletRequest request)
            throws ServiceException {
        QueryBO queryParam = new QueryBO();
        queryParam.setReportName(queryVO.getReportName());
        queryParam.setPeriod(queryVO.getPeriod());
        queryParam.setStartTime(queryVO.getStartTime());
        queryParam.setEndTime(queryVO.getEndTime());
        if (StringUtils.isNotEmpty(queryVO.getExtraCondition())) {
            Map<String, Object> map = JsonUtil.fromJson(queryVO.getExtraCondition(), Map.class);
            queryParam.setExtraCondition(map);
        }
        queryParam.setCityName(regionService.getUserCityName(request));
        return queryParam;
    }
}
