/*
 * Rejects a peak-utilization request if any of top value, page number or display length is
 * negative. One combined test throws ServiceException with code 1000006 and status 400.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;

/**
 * ASG param check .
 */
public class PeakUtilizationOfASGReqCheck implements IParameterCheck {

	private static final MisaRaLogger LOGGER = 
			MisaRaLoggerFactory.getLogger(PeakUtilizationOfASGReqCheck.class);
	@Override
	public void checkParameter(Object object) throws ServiceException {
		PeakUtilizationOfASGReq peakUtilizationOfASGReq = (PeakUtilizationOfASGReq) object;
		int topValue = peakUtilizationOfASGReq.getTopValue();
		int pageNumber = peakUtilizationOfASGReq.getPageNumber();
		int displayLength = peakUtilizationOfASGReq.getDisplayLength();
		// The log text names pageNumber whichever field failed, e.g. topValue -1 with pageNumber 0
		// still logs "pageNumber <0".
		if (topValue < 0 || pageNumber < 0 || displayLength < 0) {
			LOGGER.error("[PeakUtilizationOfASGReqCheck] pageNumber <0 ");
			throw new ServiceException("1000006", 400);
		}
	}

}
