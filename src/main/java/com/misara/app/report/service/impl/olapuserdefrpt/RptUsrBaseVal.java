/*
 * Holds one base value: resource type id, field id, name, label and value condition. It can be
 * built empty, from an XCondition or from a Bases DTO. getBaseValName composes the
 * "R<type>.<prefix><id>" key, and the left, right and operator getters delegate to valCondition.
 * Jackson maps the JSON property "resTypeID" onto resTypeId through the field and setter
 * annotations.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

public class RptUsrBaseVal {
    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(RptUsrBaseVal.class);


    private String strLable = "";

    @JsonProperty("resTypeID")
    private int resTypeId;
    private String name = "";
    private int id;
    private RptUsrValCondition valCondition;

    /**
     * Only this constructor and the XCondition one (when parsing succeeds) create a condition
     * object.
     */
    public RptUsrBaseVal() {
        strLable = "";
        resTypeId = 0;
        name = "";
        id = 0;
        valCondition = new RptUsrValCondition();
    }

    /**
     * Fields are set in order. If a parse throws, the error is logged and resTypeId is set to 0.
     * Fields after the failing step keep their defaults: strLable stays "" and valCondition stays
     * null, so the condition getters then fail.
     */
    public RptUsrBaseVal(XCondition pCondition) {
        try{
            resTypeId = Integer.parseInt(pCondition.getResTypeID());
            name = pCondition.getName();
            id = Integer.parseInt(pCondition.getId());
            valCondition = new RptUsrValCondition(pCondition.getCondition());
            strLable = getBaseValName();
        } catch (NumberFormatException e) {
            LOGGER.error("[Commoninfo]: NumberFormatException e {}",e.getMessage());
            resTypeId = 0;
        }
    }

    /**
     * A null DTO leaves every default, including a null valCondition. Only non-null DTO fields are
     * copied. The label is taken as given rather than composed, and the id parses are not caught,
     * so non-numeric ids throw NumberFormatException out of this constructor.
     */
    public RptUsrBaseVal(Bases baseValInfo) {
        if (baseValInfo == null) {
            return;
        }
        if (null != baseValInfo.getLabel()) {
            strLable = baseValInfo.getLabel();
        }
        if (null != baseValInfo.getResTypeID()) {
            resTypeId = Integer.parseInt(baseValInfo.getResTypeID());
        }
        if (null != baseValInfo.getName()) {
            name = baseValInfo.getName();
        }

        if (null != baseValInfo.getId()) {
            id = Integer.parseInt(baseValInfo.getId());
        }

        valCondition = new RptUsrValCondition(baseValInfo.getCondition());
    }

    /**
     * The prefix depends on the id's decimal digit count: with resTypeId 5001, id 1007 gives
     * "R5001.P1007", id 10001 gives "R5001.I10001", and id 7 gives "R5001.7". It is final, so
     * subclasses cannot change the label the XCondition constructor stores.
     */
    public final String getBaseValName() {
        String preFix = "";
        int pIdLen = 4;
        int iIdLen = 5;
        if (String.valueOf(id).length() == 4) {
            preFix = "P";
        }
        if (String.valueOf(id).length() == 5) {
            preFix = "I";
        }
        return "R" + resTypeId + "." + preFix + id;
    }

    /**
     * The same key with no "R" or prefix, for example "5001.1007".
     */
    public String getBaseValNameWithoutPreFix() {
        return resTypeId + "." + id;
    }

    /**
     * Requires valCondition to be non-null.
     */
    public String getLeftObj() {
        return getValCondition().getLeftObjVal();
    }

    public String getRightObj() {
        return getValCondition().getRightObjVal();
    }

    public String getOpertor() {
        return getValCondition().getOprator();
    }

    public String getStrLable() {
        return strLable;
    }

    public int getResTypeId() {
        return resTypeId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public RptUsrValCondition getValCondition() {
        return valCondition;
    }

    public void setStrLable(String strLable) {
        this.strLable = strLable;
    }

    @JsonProperty("resTypeID")
    public void setResTypeId(int resTypeId) {
        this.resTypeId = resTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValCondition(RptUsrValCondition valCondition) {
        this.valCondition = valCondition;
    }
}
