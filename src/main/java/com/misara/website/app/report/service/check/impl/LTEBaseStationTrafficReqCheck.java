/*
 * Rejects a traffic request whose page number or display length is negative, logging an error and
 * throwing ServiceException with code 1000006 and status 400; zero passes.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.LTEBaseStationTrafficReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;

/**
 * LTEBaseStationTraffic.
 * param check
 */
public class LTEBaseStationTrafficReqCheck implements IParameterCheck {

	private static final MisaRaLogger LOGGER = 
			MisaRaLoggerFactory.getLogger(LTEBaseStationTrafficReqCheck.class);

	@Override
	public void checkParameter(Object object) throws ServiceException {
		LTEBaseStationTrafficReq lteBaseStationTrafficReq = (LTEBaseStationTrafficReq) object;
		// Both values are Integer, so a null page number or display length throws
		// NullPointerException when unboxed for the comparison, before any error is logged.
		Integer pageNumber = lteBaseStationTrafficReq.getPageNumber();
		
		if (pageNumber < 0) {
			LOGGER.error("[LTEBaseStationTrafficReqCheck] pageNumber <0 ");
			throw new ServiceException("1000006", 400);
		}

		Integer displayLength = lteBaseStationTrafficReq.getDisplayLength();
		
		if (displayLength < 0) {
			LOGGER.error("[LTEBaseStationTrafficReqCheck] displayLength <0 ");
			throw new ServiceException("1000006", 400);
		}
	}
}
