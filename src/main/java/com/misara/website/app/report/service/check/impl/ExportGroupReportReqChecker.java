/*
 * Validates one group-report export request by passing its report name, each column header, and
 * each formula's id and method to ParameterCheckUtil.checkString with a character pattern. The
 * name and headers are also held to 255 characters. Null header and formula lists are skipped. A
 * ServiceException from any check ends the method before the rest are checked.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.Formula;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.check.IParameterCheck;
import com.misara.website.app.report.service.check.ParameterCheckUtil;

public class ExportGroupReportReqChecker implements IParameterCheck {

	private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ExportGroupReportReqChecker.class);
	private static final int MAX_LENGTH = 255;
	/**
	 * Four or five digits, e.g. "1234" or "12345"; "123" does not fit.
	 */
	private static final String FORMULA_ID_PATTERN = "[0-9]{4,5}";
	private static final String COMPLEX_PATTERN = "[^\\n\\r\"'^|&$><\\\\[\\\\]]+";

	/**
	 * check parameter of ExportGroupReportReq object.
	 * 
	 * @param object
	 *            ExportGroupReportReq object
	 */
	@Override
	public void checkParameter(Object object) throws ServiceException {
		ExportGroupReportReq reqObj = (ExportGroupReportReq) object;
		LOGGER.warn("Check export param {} start!", reqObj.getReportName());

		// The name pattern also excludes ( ) % / and the dot, which the header pattern allows, so
		// "Traffic (%)" fits as a header but not as a name.
		ParameterCheckUtil.checkString("[^\\n\\r\"'()%/^|&$><\\\\[\\\\].]+", reqObj.getReportName(), MAX_LENGTH);

		if (reqObj.getHeaders() != null) {
			for (String header : reqObj.getHeaders()) {
				ParameterCheckUtil.checkString(COMPLEX_PATTERN, header, MAX_LENGTH);
			}
		}

		if (reqObj.getFormula() != null) {
			for (Formula formula : reqObj.getFormula()) {

				// Formula id and method go through the overload without a length argument, so no
				// 255-character limit is passed for them.
				ParameterCheckUtil.checkString(FORMULA_ID_PATTERN, formula.getId());

				ParameterCheckUtil.checkString(COMPLEX_PATTERN, formula.getMethod());
			}
		}
	}

}
