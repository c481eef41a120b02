/*
 * Validates a multi-report export request. Its file name is checked against the same name pattern
 * the single-report checker uses, with a 255-character limit. Then each entry in the request list
 * goes through ExportGroupReportReqChecker and then HistoryDataReqCheck, and the first failing
 * entry ends the loop.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;
import com.misara.website.app.report.service.check.ParameterCheckUtil;

public class ExportGroupReportsReqChecker implements IParameterCheck {

	private static MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportGroupReportsReqChecker.class);

	private static final int MAX_LENGTH = 255;

	/**
	 * check parameter of ExportGroupReportsReq object.
	 * 
	 * @param object
	 *            ExportGroupReportsReq object
	 */
	@Override
	public void checkParameter(Object object) throws ServiceException {
		ExportGroupReportsReq reqObj = (ExportGroupReportsReq) object;
		LOGGER.warn("Check param {} start!", reqObj.getFileName());
		ParameterCheckUtil.checkString("[^\\n\\r\"'()%/^|&$><\\\\[\\\\].]+", reqObj.getFileName(), MAX_LENGTH);
		ExportGroupReportReqChecker reportReqChecker = new ExportGroupReportReqChecker();
		HistoryDataReqCheck historyDataReqCheck = new HistoryDataReqCheck();
		// HistoryDataReqCheck rejects with code 1000006 any object that is not a HistoryDataReq,
		// so each entry must be one. The list itself must not be null, since iterating null throws
		// NullPointerException.
		for (ExportGroupReportReq reportReq : reqObj.getReqList()) {
			reportReqChecker.checkParameter(reportReq);
			// Each entry is also checked as a query.
			historyDataReqCheck.checkParameter(reportReq);
		}

	}

}
