/*
 * Declares convergence-ring history queries and their exports. Query methods return ringdata
 * response types, and export methods return a String. Most methods declare ServiceException, but
 * getRingTrafficTrand, peakUtilizationOfASG and getRingTrafficTrandTimes do not. Several exports
 * take the shared ExportHisDataReq instead of their query's request type.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionRsp;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataReq;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataRsp;
import com.misara.app.report.model.historydata.ringdata.RingTrafficTrandDataRsp;
import com.misara.app.report.model.historydata.ringdata.TidalEffectDataRsp;
import com.misara.cbb.data.history.HistoryDataReq;

import org.springframework.stereotype.Service;

@Service
public interface IRingHistoryDataSerive {
	//获取汇聚环历史分析占比数据
	GetConvergenceProportionRsp getConvergenceRatioProportion(GetConvergenceProportionReq req) throws ServiceException;
	//获取汇聚环历史分析环数据
	GetRingReportDataRsp getRingReportData(GetRingReportDataReq convergencyRingReq) throws ServiceException;

	/**
	 * The export takes ExptConvgencyRingReportDataReq, a different type from the
	 * GetRingReportDataReq taken by getRingReportData.
	 */
	String exportRingReportData(ExptConvgencyRingReportDataReq convergencyRingReq) throws ServiceException;
	
	//获取峰值TopN
	RingLoadPeakTopNDataRsp getLoadPeakTopNData(RingLoadPeakTopNDataReq req) throws ServiceException;
	//导出峰值TopN数据
	String exporLoadPeakData(ExportLoadPeakDataReq req) throws ServiceException;
	//获取汇聚环节点忙闲曲线数据
	TidalEffectDataRsp getTidalEffectData(HistoryDataReq historyDataReq) throws ServiceException;
	//导出忙闲曲线数据
	String exportTidalEffectData(ExportHisDataReq req) throws ServiceException;

	/**
	 * 获取汇聚环10分钟流量趋势
	 * @param historyDataReq
	 * @return
	 */
	RingTrafficTrandDataRsp getRingTrafficTrand(HistoryDataReq historyDataReq);

	/**
	 * 导出汇聚环10分钟流量趋势
	 * @param req
	 * @return
	 */
	String exportRingTrafficTrand(ExportHisDataReq req) throws ServiceException;

	/**
	 * 汇聚环物理资源峰值利用率
	 * @param req
	 * @return
	 */
	PeakUtilizationOfASGRsp peakUtilizationOfASG(PeakUtilizationOfASGReq req);

	/**
	 * Has the same input and output types as getRingTrafficTrand, plus an int times. Like
	 * getRingTrafficTrand, it declares no ServiceException.
	 */
	RingTrafficTrandDataRsp getRingTrafficTrandTimes(HistoryDataReq historyDataReq, int times);

	/**
	 * Receives the same int times as getRingTrafficTrandTimes, but takes the shared
	 * ExportHisDataReq and, unlike that query, declares ServiceException.
	 */
	String exportRingTrafficTrandTimes(ExportHisDataReq req, int times) throws ServiceException;

	/**
	 * 导出汇聚环物理资源峰值利用率
	 * @param req
	 * @param filepath
	 * @return
	 */
	String exportPeakUtilizationOfASG(ExportHisDataReq req, String filepath) throws ServiceException;

}
