/*
 * Pairs an aggregation operation type with an object ID as a value key. equals and hashCode both
 * use the two fields and accept nulls, so two instances holding equal strings match as keys in a
 * HashMap or HashSet.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

/**
 * 根据一个复杂的数据结构用来存储相关的  aggregation operation type 和 obj ID
 * 
 * 
 */
public class DbObjOpTypeObjID {

	private String strOpType = "";
	private String strOpID = "";

	/**
	 * The setters change both hashed fields. An instance must not be changed while it is a key in
	 * a hash-based collection, or later lookups will miss it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((strOpID == null) ? 0 : strOpID.hashCode());
		result = prime * result
				+ ((strOpType == null) ? 0 : strOpType.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class comparison means a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		DbObjOpTypeObjID other = (DbObjOpTypeObjID) obj;
		if (strOpID == null) {
			if (other.strOpID != null)
				return false;
		} else if (!strOpID.equals(other.strOpID))
			return false;
		if (strOpType == null) {
			if (other.strOpType != null)
				return false;
		} else if (!strOpType.equals(other.strOpType))
			return false;
		return true;
	}
	public DbObjOpTypeObjID(String strOpType, String strOpID) {

		this.strOpType = strOpType;
		this.strOpID = strOpID;
	}

	public String getStrOpType() {
		return strOpType;
	}

	public String getStrOpID() {
		return strOpID;
	}

	public void setStrOpType(String strOpType) {
		this.strOpType = strOpType;
	}

	public void setStrOpID(String strOpID) {
		this.strOpID = strOpID;
	}

}
