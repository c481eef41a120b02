/*
 * Extends the history-data contract with one extra query for Iweb request and response types.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.iweb.HistoryDataIwebReq;
import com.misara.app.report.model.iweb.HistoryDataIwebRsp;

/**
 * Implementations must also provide every IHistoryDataService method, which this interface
 * inherits.
 */
public interface IHistoryIwebDataService extends IHistoryDataService {
    HistoryDataIwebRsp getIwebHistoryData(HistoryDataIwebReq historyDataIwebReq) throws ServiceException;
}
