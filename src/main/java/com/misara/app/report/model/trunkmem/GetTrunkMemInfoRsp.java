/*
 * Carries a response status string with a list of trunk member entries; the list starts as an
 * empty ArrayList, so callers can add to it without a null check.
 */
package com.misara.app.report.model.trunkmem;

import java.util.ArrayList;
import java.util.List;

public class GetTrunkMemInfoRsp {
    private String status;

    private List<TrunkMemberInfo> memInfo = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<TrunkMemberInfo> getMemInfo() {
        return memInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemInfo(List<TrunkMemberInfo> memInfo) {
        this.memInfo = memInfo;
    }

}
