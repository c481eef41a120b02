/*
 * Builds a key-to-plain-text map from extra query parameters at construction. The literal
 * "relative" is kept unchanged; every other value is decrypted with the shared key, and the key is
 * released in a finally block even when decryption throws. Each input key gets an entry, with ""
 * when decryption fails. Values are read with toString, so a null value throws
 * NullPointerException.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;

import java.util.HashMap;
import java.util.Map;

public class RptUsrDefExtdParamForQry {

    public RptUsrDefExtdParamForQry(Map<String , Object> inPutVal){
        for(Map.Entry<String , Object> entryInput : inPutVal.entrySet()){
            String strVal = entryInput.getValue().toString();
            String strValAfterDeal ="";
            try{
                if("relative".equals(strVal)){
                    strValAfterDeal = strVal;
                }else{
                    CipherManager cipher = CipherManager.getInstance(1);
                    try{
                        strValAfterDeal = String.valueOf(cipher.decrypt(strVal.toCharArray(), KeyType.SHARE, "common_shared"));
                    }finally{
                        cipher.releaseKeyInMemory();
                    }
                }
            }catch (CipherException e){
                strValAfterDeal ="";
            }
            mapKey2Val.put(entryInput.getKey(),strValAfterDeal);
        }

    }
    // 解密后的额外查询参数
    private Map<String , String> mapKey2Val = new HashMap<String , String>();

    public Map<String, String> getMapKey2Val() {
        return mapKey2Val;
    }

    public void setMapKey2Val(Map<String, String> mapKey2Val) {
        this.mapKey2Val = mapKey2Val;
    }
}
