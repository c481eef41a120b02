/*
 * Holds one result row: a time string, a field-to-text map and an optional order-by field name.
 * compareTo orders rows by the number stored in the first field whose key contains the order-by
 * name. isPassFilter checks the row against decrypted extra query parameters. In "relative" mode
 * every field with a parameter under the same key must match exactly. Otherwise any field matching
 * any parameter is enough.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class RptUsrDefineTotalRst implements Comparable<RptUsrDefineTotalRst> {
    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(RptUsrDefineTotalRst.class);

    private String strTime = "";
    private String strOderByFieldName = "";
    private Map<String, String> totalRstMap = new HashMap<String, String>();

    public RptUsrDefineTotalRst(String strTime, Map<String, String> totalRstLst) {
        this.strTime = strTime;
        strOderByFieldName = "";
        this.totalRstMap = totalRstLst;
    }

    public RptUsrDefineTotalRst(String strTime, String strOderByFieldName,
                                Map<String, String> totalRstLst) {
        this.strTime = strTime;
        this.strOderByFieldName = strOderByFieldName;
        this.totalRstMap = totalRstLst;
    }

    @Override
    public int compareTo(RptUsrDefineTotalRst other) {
        //查找orderbyField字段名；
        String strOderByName = "";
        // With an empty order-by name every key contains "", so the first entry in HashMap order
        // is used.
        for (Map.Entry<String, String> entry : totalRstMap.entrySet()) {
            if (entry.getKey().contains(strOderByFieldName)) {
                strOderByName = entry.getKey();
                break;
            }
        }

        String thisVal = totalRstMap.get(strOderByName);
        String otherVal = other.getTotalRstMap().get(strOderByName);
        // A missing value becomes "" and then -9999999.0, so it sorts before ordinary numbers.
        if (thisVal == null) {
            thisVal = "";
        }
        if (otherVal == null) {
            otherVal = "";
        }
        double thisValDouble = 0.0d;
        double otherValDouble = 0.0d;
        try {
            if ("".equals(thisVal)) {
                thisValDouble = -9999999.0d;
            } else {
                thisValDouble = new Double(thisVal);
             }
            if ("".equals(otherVal)) {
                otherValDouble = -9999999.0d;
            } else {
                otherValDouble = new Double(otherVal);
            }
        } catch (NumberFormatException e) {
            LOGGER.warn("[ServiceException]: NumberFormatException exp is {}", e.getMessage());
        }


        // A 0.0 on either side, whether a real zero or a failed parse, falls back to string order.
        // For example "0.0" versus "-5" puts "-5" first, since '-' sorts before '0'. Otherwise
        // "2.0" versus "10.0" compares numerically as 2 < 10.
        if (thisValDouble == 0.0d || otherValDouble == 0.0d) {
            return thisVal.compareTo(otherVal);
        } else {
            return (new Double(thisValDouble)).compareTo(new Double(otherValDouble));
        }
    }


    public boolean isPassFilter(RptUsrDefExtdParamForQry param4Qry) {
        if (param4Qry.getMapKey2Val().isEmpty()) {
            return true;
        }
        boolean isPass = false;
        RptUsrDefModelFieldIDTransForDrillDown fieldIDTranser =
                new RptUsrDefModelFieldIDTransForDrillDown();
        // Relative mode applies if any parameter value is "relative", even under an unrelated key.
        boolean isRelative= param4Qry.getMapKey2Val().containsValue("relative");

        for (Map.Entry<String, String> entryData : totalRstMap.entrySet()) {
            // A field without a parameter counts as a pass, and the first mismatch ends the loop
            // with false. An empty row map returns false.
            if(isRelative){
                String value = param4Qry.getMapKey2Val().get(entryData.getKey());
                if( null != value){
                    if(entryData.getValue().equals(value)){
                        isPass = true;
                    }else{
                        isPass = false ;
                        break;
                    }
                }else{
                    isPass = true;
                }
            }else{
                // A match needs the row key to contain the translated parameter key and the value
                // to equal the unquoted parameter value. For example, parameter key "1101" becomes
                // "1007", so field "R5001.P1007" with value "x" matches parameter value "'x'".
                for (Map.Entry<String, String> paramFilter : param4Qry.getMapKey2Val().entrySet()) {
                    //处理值前后的单引号
                    String valAfterRemove =
                            dealValueOfExtFieldRemoveSingleComma(paramFilter.getValue());
                     if ((entryData.getKey().contains(fieldIDTranser.transIDForFilter(
                            paramFilter.getKey()))) && (entryData.getValue() != null)
                            && entryData.getValue().equals(valAfterRemove)
                            ) {
                        isPass = true;
                        break;
                    }
                }

                if (isPass ) {
                    return isPass;
                }
            }

        }
        return isPass;
    }

    /**
     * Keeps the text between the first and last single quote: "'abc'" gives "abc" and "x'a'b"
     * gives "a". With fewer than two quotes the input is returned unchanged.
     */
    private String dealValueOfExtFieldRemoveSingleComma(String input) {
        int firstCommaPos = input.indexOf('\'');
        int lastCommaPos = input.lastIndexOf('\'');
        if (firstCommaPos == -1 || lastCommaPos == -1) {
            return input;
        }
        if (firstCommaPos == lastCommaPos) {
            return input;//不过滤
        } else {
            return input.substring(firstCommaPos + 1, lastCommaPos);
        }
    }

    public String getStrTime() {
        return strTime;
    }

    public String getStrOderByFieldName() {
        return strOderByFieldName;
    }

    public Map<String, String> getTotalRstMap() {
        return totalRstMap;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public void setStrOderByFieldName(String strOderByFieldName) {
        this.strOderByFieldName = strOderByFieldName;
    }

    public void setTotalRstMap(Map<String, String> totalRstMap) {
        this.totalRstMap = totalRstMap;
    }
}
