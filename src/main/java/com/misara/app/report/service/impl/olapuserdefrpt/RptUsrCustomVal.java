/*
 * Describes one custom value: a name, formula text and an optional condition. getFomulaType
 * classifies the formula by substring tests against the markers in RptUsrFomulaConstData. isDBOp,
 * isArithmeticOp and isSlctDirectly then group the resulting code into aggregate, arithmetic or
 * plain-field selection. The two-string constructor leaves condition null.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.ralledor.framework.report.dto.Customes;

public class RptUsrCustomVal {
    private String strValName = "";
    private String strValFomula = "";
    private RptUsrValCondition condition;
    public RptUsrCustomVal(String strValName, String strValFomula) {
        this.strValName = strValName;
        this.strValFomula = strValFomula;
    }

    public RptUsrCustomVal(String customValName, Customes customValFomula) {
        strValName = customValName;
        strValFomula = customValFomula.getValue();
        condition = new RptUsrValCondition(customValFomula.getCondition());
    }

    /**
     * The first matching marker wins and matching is case-sensitive. "Sum(a)/b" is DB_SUM, "a+b/c"
     * is OP_DIV because division is checked before addition, and "sum(a)" matches nothing. Any '-'
     * in the text, including a negative sign, yields OP_SUB unless an earlier marker matched.
     */
    public int getFomulaType() {
        if (strValFomula.indexOf(RptUsrFomulaConstData.STR_SUM) >= 0) {
            return RptUsrFomulaConstData.DB_SUM;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_AVG) >= 0) {
            return RptUsrFomulaConstData.DB_AVG;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_MAX) >= 0) {
            return RptUsrFomulaConstData.DB_MAX;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_DIV) >= 0) {
            return RptUsrFomulaConstData.OP_DIV;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_GROUPBY) >= 0) {
            return RptUsrFomulaConstData.DB_GROUPBY;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_ADD) >= 0) {
            return RptUsrFomulaConstData.OP_ADD;
        } else if (strValFomula.indexOf(RptUsrFomulaConstData.STR_SUB) >= 0) {
            return RptUsrFomulaConstData.OP_SUB;
        } else if (strValFomula.indexOf("*") >= 0) {
            return RptUsrFomulaConstData.OP_MULTI;
        } else {
            return RptUsrFomulaConstData.INVALID_VAL;
        }
    }

    public boolean isDBOp(int opType) {
        if (opType == RptUsrFomulaConstData.DB_SUM
                || opType == RptUsrFomulaConstData.DB_AVG
                || opType == RptUsrFomulaConstData.DB_MAX
                || opType == RptUsrFomulaConstData.DB_GROUPBY) {
            return true;
        }
        return false;
    }

    public boolean isArithmeticOp(int opType) {
        if (opType == RptUsrFomulaConstData.OP_ADD
                || opType == RptUsrFomulaConstData.OP_DIV
                || opType == RptUsrFomulaConstData.OP_MULTI
                || opType == RptUsrFomulaConstData.OP_SUB) {
            return true;
        }
        return false;
    }

    /**
     * True only when getFomulaType returns INVALID_VAL, that is when no marker occurs, as with a
     * plain field name or an empty formula.
     */
    public boolean isSlctDirectly() {
        int opType = getFomulaType();
        if (!isDBOp(opType) && !isArithmeticOp(opType)) {
            return true; //直接等于XXX字段
        } else {
            return false;
        }
    }

    /**
     * Tests the value name, not the formula text.
     */
    public boolean isNoGroupByField() {
        return strValName.indexOf("noGroupBy") >= 0;
    }

    public String getStrValName() {
        return strValName;
    }


    public String getStrValFomula() {
        return strValFomula;
    }

    public RptUsrValCondition getCondition() {
        return condition;
    }


    public void setStrValName(String strValName) {
        this.strValName = strValName;
    }

    public void setStrValFomula(String strValFomula) {
        this.strValFomula = strValFomula;
    }
}
