/*
 * Turns grouped report rows into per-row text maps of formula results, keeping only rows that pass
 * every formula's value condition. calcTotalVal walks the grouped rows, and for each non-empty row
 * processFormulaLst evaluates each formula into a field-name-to-text map.
 * isRowDataPassFilterCondition then checks that map against conditions taken from the same formula
 * list. Division operands whose names contain "noGroupBy" are read from the ungrouped store; every
 * other value comes from the current row. The three inputs are fixed at construction and only read
 * here.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RptUserFomulaTotalFomulaDealer {

    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(RptUserFomulaTotalFomulaDealer.class);

    /**
     * Any value at or below -NUM_01 is shown as the field's string value instead of a number, and
     * area fields are forced to -NUM_01 so they always take that path.
     */
    private static final double NUM_01 = 0.1d;

    private final ValName2ValStore tmpValStoreNoGrpBy;
    private final ValName2ValStoreGrpByRows tmpValStoreGrpByRows;
    private final List<RptUsrDefineFomulaOneAttr> formulaLst;

    /**
     * Output order follows the grouped rows, and each kept row is paired with its own time string;
     * a row is dropped when it is empty or fails a condition.
     */
    public List<RptUsrDefineTotalRst> calcTotalVal() {
        List<ValName2ValStoreGrpByOneRow> tmpLstRows = tmpValStoreGrpByRows.getDataRowsAfterGrpBy();
        List<RptUsrDefineTotalRst> rstDatas = new ArrayList<RptUsrDefineTotalRst>();
        for (ValName2ValStoreGrpByOneRow tmpOneRow : tmpLstRows) {
            if (tmpOneRow.getDataOneRowAfterGrpBy().isEmpty()) {   // 如果某一行为空，则不继续处理
                continue;
            }
            // A fresh map per row keeps one row's values out of the next row's result and filter
            // check.
            Map<String, String> mapDataOneRow = new HashMap<String, String>();
            // 处理表达式列表，并将计算结果放入到mapDataOneRow
            processFormulaLst(tmpOneRow, mapDataOneRow);
            // 处理完每一行数据后检查是否满足过滤条件
            if (isRowDataPassFilterCondition(mapDataOneRow)) {
                RptUsrDefineTotalRst rstWithTime = new RptUsrDefineTotalRst(tmpOneRow.getStrTime(), mapDataOneRow);
                rstDatas.add(rstWithTime);
            }
        }
        return rstDatas;
    }

    // 计算每个表达式的值：
    // 1.计算值等于-1.0或不大于-NUM_01时，显示该字段的字符串值
    // 2.区域字段固定取-NUM_01，即显示字符串值
    // 3.计算值为空时显示"--"
    private void processFormulaLst(ValName2ValStoreGrpByOneRow tmpOneRow,
                                   Map<String, String> mapDataOneRow) {
        Double totalVal = null;
        // This flag is reset for each formula and set only by formulas without '/'.
        boolean isCalNFomulaAndValueIsZero = false;
        // 处理多个表达式
        for (RptUsrDefineFomulaOneAttr tmpOneFomula : formulaLst) {
            String totalValFomula = tmpOneFomula.getStrTotalValFomula();
            String strFieldName = tmpOneFomula.getStrName();
            // Resetting per formula means a division with a missing operand yields "--" instead of
            // the previous formula's value.
            totalVal = null;
            isCalNFomulaAndValueIsZero = false;
            // Only the first '/' splits the formula, so "a/b/c" gives numerator "a" and
            // denominator "b/c".
            int index = totalValFomula.indexOf('/');
            // 表达式中有'/'号特殊处理区分分子和分母
            if (index >= 0) {
                String valAName = totalValFomula.substring(0, index);
                String valBName = totalValFomula.substring(index + 1,
                        totalValFomula.length());
                Double valA, valB;
                if (isValNoGrpBy(valAName)) {
                    valA = getValByValNameNoGrpBy(valAName);
                } else {
                    valA = tmpOneRow.findValByValName(valAName);
                }

                if (isValNoGrpBy(valBName)) {
                    valB = getValByValNameNoGrpBy(valBName);
                } else {
                    valB = tmpOneRow.findValByValName(valBName);
                }
                IUsrFomulaCalulatorOper oper = new UsrFomulaCalOperDiv();
                // If either operand is null, totalVal stays null and the field is written as "--".
                if (null != valA && null != valB) {
                    totalVal = oper.doCalculate(valA, valB);
                }

            } else {
                // The zero check runs on the whole formula name; when true, the number is printed
                // even if it would otherwise take the string-value branch.
                isCalNFomulaAndValueIsZero = tmpOneRow.isZeroNum(totalValFomula);
                if (isArea(strFieldName)) {
                    totalVal = -NUM_01;
                } else {
                    totalVal = tmpOneRow.findValByValName(totalValFomula);
                }
            }

            if (null != totalVal) {
                // 值为0时直接显示数值
                if (isCalNFomulaAndValueIsZero) {
                    mapDataOneRow.put(strFieldName,
                            Double.toString(totalVal.doubleValue()));
                } else if (totalVal.doubleValue() == -1.0d || totalVal <= -NUM_01) {
                    // The lookup key is the full formula, so for a division it is the whole "a/b"
                    // text.
                    String strVal = tmpOneRow.findStrValByValName(totalValFomula);

                    mapDataOneRow.put(strFieldName, strVal);
                } else {
                    mapDataOneRow.put(strFieldName,
                            Double.toString(totalVal.doubleValue()));
                }
            } else {
                mapDataOneRow.put(strFieldName, "--");
            }
        }
    }

    /**
     * Exact, case-sensitive match against four fixed field names.
     */
    private boolean isArea(String strFieldName) {
        if ("R5001.P1007".equals(strFieldName) || "R5001.P1010".equals(strFieldName)
                || "R5002.P1101".equals(strFieldName) || "R5002.P1102".equals(strFieldName)) {
            return true;
        }
        return false;
    }

    /**
     * The condition map is rebuilt on every call; with duplicate formula names the later condition
     * wins. Fields with no entry or a null condition are skipped, the first failing condition
     * returns false, and an empty row map passes.
     */
    private boolean isRowDataPassFilterCondition(Map<String, String> mapDataOneRow) {
        boolean bRst = true;
        Map<String, RptUsrValCondition> mapCondition = new HashMap<String, RptUsrValCondition>();

        //生成过滤条件表
        for (RptUsrDefineFomulaOneAttr usrDefFomula : formulaLst) {
            mapCondition.put(usrDefFomula.getStrName(), usrDefFomula.getUserDefValConditon());
        }

        for (Map.Entry<String, String> entryDataRow : mapDataOneRow.entrySet()) {
            String strKey = entryDataRow.getKey();
            if (!mapCondition.containsKey(strKey)) {
                continue;
            }
            RptUsrValCondition usrValCondition = mapCondition.get(strKey);
            if (null == usrValCondition) {
                continue;
            }
            bRst = usrValCondition.isFitForCondition(entryDataRow.getValue());
            if (!bRst) {
                break;
            }
        }
        return bRst;
    }

    /**
     * A numeric value within 0.000001 of zero is treated as possibly absent and re-read as text.
     * Empty text gives null, so the division result becomes "--"; parseable text is parsed;
     * unparseable text is logged and gives 0.0. Any other number is returned as is.
     */
    private Double getValByValNameNoGrpBy(String valName) {
        double val = tmpValStoreNoGrpBy.getValByValName(valName);
        String tmpStrRst;
        if (Math.abs(val - 0.0d) < 0.000001d) {
            tmpStrRst = tmpValStoreNoGrpBy.getValStrByValName(valName);
            if ("".equals(tmpStrRst)) {
                return null;
            } else {
                try{
                    val = Double.valueOf(tmpStrRst);
                } catch (NumberFormatException e){
                    LOGGER.error("[ServiceException]: NumberFormatException e : {}",e.getMessage());
                    val = 0.d;
                }
            }
        }
        return val;
    }

    /**
     * Case-sensitive substring test on the operand name.
     */
    private boolean isValNoGrpBy(String strVal) {
        return strVal.indexOf("noGroupBy") >= 0;
    }

    /**
     * Stores the given references without copying, so later changes to the list are seen by
     * calcTotalVal.
     */
    public RptUserFomulaTotalFomulaDealer(ValName2ValStore tmpValStoreNoGrpBy,
                                          ValName2ValStoreGrpByRows tmpValStoreGrpByRows,
                                          List<RptUsrDefineFomulaOneAttr> formulaLst) {

        this.tmpValStoreNoGrpBy = tmpValStoreNoGrpBy;
        this.tmpValStoreGrpByRows = tmpValStoreGrpByRows;
        this.formulaLst = formulaLst;
    }

}
