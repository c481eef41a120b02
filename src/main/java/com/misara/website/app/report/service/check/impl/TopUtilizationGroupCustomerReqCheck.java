/*
 * Rejects a top-utilization group-customer request whose top value, page number or display length
 * is negative. The fields are checked in that order, stopping at the first failure with
 * ServiceException code 1000006 and status 400. Zero is accepted.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.TopUtilizationGroupCustomerReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;

/**
 * history data api param check.
 */
public class TopUtilizationGroupCustomerReqCheck implements IParameterCheck {

	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(TopUtilizationGroupCustomerReqCheck.class);

	@Override
	public void checkParameter(Object object) throws ServiceException {
		TopUtilizationGroupCustomerReq topUtilizationGroupCustomerReq = (TopUtilizationGroupCustomerReq) object;
		int topValue = topUtilizationGroupCustomerReq.getTopValue();
		if (topValue < 0) {
			// These log lines carry the tag [PWTrailOfTopSpeedReqCheck], so entries from this
			// checker are found under that tag rather than under this class name.
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] topValue <0 ");
			throw new ServiceException("1000006", 400);
		}
		int pageNumber = topUtilizationGroupCustomerReq.getPageNumber();
		if (pageNumber < 0) {
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] pageNumber <0 ");
			throw new ServiceException("1000006", 400);
		}
		int displayLength = topUtilizationGroupCustomerReq.getDisplayLength();
		if (displayLength < 0) {
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] displayLength <0 ");
			throw new ServiceException("1000006", 400);
		}
	}
}
