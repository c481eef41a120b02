/*
 * Declares lookups for report resource types: the supported types as key-value pairs, related
 * types, a resource, a key map, and source fields by type ID, plus the relation between two types
 * and a type's specification.
 */
package com.misara.app.report.datasource.inf;

import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.Resource;
import com.misara.app.report.model.historydata.ResRelation;
import com.misara.cbb.sysconfig.module.ResourceSpecification;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IResourceProvider {

	List<KVPair> getSupportResList();
	
	List<String> getRelativeRes(String strResTypeID);
	
	Resource getResByID(String strResTypeID);
	

	Map<String, String> getKeyMap();
	
	Set<String> getSrcRelateField(String strResTypeID);
	
	public ResRelation getRelation(String sourceResTypeIDL,String dstReSTypeID);
	
	public ResourceSpecification getResourceSpecification(String dstReSTypeID);
}
