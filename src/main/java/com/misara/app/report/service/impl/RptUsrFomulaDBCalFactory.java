/*
 * Maps an operation code to a dealer: code 1 yields a new RptUsrFomulaDBDealerSum and any other
 * code yields null, so callers must check for null.
 */
package com.misara.app.report.service.impl;

class RptUsrFomulaDBCalFactory
{
    private final int mDBOpType;
    
    public RptUsrFomulaDBCalFactory(int dBOpType)
    {
        super();
        mDBOpType = dBOpType;
    }
    
    public RptUsrFomulaDBDealerInf getInstance()
    {
        if (mDBOpType == 1)
        {
            return new RptUsrFomulaDBDealerSum();
        }
        return null;
    }
    
}
