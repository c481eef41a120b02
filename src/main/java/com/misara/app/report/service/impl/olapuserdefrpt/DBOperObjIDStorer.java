/*
 * Groups the object IDs a query needs by their role (group-by, sum, average, max, select and where
 * fields) together with the user's base values. Every list is stored and returned by reference, so
 * a caller that changes a returned list changes this storer too.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.ArrayList;
import java.util.List;

/**
 * 把需要查询的对象ID 存放在此对象
 * 
 * 
 */

public class DBOperObjIDStorer {

	private List<String> groupByIDLst = new ArrayList<String>();
	private List<String> sumIDLst = new ArrayList<String>();
	private List<String> avgIDLst = new ArrayList<String>();
	private List<String> maxIDLst = new ArrayList<String>();
	private List<String> slctIDLst = new ArrayList<String>();
	/**
	 * The constructor does not set this list. It stays the empty list created here until
	 * setWhereFildIDLst replaces it.
	 */
	private List<String> whereFildIDLst = new ArrayList<String>();
	private List<RptUsrBaseVal> baseValLst = new ArrayList<RptUsrBaseVal>();

	/**
	 * Each argument replaces its initialised empty list. Passing null therefore makes that getter
	 * return null rather than an empty list.
	 */
	public DBOperObjIDStorer(List<String> groupByIDLst, List<String> sumIDLst,
			List<String> avgIDLst, List<String> maxIDLst,
			List<String> slctIDLst, List<RptUsrBaseVal> baseValLst) {
		this.groupByIDLst = groupByIDLst;
		this.sumIDLst = sumIDLst;
		this.avgIDLst = avgIDLst;
		this.maxIDLst = maxIDLst;
		this.slctIDLst = slctIDLst;
		this.baseValLst = baseValLst;
	}

	public List<String> getGroupByIDLst() {
		return groupByIDLst;
	}

	public List<String> getSumIDLst() {
		return sumIDLst;
	}

	public List<String> getAvgIDLst() {
		return avgIDLst;
	}

	public List<String> getMaxIDLst() {
		return maxIDLst;
	}

	public List<String> getSlctIDLst() {
		return slctIDLst;
	}

	public List<String> getWhereFildIDLst() {
		return whereFildIDLst;
	}
	public List<RptUsrBaseVal> getBaseValLst() {
		return baseValLst;
	}

	public void setGroupByIDLst(List<String> groupByIDLst) {
		this.groupByIDLst = groupByIDLst;
	}

	public void setSumIDLst(List<String> sumIDLst) {
		this.sumIDLst = sumIDLst;
	}

	public void setAvgIDLst(List<String> avgIDLst) {
		this.avgIDLst = avgIDLst;
	}

	public void setMaxIDLst(List<String> maxIDLst) {
		this.maxIDLst = maxIDLst;
	}

	public void setSlctIDLst(List<String> slctIDLst) {
		this.slctIDLst = slctIDLst;
	}

	public void setWhereFildIDLst(List<String> whereFildIDLst) {
		this.whereFildIDLst = whereFildIDLst;
	}

	public void setBaseValLst(List<RptUsrBaseVal> baseValLst) {
		this.baseValLst = baseValLst;
	}

}
