/*
 * Collects the range conditions of user-defined formulas and uses them to count result objects per
 * range. The constructor registers the supported operators and then maps each formula name to a
 * condition that uses one of them; isSectionsQry reports whether any condition was kept.
 * handerResultForSection reads each object's "pie_5" value and assigns the object to at most one
 * matching section. It then collapses the list to the first object, which carries the per-section
 * counts as its indicators.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.ralledor.framework.report.dto.ObjectInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 是否需要对查询结果进行进一步的汇总操作 比如：时延 >=5 && <10 的个数 >=10 && < 15 的个数
 */

public class DivisionSectionsForQry {

    private static final String MORE_THAN_TYPE = ">";
    private static final String LESS_THAN_TYPE = "<";

    private static final String LESS_ADN_EQUALS_TYPE = "<=";
    private static final String MORE_ADN_EQUALS_TYPE = ">=";

    private static final String ADN_TYPE = "&&";

    private final List<String> formulaTypeList = new ArrayList<String>();
    private final Map<String, RptUsrValCondition> conditionLMap = new HashMap<String, RptUsrValCondition>();
    private final List<RptUsrDefineFomulaOneAttr> rptUsrCustomValList;


    public DivisionSectionsForQry(List<RptUsrDefineFomulaOneAttr> rptUsrCustomValList) {
        // Must run before saveSectionsCondition, which keeps only conditions whose operator is in
        // this list; in the other order no condition would be kept.
        initFormulaList();
        this.rptUsrCustomValList = rptUsrCustomValList;
        saveSectionsCondition();
    }

    private void initFormulaList() {
        formulaTypeList.add(MORE_THAN_TYPE);
        formulaTypeList.add(LESS_THAN_TYPE);
        formulaTypeList.add(LESS_ADN_EQUALS_TYPE);
        formulaTypeList.add(MORE_ADN_EQUALS_TYPE);
        formulaTypeList.add(ADN_TYPE);
    }

    /**
     * 保存查询部分的条件 例如：时延 >=5 && <10 的个数 >=10 && < 15 的个数
     */

    private void saveSectionsCondition() {
        if (null == rptUsrCustomValList || rptUsrCustomValList.isEmpty()) {
            return;
        }

        for(RptUsrDefineFomulaOneAttr formula: rptUsrCustomValList) {

            final List<RptUsrCustomVal> custormValList = formula.getCustormValLst();
            if (null != custormValList && !custormValList.isEmpty()) {
                for (RptUsrCustomVal custorm : custormValList) {
                    final RptUsrValCondition condition = custorm
                            .getCondition();

                    if (null != condition && formulaTypeList.contains(condition.getOprator())) { // collect sections condition
                        // Keyed by formula name, so a later matching condition of the same formula
                        // overwrites an earlier one, leaving one condition per name.
                        conditionLMap.put(formula.getStrName(), condition);
                    }
                }
            }
        }
    }


    public boolean isSectionsQry() {

       // True when the constructor kept at least one formula condition.
       return !conditionLMap.isEmpty();
    }

    /**
     * 处理 分段的查询结果
     *
     * @param objInfoLst
     * @return
     */

    public List<ObjectInfo> handerResultForSection(List<ObjectInfo> objInfoLst) {

        /*
		 * 保存每种条件满足的ID集合 key : pie_?? value :.....OBJECT ID , 比如PIE_4为延迟  key :
		 * pie_4 value : OBJECTID0 , OBJECTID1, OBJECTID2, .... ...
		 */
        final Map<String, List<ObjectInfo>> matchObjList = new HashMap<String, List<ObjectInfo>>();
        for (ObjectInfo objectInfo : objInfoLst) { // 每个OBJECT 对象的指标属性
            final Map<String, Object> indicators = objectInfo.getIndicators();

            final Object indicatorEntry = indicators.get("pie_5");

            final Map<String, Object> properties = objectInfo.getProperties();

            final Object srcID = properties.get("1008");

            final Object snkID = properties.get("1011");

            // An object is skipped when its "pie_5" indicator is missing or "" or when property "1008" or
            // "1011" equals the string "0.0".
            if(null != indicatorEntry && !"".equals(indicatorEntry) && !"0.0".equals(srcID) && !"0.0".equals(snkID)) {
                // The indicator goes through BigDecimal and its plain string before parsing; for
                // example "1.5E+1" becomes "15" and then 15.0. A non-numeric value throws
                // NumberFormatException.
                final  String sjiachun = indicatorEntry.toString();

                final BigDecimal db = new BigDecimal(sjiachun);

                final String ii = db.toPlainString();
                final double value =Double.valueOf(ii);
                // HashMap iteration has no defined order, and the break keeps only the first
                // match. With overlapping sections, the section an object counts toward is
                // therefore not fixed.
                for (Map.Entry<String, RptUsrValCondition> conditionEntry : conditionLMap
                        .entrySet()) {
                    final String colmue = conditionEntry.getKey();
                    final RptUsrValCondition condiValue = conditionEntry.getValue();

                    if (isMatchByCondition(condiValue.getOprator(),
                            condiValue.getRightObjVal(),
                            condiValue.getLeftObjVal(), value)) {
                        List<ObjectInfo> sectionObjectInfoList;
                        if (null != matchObjList.get(colmue)) {
                            sectionObjectInfoList = matchObjList.get(colmue);

                        } else {
                            sectionObjectInfoList = new ArrayList<ObjectInfo>();
                            matchObjList.put(colmue, sectionObjectInfoList);
                        }

                        sectionObjectInfoList.add(objectInfo);
                        break;
                    }
                }
            }

        }

        // 统计符合条件的各个时延规则的 OBJECT 个数
        final ObjectInfo secObjInfo = objInfoLst.get(0);

        // objInfoLst must be non-empty, because its first object is fetched just above and reused
        // as the only result. Its properties stay as they are, and its indicators are replaced by
        // the section counts.
        final Map<String, Object> indicators = new HashMap<String, Object>();
        for (Map.Entry<String, List<ObjectInfo>> matchObj : matchObjList
                .entrySet()) {

            // Sections with no matching object get no key rather than a zero count; three objects
            // in one section give that formula name the Integer 3.
            indicators.put(matchObj.getKey(), matchObj.getValue().size());
        }
        secObjInfo.setIndicators(indicators);

        final List<ObjectInfo> newObjInfoLst = new ArrayList<ObjectInfo>();
        newObjInfoLst.add(secObjInfo);
        return newObjInfoLst;
    }

    /**
     * 是否满足条件
     *
     * @param oprator
     *            操作符
     * @param rightObjVal
     *            右操作对象
     * @param leftObjVal
     *            左操作对象
     * @param value
     *            该对象的特征值
     * @return
     */

    private boolean isMatchByCondition(String oprator, String rightObjVal,
            String leftObjVal, double value) {

        // The single operators compare value against rightObjVal only and ignore leftObjVal; for
        // example ">=" with "5" matches 5.0. An unknown operator falls through to false.
        boolean isLeftMatch = false;
        boolean isRightMatch = false;
        if (MORE_THAN_TYPE.equals(oprator)) {
            if (value > Double.valueOf(rightObjVal)) {
                return true;
            }
        } else if (LESS_THAN_TYPE.equals(oprator)) {

            if (value < Double.valueOf(rightObjVal)) {
                return true;
            }

        } else if (LESS_ADN_EQUALS_TYPE.equals(oprator)) {
            if (value <= Double.valueOf(rightObjVal)) {
                return true;
            }
        } else if (MORE_ADN_EQUALS_TYPE.equals(oprator)) {
            if (value >= Double.valueOf(rightObjVal)) {
                return true;
            }
        } else if (ADN_TYPE.equals(oprator)) {
            // For "&&", both sides are strings such as "{op=>=,right_op_obj=5}" and
            // "{op=<,right_op_obj=10}". 7.0 passes both and matches, while 10.0 fails the "<"
            // side. If either side parses to an empty map, the result is false.
            final Map<String, String> rightObjMap = parseObjStringByAndType(rightObjVal);
            final Map<String, String> leftObjMap = parseObjStringByAndType(leftObjVal);

            if (!rightObjMap.isEmpty() && !leftObjMap.isEmpty()) {
                isRightMatch = isObjMapMatch(rightObjMap, value);
                isLeftMatch = isObjMapMatch(leftObjMap, value);
            }

            return isLeftMatch && isRightMatch;
        }

        return false;
    }

    private boolean isObjMapMatch(Map<String, String> objMap, double value) {

        for (Map.Entry<String, String> objEntry : objMap.entrySet()) {
            final String operator = objEntry.getKey();

            final String conditionVal = objEntry.getValue();

            // Passes null as the left value, which the single-operator branches never read.
            if (isMatchByCondition(operator, conditionVal, null, value)) {
                return true;
            }
        }

        return false;
    }

    private Map<String, String> parseObjStringByAndType(String objValString) {

        // Strips the braces and splits on commas. A piece containing "op=" gives the operator and
        // one containing "right_op_obj=" gives the value, with the last such piece winning. So
        // "{op=<,right_op_obj=10}" yields the single entry "<" to "10", and without both pieces
        // the map stays empty.
        final String newString1 = objValString.replace("{", "");

        final String newString2 = newString1.replace("}", "");

        final String[] objValArray = newString2.split(",");

        final Map<String, String> operAndValMap = new HashMap<String, String>();
        String[] oprArray = null;
        String[] valArray = null;
        for (String val : objValArray) {
            if (val.contains("op=")) {
                oprArray = val.split("op=");
            }
            if (val.contains("right_op_obj=")) {
                valArray = val.split("right_op_obj=");
            }

        }

        if (null != oprArray && null != valArray) {
            operAndValMap.put(oprArray[1], valArray[1]);
        }
        return operAndValMap;
    }
}
