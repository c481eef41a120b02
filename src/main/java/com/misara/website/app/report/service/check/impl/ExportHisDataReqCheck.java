/*
 * Validates a history-data export request: the file name (up to 256 characters), each header (up
 * to 64) and, when present, the embedded query, which is handed to HistoryDataReqCheck.
 */
package com.misara.website.app.report.service.check.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.website.app.report.service.check.IParameterCheck;
import com.misara.website.app.report.service.check.ParameterCheckUtil;

import java.util.List;

public class ExportHisDataReqCheck implements IParameterCheck {

	private static final int MAX_LENGTH = 256;
	private static final String COMPLEX_PATTERN = "[^\\n\\r\"'^|&$><\\\\[\\\\]]+";

	@Override
	public void checkParameter(Object object) throws ServiceException {
		ExportHisDataReq exportHisDataReq = (ExportHisDataReq) object;
		ParameterCheckUtil.checkString("[^\\n\\r\"'()%/^|&$><\\\\[\\\\].]+", exportHisDataReq.getFileName(), MAX_LENGTH);
		List<String> headers = exportHisDataReq.getHeaders();
		if (headers != null) {
			for (String str : headers) {
				// Headers get a tighter limit than the 256 used for the file name. Their pattern
				// allows the parentheses, percent, slash and dot that the file-name pattern
				// forbids.
				ParameterCheckUtil.checkString(COMPLEX_PATTERN, str, 64);
			}
		}
		HistoryDataReq historyDataReq = exportHisDataReq.getQueryReq();
		// A missing query is accepted here, although HistoryDataReqCheck itself rejects null with
		// code 1000006.
		if (historyDataReq != null) {
			HistoryDataReqCheck historyDataReqCheck = new HistoryDataReqCheck();
			historyDataReqCheck.checkParameter(historyDataReq);
		}
	}
}
