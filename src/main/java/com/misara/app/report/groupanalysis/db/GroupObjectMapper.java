/*
 * Data-access contract for group objects: batch insert, deletion by object ID or by group ID, and
 * lookups by group ID, object ID or a parameter map.
 */
package com.misara.app.report.groupanalysis.db;

import com.huawei.clouddragon.utrafficreportservice.model.GroupObject;

import java.util.List;
import java.util.Map;

public interface GroupObjectMapper {

    void insertGroupObject(List<GroupObject> groupObjectList);

    void deleteGroupObjectByID(String id);

    void deleteGroupObjectByGroupID(String id);

    List<GroupObject> getGroupObjectByGroupID(String id);

    List<String> getRefObjectIDsByGroupID(String id);

    List<GroupObject> getFindGroupObject(Map<String, Object> params);

    GroupObject getGroupObjectByObjectID(String id);
}
