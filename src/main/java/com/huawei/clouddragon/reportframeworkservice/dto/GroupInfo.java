package com.huawei.clouddragon.reportframeworkservice.dto;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {

    private int useGroup;

    /**
     * Starts as an empty list, so the getter returns null only after setSelectGroupList(null). The
     * getter hands back this same list, so callers that add to it change this object.
     */
    private List<GroupIdInfo> selectGroupList = new ArrayList<GroupIdInfo>();

    /**
     * @return the useGroup
     */
    public int getUseGroup() {
        return useGroup;
    }

    /**
     * @return the selectGroupList
     */
    public List<GroupIdInfo> getSelectGroupList() {
        return selectGroupList;
    }

    /**
     * @param useGroup
     *            the useGroup to set
     */
    public void setUseGroup(int useGroup) {
        this.useGroup = useGroup;
    }

    /**
     * @param selectGroupList
     *            the selectGroupList to set
     */
    public void setSelectGroupList(List<GroupIdInfo> selectGroupList) {
        this.selectGroupList = selectGroupList;
    }

}
