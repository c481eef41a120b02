/*
 * Ties one report ID to an ordered list of enhancement rules.
 */
package com.huawei.nce.reportservice.model;

import java.util.LinkedList;

public class EnhanceReportConfig {
    private String reportId;

    /**
     * Starts empty and the getter returns the live list, so rules can be appended without calling
     * the setter.
     */
    private LinkedList<EnhanceRule> rules = new LinkedList<>();

    public String getReportId() {
        return reportId;
    }

    public LinkedList<EnhanceRule> getRules() {
        return rules;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setRules(LinkedList<EnhanceRule> rules) {
        this.rules = rules;
    }
}
