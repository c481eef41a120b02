/*
 * Queries and exports two group reports, a monthly one and a service traffic one, through the
 * injected IGroupReportService. Query methods log around the call and return the service's
 * JsonNode as is. Export methods overwrite the requested export type with xls before delegating,
 * so callers cannot choose another format here, and return the file name the service produces.
 */
package com.misara.app.report.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportExportParameters;
import com.huawei.clouddragon.utrafficreportservice.model.GroupReportParameters;
import com.misara.app.report.service.inf.IGroupReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * GroupReportResource
 *
 */
@Service
public class GroupReportResource {
    private static final Logger LOGGER = OssLogFactory.getLogger(GroupReportResource.class);

    /**
     * Resolved by Spring under the bean name groupReportServiceImpl; the getter and setter expose
     * and replace it.
     */
    @Autowired
    @Qualifier("groupReportServiceImpl")
    private IGroupReportService groupReportService;

    /**
     * getGroupReportService
     *
     * @return IGroupReportService
     */
    public IGroupReportService getGroupReportService() {
        return groupReportService;
    }

    /**
     * setGroupReportService
     *
     * @param groupReportService groupReportService
     */
    public void setGroupReportService(IGroupReportService groupReportService) {
        this.groupReportService = groupReportService;
    }

    /**
     * getResUri
     *
     * @return String
     */
    public String getResUri() {
        // Fixed relative path under which this resource's operations are grouped.
        return "misara/report/groupdataqry";
    }

    /**
     * 獲取PTN月報表
     */
    public JsonNode getReportData(GroupReportParameters gpeParameters) {
        LOGGER.warn("[Begin], start query PTN monthly report...");
        // Log lines at warn level mark the start and end of the query, so its duration can be read
        // from the log.
        JsonNode result = groupReportService.getReportData(gpeParameters);
        LOGGER.warn("[End], finish query PTN monthly report...");
        return result;
    }

    /**
     * exports
     *
     * @param gpeParameters gpeParameters
     * @return String
     */
    public String exports(GroupReportExportParameters gpeParameters) {
        LOGGER.warn("[Begin], start export PTN monthly report...");
        // The export type is forced to xls on the caller's own parameter object, replacing any
        // value it held.
        gpeParameters.setExportType("xls");
        // The second argument is passed as null; the returned file name is what the caller uses to
        // fetch the export.
        String fileName = groupReportService.exports(gpeParameters, null);
        LOGGER.warn("[End], finish export PTN monthly report...");
        return fileName;
    }


    /**
     * 獲取業務流量報表
     *
     * @param gpeParameters gpeParameters
     * @return JsonNode
     */
    public JsonNode getServiceMisaraDatas(GroupReportParameters gpeParameters) {
        LOGGER.info("start query PTNServiceMisaraDatas daily report...");
        // Parameters go to the service unchanged and its JsonNode is returned as is.
        JsonNode result = groupReportService.getServiceMisaraDatas(gpeParameters);
        LOGGER.info("finish query PTNServiceMisaraDatas daily report...");
        return result;
    }

    /**
     * 導出業務流量報表
     *
     * @param gpeParameters gpeParameters
     * @return String
     */
    public String exportServiceMisaraDatas(GroupReportExportParameters gpeParameters) {
        LOGGER.info("start export PTN monthly report...");
        // As in exports, the caller's parameter object is changed to export type xls before the
        // call.
        gpeParameters.setExportType("xls");
        String fileName = groupReportService.exportServiceMisaraDatas(gpeParameters);
        LOGGER.info("finish export PTN monthly report...");
        return fileName;
    }
}
