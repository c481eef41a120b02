/*
 * Exports bandwidth analysis results for a list of services to a spreadsheet file and returns the
 * file's name. exportAnalyseData builds the name from the template's file name plus a millisecond
 * timestamp and records the file as started in the caller's fileStatus map. It then refreshes each
 * service's name from a REST backend lookup keyed by resource id, writes one row per service and
 * records the file as complete. Row cells go through convertBandwitdh for bandwidth values and
 * convertNullStr for text, so missing data shows as "--".
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.bandwidthanalyse.model.AnalyseData;
import com.misara.app.report.bandwidthanalyse.model.AnalyseExportTemplate;
import com.misara.app.report.bandwidthanalyse.model.AnalyseService;
import com.misara.app.report.bandwidthanalyse.model.AnalyseTrail;
import com.misara.app.report.service.inf.IBandwidthAnalyseService;
import com.misara.app.report.util.UnicodeUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Component;

@Component
public class BandwidthAnalyseService implements IBandwidthAnalyseService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(BandwidthAnalyseService.class);

    /**
     * Keeps two decimal places with at least one integer digit, so 1500 Kb/s formats as "1.50"
     * Mb/s and 7 as "7.00".
     */
    private static final String DECIMAL_FORMAT = "#0.00";
    /**
     * Status values stored in fileStatus under the exported file name: START_STATE while writing,
     * COMPLETE_STATE after export succeeds.
     */
    private static final Integer START_STATE = 0;
    private static final Integer COMPLETE_STATE = 1;
    
    /**
     * The Kb/s to Mb/s threshold and divisor. The integer form is used for the comparison and the
     * double form for the division, so the quotient keeps its fraction.
     */
    private static final int NUM_1000 = 1000;
    private static final double NUM_1000F = 1000.0;
    
    /**
     * Any exception after the START_STATE entry is written leaves that entry at START_STATE. An
     * IOException is logged and rethrown wrapped in ServiceException.
     */
    @Override
    public String exportAnalyseData(AnalyseExportTemplate analyseExportTemplate, Map<String, Integer> fileStatus, String exportPath) throws ServiceException{
        LOGGER.warn("[Commoninfo]: analyseExportTemplate {}", JsonUtil.toJson(analyseExportTemplate));
        LOGGER.warn("[Commoninfo]: fileStatus {}",JsonUtil.toJson(fileStatus));
        LOGGER.warn("[Commoninfo]: exportPath {}",JsonUtil.toJson(exportPath));
        
        try {
            String exportFileName  = formExportFileName(analyseExportTemplate.getFileName());
            LOGGER.warn("[Commoninfo]: exportFileName {}", exportFileName);
            PoiWriter poiWriter = new PoiWriter(exportFileName, new File(exportPath));
            // The key carries the same ".xls" suffix as the returned name, so a caller can look up
            // status by the value this method returns.
            fileStatus.put(exportFileName + ".xls", START_STATE);
            poiWriter.setHeaders(analyseExportTemplate.getServiceTitleList());
            
            // Must run before the row loop, because the loop decodes and writes the names that
            // this call may replace.
            fillServiceName(analyseExportTemplate);
            
            for (AnalyseService analyseService : analyseExportTemplate.getAnalyseServiceList()) {
                // The name passes through UnicodeUtil.decodeUnicode whether it came from the
                // backend or from the template.
                analyseService.setServiceName(UnicodeUtil.decodeUnicode(analyseService.getServiceName()));
                poiWriter.addRow(convertServiceToObject(analyseService));
            }
            
            poiWriter.export();
            fileStatus.put(exportFileName + ".xls", COMPLETE_STATE);
            
            return exportFileName + ".xls";
        } catch (IOException e) {
            LOGGER.error("[ServiceException]:export catch a IOException.");
            throw new ServiceException(e);
        }
    }
    
    /**
     * Joins all resource ids into one comma list, for example ids "a" and "b" give "a,b". It
     * fetches their backend records in one call. Services with no matching record keep the name
     * from the template.
     */
    private void fillServiceName(AnalyseExportTemplate analyseExportTemplate) {
        StringBuffer stringBuffer = new StringBuffer();
        for (AnalyseService analyseService : analyseExportTemplate.getAnalyseServiceList()) {
            stringBuffer.append(analyseService.getResId()).append(',');
        }
        
        String resIds = stringBuffer.toString();
        // Drops the trailing comma. An empty service list gives an empty string, which is left
        // unchanged.
        if (resIds.length() > 1) {
            resIds = resIds.substring(0, resIds.length() -1);
        }
        LOGGER.warn("[Commoninfo]: resIds is: {}", resIds);
        
        Map<String, AnalyseService> analyseDataMap = getAnalyseDataByResids(resIds);
        for (AnalyseService analyseService : analyseExportTemplate.getAnalyseServiceList()) {
            AnalyseService analyseServiceDb = analyseDataMap.get(analyseService.getResId());
            if (analyseServiceDb != null) {
                analyseService.setServiceName(analyseServiceDb.getServiceName());
            } 
        }   
        
    }
    
    /**
     * Sends a GET with analyseType "pwtail" and the id list, then parses the body as AnalyseData.
     * Any failure is only logged and yields an empty map, so the export still proceeds with the
     * template names.
     */
    private Map<String, AnalyseService> getAnalyseDataByResids(String resIds) {
        Map<String, AnalyseService> analyseDataMap = new HashMap<>();
        AnalyseData analyseData = null;
        
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("analyseType", "pwtail");
            restfulParametes.put("resIds", resIds);
            
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/bandwidthoptimaservice/v1/trailanalyse/analysedata", restfulParametes);
            LOGGER.warn("[Commoninfo]: get response: {}", response.getResponseContent());
            
            ObjectMapper mapper = new ObjectMapper();
            analyseData = mapper.readValue(response.getResponseContent(), AnalyseData.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:getAnalyseData catch exception.{}", e.getMessage());
        } catch (JsonParseException e) {
            LOGGER.error("[JsonParseException]:getAnalyseData catch exception.{}", e.getMessage());
        } catch (JsonMappingException e) {
            LOGGER.error("[JsonMappingException]:getAnalyseData catch exception.{}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[IOException]:getAnalyseData catch exception.");
        }
        
        if (analyseData != null) {
            // If the backend returns the same resId twice, the later entry replaces the earlier
            // one.
            for (AnalyseService analyseService : analyseData.getAnalyseServices()) {
                analyseDataMap.put(analyseService.getResId(), analyseService);
            }
        }
        
        return analyseDataMap;
    }
    
    /**
     * Cells are positional and must follow the header order set in exportAnalyseData: name, custom
     * type, the four bandwidth values, then the analysis result.
     */
    private List<Object> convertServiceToObject(AnalyseService analyseService) throws ServiceException {
        List<Object> analyseServiceRow = new ArrayList<>();
        
        analyseServiceRow.add(convertNullStr(analyseService.getServiceName()));
        // HTML entities in the custom type are unescaped before writing, so "&amp;" becomes "&".
        analyseServiceRow.add(convertNullStr(StringEscapeUtils.unescapeHtml3(analyseService.getCustomServiceType())));
        analyseServiceRow.add(convertBandwitdh(analyseService.getCir()));
        analyseServiceRow.add(convertBandwitdh(analyseService.getCitToBe()));
        analyseServiceRow.add(convertBandwitdh(analyseService.getPir()));
        analyseServiceRow.add(convertBandwitdh(analyseService.getPirToBe()));
        analyseServiceRow.add(convertNullStr(analyseService.getAnalyseResult()));
        
        LOGGER.warn("[Commoninfo]: analyseServiceRow {}", JsonUtil.toJson(analyseServiceRow));
        
        return analyseServiceRow;        
    }
    
    /**
     * Builds a trail row in the same style as a service row, in a fixed column order. It adds
     * protect type, source and sink NE names, and the remaining bandwidth, for ten cells in total.
     */
    protected List<Object> convertTrailToObject(AnalyseTrail analyseTrail) throws ServiceException {
        List<Object> analyseTrailRow = new ArrayList<>();
        
        analyseTrailRow.add(convertNullStr(analyseTrail.getTrailName()));
        analyseTrailRow.add(convertNullStr(analyseTrail.getProtectType()));
        analyseTrailRow.add(convertNullStr(analyseTrail.getSrcNEName()));
        analyseTrailRow.add(convertNullStr(analyseTrail.getSinkNEName()));
        analyseTrailRow.add(convertBandwitdh(analyseTrail.getCir()));
        analyseTrailRow.add(convertBandwitdh(analyseTrail.getCitToBe()));
        analyseTrailRow.add(convertBandwitdh(analyseTrail.getPir()));
        analyseTrailRow.add(convertBandwitdh(analyseTrail.getPirToBe()));
        analyseTrailRow.add(convertBandwitdh(analyseTrail.getRestBandwidth()));       
        analyseTrailRow.add(convertNullStr(analyseTrail.getAnalyseResult()));
        
        LOGGER.warn("[Commoninfo]: analyseTrailRow {}", JsonUtil.toJson(analyseTrailRow));
        
        return analyseTrailRow;
    }
    
    /**
     * -1 means no value and gives "--". Values of 1000 or more are divided by 1000 and shown in
     * Mb/s, so 2500 gives "2.50Mb/s". Smaller values stay in Kb/s, so 999 gives "999.00Kb/s".
     * Other negative values fall into the Kb/s branch.
     */
    private String convertBandwitdh(long bandwidth) throws ServiceException {
        DecimalFormat df = new DecimalFormat(DECIMAL_FORMAT);
        
        if (bandwidth == -1) {
            return "--";
        } else if (bandwidth >= NUM_1000) {
            return df.format(bandwidth / NUM_1000F) + "Mb/s";
        } else {
            return df.format((float) bandwidth) + "Kb/s";
        }
    }
    
    private String convertNullStr(String inputStr) throws ServiceException {
        return inputStr == null ? "--" : inputStr;
    }
    
    private String formExportFileName(String filename) {
        // Appends 17 digits, from year down to milliseconds. Locale.US keeps the digits ASCII, and
        // the millisecond part separates exports started within the same second.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return filename + timeFormat.format(new Date());
    }
}
