/*
 * Checks a sort Order before it is used in a query: its direction must be "desc" or "asc". When a
 * column is set, the column type must be "inventory" or "data", and its name must pass
 * SecurityCheck.isNumber. A null object passes; any other object is treated as an Order.
 */
package com.misara.app.report.securitycheck.dbopchecker;

import com.misara.app.report.securitycheck.SecurityCheckInf;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Order;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.List;

public class SecurityCheckForOrder implements SecurityCheckInf
{
    private static final List<String> ORD_TYPE_LIST = new ArrayList<String>();

    private static final List<String> DATA_TYPE_LIST = new ArrayList<String>();

    static {
        ORD_TYPE_LIST.add("desc"); //降序
        ORD_TYPE_LIST.add("asc"); //升序        
        DATA_TYPE_LIST.add("inventory");
        DATA_TYPE_LIST.add("data");
    }
    
    private final Object obj2Chk;
    public SecurityCheckForOrder(final Object obj2Chk) {
        super();
        this.obj2Chk = obj2Chk;
    }

    @Override
    public boolean isPassCheck() {
        if(null == obj2Chk){
            return true;
        }
        
        // A non-null object that is not an Order throws ClassCastException here.
        final Order ordObj = (Order) obj2Chk;
        
        final String ordType = ordObj.getType();

        // Matching is exact and case-sensitive, so "DESC" or a null type fails.
        if(!ORD_TYPE_LIST.contains(ordType)){
           return false; 
        }
        
        final Column ordCol = ordObj.getColumn();
        // An order without a column passes once its direction is valid.
        if(ordCol != null){
            if(!DATA_TYPE_LIST.contains(ordCol.getType())){
                return false;
            }
            
            if(!SecurityCheck.isNumber(ordCol.getName())){
                return false;
            }
        }
        
        return true;
    }

   
}
