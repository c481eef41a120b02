/*
 * Declares summary queries and exports driven by OlapTableComReq. Only
 * getSummaryPropertiesCfgInfoData is keyed by a policy name and a group name instead. That method
 * and exportOLAPCommon are the only ones declaring ServiceException.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.summary.SummaryPropertiesCfgInfoDataRsp;
import com.misara.app.report.model.summary.SummaryTableDataRsp;

import java.util.List;

import org.springframework.stereotype.Service;

// 汇总数据接口
@Service
public interface ISummaryDataService {
    SummaryPropertiesCfgInfoDataRsp getSummaryPropertiesCfgInfoData(String namedPolicyName, String groupName) throws ServiceException;
    /**
     * Returns a single SummaryTableDataRsp, whereas getFormatDataListRsp returns a list for the
     * same request type.
     */
    SummaryTableDataRsp getIntervalCountData(OlapTableComReq req);

    /**
     * Has the same signature as getIntervalCountData, so only the method name tells the two calls
     * apart.
     */
    SummaryTableDataRsp getTableDataRsp(OlapTableComReq req);
	 
    /**
     * 导出olap返回的信息数据，存于本地csv文件中
     * @param req - 请求条件封装体
     */
    String exportOLAPCommon(OlapTableComReq req) throws ServiceException;

    /**
     * 从olap查询带宽或者流量等数据
     * @param req
     * @return List<SummaryTableDataRsp>
     */
    List<SummaryTableDataRsp> getFormatDataListRsp(OlapTableComReq req);

    /**
     * 导出olap返回的信息数据，存于本地csv文件中
     * @param req - 请求条件封装体
     */
    String exportFormatDataListRsp(OlapTableComReq req, String modeName);
}
