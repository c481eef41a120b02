/*
 * Declares three calls: a typed history query, a lookup of a latest time returned as a long, and
 * an analysis query. None of them declares a checked exception.
 */
package com.misara.app.report.service.inf;

import com.misara.app.report.resource.pojo.AnalyzeDataReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;

/**
 * 新模型历史数据服务接口
 */
public interface INewModelHistoryDataSAO {
    HistoryDataRsp getHistoryData(HistoryDataReq historyDataReq);

    long getLatestTimeOfPeriodedResource(String resId);

    HistoryDataRsp getAnalyzeData(AnalyzeDataReq req);
}
