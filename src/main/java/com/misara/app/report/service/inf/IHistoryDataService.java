/*
 * Declares the history-data contract. Query methods take a request object and return a typed
 * response, while export methods take an export request and return a String; some exports also
 * take a file path, moType or modeName. Request types come both from the app's historydata model
 * and from the shared cbb history package. Every method except getUserId declares
 * ServiceException.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficRsp;
import com.misara.app.report.model.historydata.MicrowavelinkInfoReq;
import com.misara.app.report.model.historydata.MicrowavelinkInfoRsp;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.PeakPortRsp;
import com.misara.app.report.model.historydata.RTNSummaryPropertyRsp;
import com.misara.app.report.model.historydata.ReportsOfPhysicalPresenceRsp;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerRsp;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.cbb.data.history.HistoryUserDefineDataReq;
import com.misara.cbb.dataquery.history.req.AnalyzeRequest;

import org.springframework.stereotype.Service;

/**
 * 
 * 历史数据服务
 * 
 */
@Service
public interface IHistoryDataService {
    /**
     * 获取历史指标数据。
     * @param historyDataReq
     * @return
     */
    HistoryDataRsp getHistoryData(HistoryDataReq historyDataReq) throws ServiceException;

    /**
     * 获取历史CSV数据。
     * @param historyDataReq
     * @return
     */
    String getHistoryDataCSV(HistoryDataReq historyDataReq, String filePath) throws ServiceException;

    /**
     * 查询4K话机方案TopN数据
     *
     * @param historyDataReq
     * @param searchWord
     *            搜索key
     * @return 4K话机方案TopN数据查询响应
     */
    public HistoryDataRsp query4KTopNData(HistoryDataReq historyDataReq, String searchWord,String ranges) throws ServiceException;

	/**
	 * Takes the shared ExportHisDataReq. exportRingPortData, exportPWTrailTopSpeed,
	 * exportReportsOfPhysicalPresence, exportLTEBaseStationTraffic, exportOLTServiceTraffic and
	 * exportTopGroupCustomer also accept that type.
	 */
	String exportHistoryData(ExportHisDataReq hisReq) throws ServiceException;

    /**
     * This is the only method here that takes no argument and declares no ServiceException.
     */
    String getUserId();

    /**
     * 根据参数查询某天某一时间段的统计数据
     *
     * @param histroyTopDataReq
     * @return
     */
    TopnRsp getDayTopData(HistoryTopDataReq histroyTopDataReq) throws ServiceException;

    /**
     * 查询某天忙闲时数据
     *
     * @param historyBusyIdelReq
     * @return
     */
    BusyIdleDataRsp getDayBusyIdleData(HistoryBusyIdleReq historyBusyIdelReq) throws ServiceException;

    /**
     * Takes its own ExportBusyIdleDataReq rather than the cbb HistoryBusyIdleReq that
     * getDayBusyIdleData accepts.
     */
    String exportBusyIdleData(ExportBusyIdleDataReq req) throws ServiceException;

    /**
     * Uses ExportReportTopNDataReq, which is a distinct type from the HistoryTopDataReq accepted
     * by getDayTopData.
     */
    String exportTopNData(ExportReportTopNDataReq req) throws ServiceException;

    /**
     * Uses the same HistoryDataReq input and HistoryDataRsp output as getHistoryData, so one
     * request object type can be passed to either.
     */
    HistoryDataRsp getRingPortData(HistoryDataReq historyDataReq) throws ServiceException;

	/**
	 * The export side takes ExportHisDataReq, not the HistoryDataReq that getRingPortData
	 * receives.
	 */
	String exportRingPortData(ExportHisDataReq req) throws ServiceException;

	/**
	 * Takes and returns PW-trail types from the historydata model instead of the generic
	 * HistoryDataReq and HistoryDataRsp pair.
	 */
	PWTrailOfTopSpeedRsp getPWTrailTopSpeed(PWTrailOfTopSpeedReq req) throws ServiceException;

	/**
	 * The caller passes the target file path explicitly, as it also does for getHistoryDataCSV.
	 */
	String exportPWTrailTopSpeed(ExportHisDataReq exportHisDataReq, String filepath) throws ServiceException;

	/**
	 * The request type PeakUtilizationOfASGReq comes from the ringdata model package.
	 * IRingHistoryDataSerive.peakUtilizationOfASG accepts the same type.
	 */
	ReportsOfPhysicalPresenceRsp getReportsOfPhysicalPresence(PeakUtilizationOfASGReq req) throws ServiceException;

	/**
	 * Takes the shared ExportHisDataReq rather than the PeakUtilizationOfASGReq its query method
	 * receives.
	 */
	String exportReportsOfPhysicalPresence(ExportHisDataReq req) throws ServiceException;

    /**
     * 解析SDK返回给APP的字符串数据
     *
     * @param comReq 请求体
     * @return 接收了SDK返回数据的响应体
     */
    OlapTableComRsp getAcessedLTE(OlapTableComReq comReq) throws ServiceException;

    /**
     * Takes the same OlapTableComReq as getAcessedLTE, getRTNSummaryData and
     * getAccessHealthReportData. ISummaryDataService declares an exportOLAPCommon with an
     * identical signature.
     */
    String exportOLAPCommon(OlapTableComReq req) throws ServiceException;

    /**
     * The request type MicrowavelinkInfoReq is reused unchanged by exportMicrowavelinkInfo.
     */
    MicrowavelinkInfoRsp getMicrowavelinkInfo(MicrowavelinkInfoReq mwiReq) throws ServiceException;

    /**
     * Accepts the same MicrowavelinkInfoReq as the query rather than a separate export request
     * type.
     */
    String exportMicrowavelinkInfo(MicrowavelinkInfoReq req) throws ServiceException;

	/**
	 * ExportGroupReportsReq appears in no other method of this interface, and no query here takes
	 * or returns a matching type.
	 */
	String exportGroupReports(ExportGroupReportsReq req) throws ServiceException;

    /**
     * 获取物理线路属性信息和最近一日流量峰值
     *
     * @param resId 资源ID
     * @param timeParam 性能数据更新时间
     * @return 物理线路属性信息和最近一日流量峰值
     * @throws ServiceException 获取数据异常
     */
    RTNSummaryPropertyRsp getRTNProperty(String resId, String timeParam) throws ServiceException;

    /**
     * 获取物理线路最近一日的流量峰值
     *
     * @param comReq 请求体
     * @return 物理线路最近一日的流量峰值
     * @throws ServiceException 返回数据异常
     */
    PeakPortRsp getRTNSummaryData(OlapTableComReq comReq) throws ServiceException;

    /**
     * 获取接入网某时间到某时间上下行流量速率
     *
     * @param comReq 请求
     * @return 接入网某时间到某时间上下行流量速率
     * @throws ServiceException 获取数据异常
     */
    OlapTableComRsp getAccessHealthReportData(OlapTableComReq comReq) throws ServiceException;

    /**
     * 导出接入网某时间到某时间上下行流量速率
     *
     * @param comReq 请求
     * @return 文件路径
     * @throws ServiceException 生成文件和获取数据异常
     */
    String exportAccessHealthData(OlapTableComReq comReq) throws ServiceException;

    /**
	 * v3版本智能分析
	 * @param req
	 * @return
	 */
	HistoryDataRsp getAnalyzeData(AnalyzeRequest req) throws ServiceException;
	
	/**
     * v3版本补充的指标
     *
     * @param historyUserDefineDataReq
     * @return
     */
	HistoryDataRsp getHistoryUserDefineData(HistoryUserDefineDataReq historyUserDefineDataReq) throws ServiceException;
	
    /**
     * 获取LTE基站流量数据
     * 
     * @param lteOutReq 请求对象
     * @return 响应对象
     * @throws ServiceException 获取数据异常
     */
    LTEBaseStationTrafficRsp getLTEBaseStationTraffic(LTEBaseStationTrafficReq lteOutReq) throws ServiceException;
    
    /**
     * 导出LTE基站流量数据
     * 
     * @param hisReq 导出请求对象
     * @param moType 
     * @return
     * @throws ServiceException 获取数据或者打包数据异常
     */
    String exportLTEBaseStationTraffic(ExportHisDataReq hisReq, String moType) throws ServiceException;



	/**
	 * 查询IP业务专线流量
	 * 
	 * @param lteOutReq
	 */
    LTEBaseStationTrafficRsp getOLTServiceTraffic(LTEBaseStationTrafficReq lteOutReq) throws ServiceException;

    /**
     * The extra String is named modeName here, while the matching parameter of
     * exportLTEBaseStationTraffic is named moType.
     */
    String exportOLTServiceTraffic(ExportHisDataReq hisReq, String modeName) throws ServiceException;

	/**
	 * Uses its own request and response types, whereas exportTopGroupCustomer takes
	 * ExportHisDataReq instead.
	 */
	TopUtilizationGroupCustomerRsp getTopGroupCustomer(TopUtilizationGroupCustomerReq customReq) throws ServiceException;

	/**
	 * Like exportOLTServiceTraffic, it takes ExportHisDataReq plus a modeName String and returns a
	 * String.
	 */
	String exportTopGroupCustomer(ExportHisDataReq hisReq, String modeName) throws ServiceException;
}
