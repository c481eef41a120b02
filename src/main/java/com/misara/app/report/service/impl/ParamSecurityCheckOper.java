/*
 * Validates report request parameters by building a list of checkers from SecurityCheckerFactory,
 * each chosen by an integer kind and given one field. A request passes only if every checker
 * passes, and each loop stops at the first failure. Composite requests first run
 * securityCheckHistoryDataParam on their embedded history request and return false early when it
 * fails; only then are their own fields checked. Two methods also require a value from a fixed
 * allowed set. No state is kept between calls.
 */
package com.misara.app.report.service.impl;

import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionReq;
import com.misara.app.report.securitycheck.SecurityCheckInf;
import com.misara.app.report.securitycheck.SecurityCheckerFactory;
import com.misara.cbb.data.history.HistoryBusyIdleReq;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryTopDataReq;

import java.util.ArrayList;
import java.util.List;

public class ParamSecurityCheckOper {
	/**
	 * The history request is checked before the busy, idle and working-day fields, and a failure
	 * there returns false without building these checkers.
	 */
	public boolean securityCheckBusyIdleParam(HistoryBusyIdleReq req){
		boolean rst = true;
		HistoryDataReq hisReq = req.getHistoryDataReq();
		if(!this.securityCheckHistoryDataParam(hisReq)) return false;
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(8,req.getBusyparam()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(8,req.getIdleparam()));
		lstSecurityChkIf.add(SecurityCheckerFactory.getCheckerInstance(2,req.getWorkingday()));
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
					rst = false;
					break;
				}
			}

		
		return rst;
	}
	
	public boolean securityCheckForExportBusyIdleData(ExportBusyIdleDataReq req){
		boolean bRst = true;
		// Nests the busy/idle check, which itself nests the history check, so the file name is
		// checked only after both pass.
		if(!this.securityCheckBusyIdleParam(req.getQueryReq())) return false;
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(3,req.getFileName()));
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
				bRst = false;
				break;
				}
			}
		return bRst;
	}
	
	
	public boolean securityCheckGetConvergenceProportionReq(GetConvergenceProportionReq req){
		boolean rst = true;
		// The embedded history request comes from getFather, and the three convergence values are
		// all checked with kind 8.
		if(!this.securityCheckHistoryDataParam(req.getFather())) return false;
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(8,req.getMinValConvergence()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(8,req.getMaxValConvergence()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(8,req.getStepVal()));
		
		
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
					rst = false;
					break;
				}
			}

		return rst;
	}
	
	public boolean securityCheckExptConvgencyRingReportDataReq(ExptConvgencyRingReportDataReq req){
		boolean rst = true;
		// Reaches the history request through the query request's father, then checks only the
		// file name.
		if(!this.securityCheckHistoryDataParam(req.getQueryReq().getFather())) return false;
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(3,req.getFileName()));
		
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
					rst = false;
					break;
				}
			}

		
		return rst;
	}
	
	/**
	 * Checks type, properties and indicators with kind 2, filter with kind 4, order with kind 5
	 * and range with kind 6, each as a whole value.
	 */
	public boolean securityCheckHistoryDataParam(HistoryDataReq req){
		boolean rst = true;
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(2,req.getType()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(2,req.getProperties()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(2,req.getIndicators()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(4,req.getFilter()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(5,req.getOrder()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(6,req.getRange()));
		
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
					rst = false;
					break;
				}
			}
		return rst;
	}
	
	
	/**
	 * Unlike securityCheckHistoryDataParam, this checks each property and indicator string
	 * separately with kind 1 and skips the filter. A null property or indicator list throws
	 * NullPointerException in the loops.
	 */
	public boolean checkNewModelReq(HistoryDataReq req){
		List<SecurityCheckInf> lstSecurityChkIf = new ArrayList<SecurityCheckInf>();
		
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(1,req.getType()));
		
		for(String property : req.getProperties()) {
			lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(1,property));
		}

		for(String indicator : req.getIndicators()) {
			lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(1,indicator));
		}
		
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(5,req.getOrder()));
		lstSecurityChkIf.add( SecurityCheckerFactory.getCheckerInstance(6,req.getRange()));
		
		
		boolean rst = true;
		for(SecurityCheckInf chekIf : lstSecurityChkIf) {
			if(!chekIf.isPassCheck()) {
				rst = false;
				break;
			}
		}
		return rst;
	}
	
	public boolean securityCheckTopDataParam(HistoryTopDataReq req){
		HistoryDataReq hisReq = req.getHistoryData();
		if(!this.securityCheckHistoryDataParam(hisReq)) return false;
		
		List<String> showTypeList = new ArrayList<String>();
		showTypeList.add("MAXRANGE");
		showTypeList.add("TOPN");
		// The showtype must equal "MAXRANGE" or "TOPN" exactly, including case; null fails.
		if(showTypeList.contains(req.getShowtype()) == false) return false;

		return true;
	}
	
	public boolean securityCheckExportLoadPeakDataParam(ExportLoadPeakDataReq req){
		HistoryDataReq hisReq = req.getQueryReq();
		if(!this.securityCheckHistoryDataParam(hisReq)) return false;

		List<Integer> exportTypeList = new ArrayList<Integer>();
		exportTypeList.add(1);
		exportTypeList.add(2);
		exportTypeList.add(3);
		exportTypeList.add(4);
		exportTypeList.add(5);
		exportTypeList.add(6);
		exportTypeList.add(7);
		// The select level must be one of 1 to 7; any other value fails.
		if(exportTypeList.contains(req.getSelectLevel()) == false) return false;
		
		return true;
	}
}
