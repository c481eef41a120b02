/*
 * Holds an object ID to order by and an order string; both are set at construction and can be
 * changed through the setters.
 */
package com.misara.app.report.service.impl;

class RptUsrDefineOrderByData
{
    private String strOrderByOID;
    
    private String strOrder;
    
    RptUsrDefineOrderByData(String strOrderByOID, String strOrder)
    {
        super();
        // These empty defaults are overwritten at once by the arguments, so a null argument leaves
        // the field null rather than "".
        this.strOrderByOID = "";
        this.strOrder = "";
        this.strOrderByOID = strOrderByOID;
        this.strOrder = strOrder;
    }
    
    public String getStrOrderByOID()
    {
        return strOrderByOID;
    }
    
    public String getStrOrder()
    {
        return strOrder;
    }
    
    public void setStrOrderByOID(String strOrderByOID)
    {
        this.strOrderByOID = strOrderByOID;
    }
    
    public void setStrOrder(String strOrder)
    {
        this.strOrder = strOrder;
    }
}
