/*
 * Declares history traffic report operations, most of them as get/export pairs that take one
 * request string and return a string. Unlike the sibling interfaces, no method here takes an
 * HttpContext. Two status methods take a file name instead of a request.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import org.springframework.stereotype.Service;

@Service
public interface IHistoryDataService {
    /**
     * 历史流量查询任务入口，含流量/包*统计条件、流量信息、包信息
     */
    String getHistoryData(String req) throws ServiceException;

    /**
     * 导出历史流量查询数据数据入口
     */
    String exportHistoryData(String req) throws ServiceException;

    /**
     * TOP查询
     */
    String getDayTopData(String req) throws ServiceException;

    /**
     * 忙闲时查询
     */
    String getDayBusyIdleData(String req) throws ServiceException;

    /**
     * 忙闲时导出接口
     */
    String exportBusyIdleData(String req) throws ServiceException;

    /**
     * Top 导出接口
     */
    String exportTopNData(String req) throws ServiceException;

    /**
     * Query half of a pair with exportRingPortData.
     */
    String getRingPortData(String req) throws ServiceException;

    String exportRingPortData(String req) throws ServiceException;

    /**
     * OLT接入点PW峰值
     */
    String getPWTrailTopSpeed(String req) throws ServiceException;

    /**
     * OLT接入点PW峰值导出
     */
    String exportPWTrailTopSpeed(String req) throws ServiceException;

    /**
     * 物理隧道数据
     */
    String getReportsOfPhysicalPresence(String req) throws ServiceException;

    /**
     * 物理隧道导出
     */
    String exportReportsOfPhysicalPresence(String req) throws ServiceException;

    /**
     * Takes the file name returned by an export rather than a request body, and reports that
     * export's status.
     */
    String exportReportsOfPhysicalPresenceStatus(String fileName) throws ServiceException;

    /**
     * Query with no matching export method in this interface.
     */
    String getAcessedLTE(String req) throws ServiceException;

    /**
     * Takes only the parameter string, unlike the ISummaryDataService method of the same name,
     * which also takes an HttpContext.
     */
    String exportOLAPCommon(String params) throws ServiceException;

    String getMicrowavelinkInfo(String params) throws ServiceException;

    String exportMicrowavelinkInfo(String params) throws ServiceException;

    /**
     * Status lookup by file name for the microwave link export, mirroring
     * exportReportsOfPhysicalPresenceStatus.
     */
    String exportMicrowavelinkInfoStatus(String fileName) throws ServiceException;

    /**
     * Export-only; this interface declares no matching get method.
     */
    String exportGroupReports(String params) throws ServiceException;

    /**
     * Export-only like exportGroupReports; there is no get counterpart here.
     */
    String exportAccessHealthData(String params) throws ServiceException;

    /**
     * Query half of a pair with exportLTEBaseStationTraffic.
     */
    String getLTEBaseStationTraffic(String params) throws ServiceException;

    String exportLTEBaseStationTraffic(String params) throws ServiceException;

    /**
     * OLT接入点流量统计
     */
    String getOLTServiceTraffic(String req) throws ServiceException;

    /**
     * OLT接入点流量统计导出
     */
    String exportOLTServiceTraffic(String req) throws ServiceException;

    /**
     * Query half of a pair with exportTopGroupCustomer.
     */
    String getTopGroupCustomer(String params) throws ServiceException;

    String exportTopGroupCustomer(String params) throws ServiceException;
}
