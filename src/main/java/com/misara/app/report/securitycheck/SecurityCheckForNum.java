/*
 * Checks that a value holds only numeric strings, using SecurityCheck.isDigits when isInt is true
 * and SecurityCheck.isNumber otherwise. It accepts a single String, an ArrayList of elements, or a
 * LinkedHashMap from string keys to string lists. Any other type, null included, passes because
 * bRst starts true.
 */
package com.misara.app.report.securitycheck;

import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityCheckForNum  implements SecurityCheckInf {
    
    
    private  boolean isNumPassCheck(String tmpStr2Chk){
        boolean bRst  = true;
        if(this.isInt){
            bRst = SecurityCheck.isDigits(tmpStr2Chk);
        }else{
            bRst = SecurityCheck.isNumber(tmpStr2Chk);
        }
        return bRst;
    }

    @Override
    public boolean isPassCheck() {
        boolean bRst  =true;
        if(this.obj2Chk instanceof String){
            String tmpStr2Chk = (String)obj2Chk;
            bRst = isNumPassCheck(tmpStr2Chk);
        }else if(obj2Chk instanceof ArrayList){
            List<Object> tmpLst2Chk = (List<Object>)obj2Chk;
            for(Object tmpObj2Chk:tmpLst2Chk){
                if (tmpObj2Chk instanceof String){
                    String tmpStr2Chk = (String)tmpObj2Chk;
                    bRst = isNumPassCheck(tmpStr2Chk);
                    if(!bRst){
                        break;
                    }
                }
            }
        }else if(obj2Chk instanceof LinkedHashMap){
            // Every key and every value in each key's list must pass; for example, {"1":["2","x"]}
            // fails on "x". The inner break only leaves the value loop, so bRst is tested again to
            // stop the outer loop.
            Map<String,List<String>> map2Chk = (Map<String,List<String>>)obj2Chk;
            for(Map.Entry<String,List<String>>entry:map2Chk.entrySet()) {
                String strKey = entry.getKey();
                if(!isNumPassCheck(strKey)){
                    bRst = false;
                    break;
                }
                List<String> lstStrVal = entry.getValue();
                for(String tmpStrVal:lstStrVal){
                    if(!isNumPassCheck(tmpStrVal)){
                        bRst = false;
                        break;
                    }
                }
                if(!bRst){
                    break;
                }
            }
        }
        return bRst;
    }

    public SecurityCheckForNum(Object obj2Chk, boolean isInt) {
        this.obj2Chk = obj2Chk;
        this.isInt = isInt;
    }

    private final Object obj2Chk;
    boolean isInt;
}
