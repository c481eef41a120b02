package com.misara.app.report.service.inf;

import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.summary.SummaryTableDataRsp;

import java.util.List;

// 汇总数据接口（按照小时聚合）
public interface ISummaryHourDataService {
    /**
     * 获取带宽传输按照小时统计数据
     * @param tableDataReq
     * @return
     */
    List<SummaryTableDataRsp> getFormatHourDataList(OlapTableComReq tableDataReq);

    /**
     * 导出带宽按照小时统计数据
     * @param tableReq
     * @return
     */
    String exportHourDataToCsv(OlapTableComReq tableReq);
}
