package com.misara.app.report.model.trunkmem;

/**
 * One member port of a trunk: its resource id and name.
 */
public class TrunkMemberInfo {
    private String memberId;

    private String memberName;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

}
