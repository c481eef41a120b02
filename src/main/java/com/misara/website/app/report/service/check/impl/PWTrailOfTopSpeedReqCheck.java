/*
 * Rejects a top-speed trail request whose top value, page number or display length is negative.
 * The fields are checked in that order, so only the first negative one is logged. Each failure
 * throws ServiceException with code 1000006 and status 400, while zero passes.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;

/**
 * history data api param check.
 */
public class PWTrailOfTopSpeedReqCheck implements IParameterCheck {

	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PWTrailOfTopSpeedReqCheck.class);

	@Override
	public void checkParameter(Object object) throws ServiceException {
		PWTrailOfTopSpeedReq pWTrailOfTopSpeedReq = (PWTrailOfTopSpeedReq) object;
		// Read as int, so a request with topValue 0 and pageNumber -1 passes the first test and
		// fails the second.
		int topValue = pWTrailOfTopSpeedReq.getTopValue();
		if(topValue<0){
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] topValue <0 ");
			throw new ServiceException("1000006", 400);
		}
		int pageNumber = pWTrailOfTopSpeedReq.getPageNumber();
		if(pageNumber<0){
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] pageNumber <0 ");
			throw new ServiceException("1000006", 400);
		}
		int displayLength = pWTrailOfTopSpeedReq.getDisplayLength();
		if(displayLength<0){
			LOGGER.error("[PWTrailOfTopSpeedReqCheck] displayLength <0 ");
			throw new ServiceException("1000006", 400);
		}
	}
}
