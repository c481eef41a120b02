package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.BasicReportServiceDelegate;
import com.ralledor.framework.report.dto.CompAnalyzeRespDto;
import com.ralledor.framework.report.dto.DataPeriod;
import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.FileStatus;
import com.ralledor.framework.report.dto.GroupAnalyzeRespDto;
import com.ralledor.framework.report.dto.IndicatorCompRespDto;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.QueryThresholdDto;
import com.ralledor.framework.report.dto.Resource;
import com.ralledor.framework.report.dto.RingCompareRespDto;
import com.ralledor.framework.report.dto.SameCompareRespDto;
import com.ralledor.framework.report.dto.TopNAnalyzeRespDto;
import com.misara.app.report.resource.IwebDataResource;
import com.misara.app.report.resource.MisaraDataResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.inf.IRegionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * BasicReportServiceDelegate impl.
 *
 */
@Component
public class BasicReportServiceDelegateImpl implements BasicReportServiceDelegate {
    /**
     * RESULT
     */
    public static final String RESULT = "result: {}";
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(BasicReportServiceDelegateImpl.class);
    
    @Autowired
    private IRegionService regionService;
    
    @Autowired
    @Qualifier("misaraDataResource")
    private MisaraDataResource misaraDataResource;
    
    @Autowired
    private IwebDataResource iwebDataResource;
    
    /**
     * exportAnalyseData.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyseData(HttpContext context, String dsname, String content)
        throws ServiceException {
            
        LOGGER.info("[Begin]: exportAnalyseData dsname {} content {}", dsname, content);
        return misaraDataResource.exportAnalyseData(context, content);
    }

    /**
     * createQueryCondition
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String createQueryCondition(HttpContext context, String dsname, String content) throws ServiceException {
        LOGGER.info("[Begin]: createQueryCondition dsname {}", dsname);
        
        return misaraDataResource.createQueryCondition(dsname, content);
        
    }
    
    /**
     * queryData.
     * 
     * @param dsname dsname
     * @param condition condition
     * @return result
     * @throws ServiceException exception
     */
    @Override
    public String queryData(HttpContext context, String dsname, String condition) throws ServiceException {

        regionService.setRegionIDThreadLocal(context.getHttpServletRequest());

        LOGGER.info("[Begin]: queryData dsname {} condition {}", dsname, condition);
        
        List<QueryResultDto> result = new ArrayList<QueryResultDto>();

        if ("Misara".equals(dsname)) {
            result = misaraDataResource.queryData(condition, dsname, context);
        }
        else if ("iweb".equals(dsname)) {
            result = iwebDataResource.queryData(condition, dsname, context);
        }

        int size = null == result ? 0 : result.size();
        LOGGER.info("result size : {}", size);
        return result == null ? null : JsonUtil.toJson(result);
    }
    
    /**
     * queryDataNotAdaptive
     * 
     * @param dsname dsname
     * @param condition condition
     * @return result
     * @throws ServiceException exception
     */
    @Override
    public String queryDataNotAdaptive(HttpContext context, String dsname, String condition) throws ServiceException {
        
        LOGGER.info("[Begin]: queryDataNotAdaptive dsname {} condition {}", dsname, condition);
        
        List<QueryResultDto> result = misaraDataResource.queryDataNotAdaptive(condition, dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * getExportData.
     * 
     * @param dsname dsname
     * @param type type
     * @return result
     * @throws ServiceException exception
     */
    public String getExportData(HttpContext context, String dsname, String type, String content) throws ServiceException {
        LOGGER.info("[Begin]: getExportData dsname {} type {}", dsname, type);
        
        return misaraDataResource.getExportData(dsname, type, context, content);
    }

    /**
     * getExport4KTopnData.
     * 
     * @param dsname dsname
     * @param type type
     * @param sortType sortType
     * @param reportID reportID
     * @return result
     * @throws ServiceException exception
     */
    public String getExport4KTopnData(HttpContext context, String dsname, String type, String sortType, String reportID, String content) throws ServiceException {
        LOGGER.info("[Begin]: getExport4KTopnData dsname {} type {} sortType {} reportID  {}", dsname, type, sortType, reportID);
        
        return misaraDataResource.getExport4KTopnData(dsname, type, sortType, reportID, context, content);
    }

    
    /**
     * getDataUnite.
     * 
     * @param dsname dsname
     * @return result
     * @throws ServiceException exception
     */
    public String getDataUnite(HttpContext context, String dsname) throws ServiceException {
        LOGGER.info("[Begin]: getDataUnite dsname {}", dsname);
        Map<String, Map<String, DataUnit>> result = misaraDataResource.getDataUnite(dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
    }
    
    /**
     * getPeriod.
     * 
     * @param dsname dsname
     * @return result
     * @throws ServiceException exception
     */
    public String getPeriod(HttpContext context, String dsname) throws ServiceException {
        LOGGER.info("[Begin]: getPeriod dsname {}", dsname);
        
        List<DataPeriod> result = misaraDataResource.getPeriod(dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
    }
    
    /**
     * getResRelative.
     * 
     * @param dsname dsname
     * @param restypeid restypeid
     * @return result
     * @throws ServiceException exception
     */
    public String getResRelative(HttpContext context, String dsname, String restypeid) throws ServiceException {
        LOGGER.info("[Begin]: getResRelative dsname {} restypeid {}", dsname, restypeid);
        
        List<String> result = misaraDataResource.getResRelative(restypeid, dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
    }
    
    /**
     * getResDescList.
     * 
     * @param dsname dsname
     * @return result
     * @throws ServiceException exception
     */
    public String getResDescList(HttpContext context, String dsname) throws ServiceException {
        LOGGER.info("[Begin]: getResDescList dsname {}", dsname);
        List<KVPair> result = misaraDataResource.getResDescList(dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
        
    }
    
    /**
     * getResByID.
     * 
     * @param dsname dsname
     * @param resourceid resourceid
     * @param modelType modelType
     * @return result
     * @throws ServiceException exception
     */
    public String getResByID(HttpContext context, String dsname, String resourceid, String modelType)
        throws ServiceException {
        LOGGER.info("[Begin]: getResByID dsname {} resourceid {}", dsname, resourceid);
        
        Resource result = misaraDataResource.getResByID(dsname, resourceid, modelType, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
    }

    
    /**
     * createQueryThresholdCondition.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String createQueryThresholdCondition(HttpContext context, String dsname, String content)
        throws ServiceException {
        LOGGER.info("[Begin]: createQueryThresholdCondition dsname {} content {}", dsname, content);
            
        return misaraDataResource.createQueryThresholdCondition(dsname, context, content);
    }
    
    /**
     * queryThresholdData.
     * 
     * @param dsname dsname
     *            dsname
     * @param conditionid conditionid
     * @return result
     * @throws ServiceException exception
     */
    @Override
    public String queryThresholdData(HttpContext context, String dsname, String conditionid) throws ServiceException {
        LOGGER.info("[Begin]: queryThresholdData dsname {} conditionid {}", dsname, conditionid);

        List<QueryThresholdDto> result = misaraDataResource.queryThresholdData(conditionid, dsname, context);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return result == null ? null : JsonUtil.toJson(result);
    }
    
    /**
     * queryAnalyzeCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String queryAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: queryAnalyzeCompare dsname {} content {}", dsname, content);
        
        CompAnalyzeRespDto result = misaraDataResource.queryAnalyzeCompare(dsname, context, content);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * exportAnalyzeCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: exportAnalyzeCompare dsname {} content {}", dsname, content);
        
        return misaraDataResource.exportAnalyzeCompare(dsname, context, content);
    }
    
    /**
     * queryAnalyzeGroup.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String queryAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.warn("[Begin]: queryAnalyzeGroup dsname {} content {}", dsname, content);
        
        GroupAnalyzeRespDto result = misaraDataResource.queryAnalyzeGroup(dsname, context, content);
        
        LOGGER.warn(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }

    /**
     * exportAnalyzeGroup.
     * 
     * @param dsname dsname
     *            dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeGroup(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.warn("[Begin]: exportAnalyzeGroup dsname {}", dsname);
        
        return misaraDataResource.exportAnalyzeGroup(dsname, context, content);
    }
    
    /**
     * analyzeIndicatorCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String analyzeIndicatorCompare(HttpContext context, String dsname, String content)
        throws ServiceException {
        LOGGER.info("[Begin]: analyzeIndicatorCompare dsname {} content {}", dsname, content);
        
        IndicatorCompRespDto result = misaraDataResource.analyzeIndicatorCompare(dsname, context, content);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * exportAnalyzeIndiCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeIndiCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: exportAnalyzeIndiCompare dsname {}", dsname);
        
        return misaraDataResource.exportAnalyzeIndiCompare(dsname, context, content);
    }
    
    /**
     * analyzeSameCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String analyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: analyzeSameCompare dsname {} content {}", dsname, content);
        
        SameCompareRespDto result = misaraDataResource.analyzeSameCompare(dsname, context, content);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * exportAnalyzeSameCompare.
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeSameCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: exportAnalyzeSameCompare dsname {}", dsname);
        
        return misaraDataResource.exportAnalyzeSameCompare(dsname, context, content);
    }
    
    /**
     * 
     * analyzeRingCompare
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String analyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: analyzeRingCompare dsname {} content {}", dsname, content);
        
        RingCompareRespDto result = misaraDataResource.analyzeRingCompare(dsname, context, content);
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * exportAnalyzeRingCompare
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeRingCompare(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: exportAnalyzeRingCompare dsname {}", dsname);
        
        return misaraDataResource.exportAnalyzeRingCompare(dsname, context, content);
    }
    
    /**
     * queryAnalyzeTopN
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String queryAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException {
        
        LOGGER.info("[Begin]: queryAnalyzeTopN dsname {} content {}", dsname, content);
        
        TopNAnalyzeRespDto result = misaraDataResource.queryAnalyzeTopN(dsname, context, content);
        
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
    
    /**
     * exportAnalyzeTopN
     * 
     * @param dsname dsname
     * @param content content
     * @return result
     * @throws ServiceException exception
     */
    public String exportAnalyzeTopN(HttpContext context, String dsname, String content) throws ServiceException {
        LOGGER.info("[Begin]: exportAnalyzeTopN dsname {} content {}", dsname, content);
        
        return misaraDataResource.exportAnalyzeTopN(dsname, context, content);
    }
    
    /**
     * getFileStatus.
     * 
     * @param dsname dsname
     * @param filename filename
     * @return result
     * @throws ServiceException exception
     */
    public String getFileStatus(HttpContext context, String dsname, String filename) throws ServiceException {

        LOGGER.info("[Begin]: getFileStatus dsname {} filename {}", dsname, filename);
        FileStatus result = misaraDataResource.getFileStatus(dsname, filename, context);
        LOGGER.info(RESULT, JsonUtil.toJson(result));
        
        return JsonUtil.toJson(result);
    }
}
