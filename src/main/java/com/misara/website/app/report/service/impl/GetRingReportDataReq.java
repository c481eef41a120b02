/*
 * History-data request that adds a list of ring ids; the list is stored and returned by reference,
 * not copied.
 */
package com.misara.website.app.report.service.impl;

import com.misara.cbb.data.history.HistoryDataReq;

import java.util.List;

public class GetRingReportDataReq extends HistoryDataReq
{
    private List<String> ringIDLst;
    
    public List<String> getRingIDLst() {
        return ringIDLst;
    }
    
    public void setRingIDLst(List<String> ringIDLst) {
        this.ringIDLst = ringIDLst;
    }
}
