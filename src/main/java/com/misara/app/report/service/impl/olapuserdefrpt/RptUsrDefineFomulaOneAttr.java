/*
 * Holds one report column formula: the name used as the result-map key, the total formula the
 * dealer evaluates, lists of base and custom values, and the condition used to filter rows. The
 * no-argument constructor gives empty strings, empty lists and a fresh condition. The full
 * constructor stores the given references as is, nulls included.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.ArrayList;
import java.util.List;

public class RptUsrDefineFomulaOneAttr {
    /**
     * Key for both the row result and the condition map; a later formula with the same name
     * overwrites an earlier one.
     */
    private String strName = "";
    /**
     * Either "a/b", split at the first '/', or a single value name looked up in the row.
     */
    private String strTotalValFomula = "";
    private List<RptUsrBaseVal> baseValLst;
    private List<RptUsrCustomVal> custormValLst;
    /**
     * May be null through the full constructor or the setter; the row filter then skips this
     * field.
     */
    private RptUsrValCondition userDefValConditon;

    public RptUsrDefineFomulaOneAttr() {
        strName = "";
        strTotalValFomula = "";
        baseValLst = new ArrayList<RptUsrBaseVal>();
        custormValLst = new ArrayList<RptUsrCustomVal>();
        userDefValConditon = new RptUsrValCondition();
    }

    public RptUsrDefineFomulaOneAttr(String strName, String strTotalFomula,
                                     RptUsrValCondition userValCondition,
                                     List<RptUsrBaseVal> baseValList,
                                     List<RptUsrCustomVal> cumtomValLst) {
        this.strName = strName;
        this.strTotalValFomula = strTotalFomula;
        this.baseValLst = baseValList;
        this.custormValLst = cumtomValLst;
        this.userDefValConditon = userValCondition;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrTotalValFomula() {
        return strTotalValFomula;
    }

    public List<RptUsrBaseVal> getBaseValLst() {
        return baseValLst;
    }

    public List<RptUsrCustomVal> getCustormValLst() {
        return custormValLst;
    }

    public RptUsrValCondition getUserDefValConditon() {
        return userDefValConditon;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public void setStrTotalValFomula(String strTotalValFomula) {
        this.strTotalValFomula = strTotalValFomula;
    }

    public void setBaseValLst(List<RptUsrBaseVal> baseValLst) {
        this.baseValLst = baseValLst;
    }

    public void setCustormValLst(List<RptUsrCustomVal> custormValLst) {
        this.custormValLst = custormValLst;
    }

    public void setUserDefValConditon(RptUsrValCondition userDefValConditon) {
        this.userDefValConditon = userDefValConditon;
    }
}
