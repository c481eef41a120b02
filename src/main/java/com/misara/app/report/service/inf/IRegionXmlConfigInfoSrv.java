/*
 * Declares one call that maps a ReportRegionDataReq to a ReportRegionDataRsp and reports failure
 * through ServiceException.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.misara.app.report.model.regionxmlconfig.ReportRegionDataReq;

import org.springframework.stereotype.Service;

/**
 * 动态导航和动态报表的配置信息获取服务
 */
@Service
public interface IRegionXmlConfigInfoSrv {
	/**
	 * The request type comes from the app's regionxmlconfig model, while the response type comes
	 * from the utrafficreportservice model package.
	 */
	ReportRegionDataRsp getReportRegionData(ReportRegionDataReq req)
			throws ServiceException;
}
