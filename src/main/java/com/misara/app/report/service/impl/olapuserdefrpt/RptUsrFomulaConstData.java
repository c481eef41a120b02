/*
 * Holds integer codes and text markers for formula types. RptUsrCustomVal maps markers to codes.
 * getStrTypeByIntType maps codes back only for sum, average, max, group-by and division; add,
 * subtract, multiply and invalid give "". The private constructor prevents instances.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

public final class RptUsrFomulaConstData {
    //表达式运算后整型值
    public static final int DB_SUM = 1;
    public static final int DB_GROUPBY = 3;
    public static final int OP_DIV = 2;
    public static final int OP_ADD = 4;
    public static final int OP_SUB = 5;
    public static final int OP_MULTI = 6;
    public static final int INVALID_VAL = 0;
    public static final int DB_AVG = 7;
    public static final int DB_MAX = 8;


    //表达式运算前
    public static final String STR_SUM = "Sum";
    public static final String STR_AVG = "Avg";
    public static final String STR_MAX = "Max";

    public static final String STR_SLCT = "Select";
    public static final String STR_SUM_NOGRPBY = "SumNoGrpBy";

    public static final String STR_DIV = "/";
    public static final String STR_GROUPBY = "Group by";
    public static final String STR_NOGROUPBY = "noGroupBy";
    public static final String STR_ADD = "+";
    public static final String STR_SUB = "-";




    private RptUsrFomulaConstData() {
    }

    /**
     * For example OP_DIV gives "/", while OP_ADD gives "".
     */
    public static String getStrTypeByIntType(int type) {
        if (type == DB_SUM) {
            return STR_SUM;
        } else if (type == DB_AVG) {
            return STR_AVG;
        } else if (type == DB_MAX) {
            return STR_MAX;
        } else if (type == DB_GROUPBY) {
            return STR_GROUPBY;
        } else if (type == OP_DIV) {
            return STR_DIV;
        } else {
            return "";
        }

    }

    /**
     * Only exactly "Sum" maps to "SumNoGrpBy"; any other text gives "". A null opType throws
     * NullPointerException because equals is called on it.
     */
    public static String getStrTypeByStrTypeNoGrpBy(String opType) {
        if (opType.equals(STR_SUM)) {
            return STR_SUM_NOGRPBY;
        }
        return "";
    }
}
