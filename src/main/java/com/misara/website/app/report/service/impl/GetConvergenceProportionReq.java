/*
 * History-data request that adds a convergence range and a step. All three are held as strings
 * behind plain getters and setters, and nothing here parses or checks them.
 */
package com.misara.website.app.report.service.impl;

import com.misara.cbb.data.history.HistoryDataReq;

public class GetConvergenceProportionReq extends HistoryDataReq {
    private String minValConvergence;

    private String maxValConvergence;

    private String stepVal;

    public String getMinValConvergence() {
        return  minValConvergence;
    }

    public String getMaxValConvergence() {
        return  maxValConvergence;
    }
    public String getStepVal() {
        return stepVal;
    }

    public void setMinValConvergence(String minValConvergence) {
        this.minValConvergence = minValConvergence;
    }
    public void setMaxValConvergence(String maxValConvergence) {
        this.maxValConvergence = maxValConvergence;
    }

    public void setStepVal(String stepVal) {
        this.stepVal = stepVal;
    }
}
