/*
 * Plain bean for one rule: a KPI name, a unit, an operator string and a numeric threshold, all set
 * through setters after the no-arg constructor.
 */
package com.huawei.nce.reportservice.model;

/**
 * 报表增强规则
 */
public class EnhanceRule {
    private String reportKPI;

    private String reportRuleUnit;

    private String reportRuleOperator;

    /**
     * A primitive double, so it reads as 0.0 when never set and cannot express an absent
     * threshold.
     */
    private double reportThreshold;

    public EnhanceRule() {
    }

    public String getReportKPI() {
        return reportKPI;
    }

    public String getReportRuleUnit() {
        return reportRuleUnit;
    }

    public String getReportRuleOperator() {
        return reportRuleOperator;
    }

    public double getReportThreshold() {
        return reportThreshold;
    }

    public void setReportKPI(String reportKPI) {
        this.reportKPI = reportKPI;
    }

    public void setReportRuleUnit(String reportRuleUnit) {
        this.reportRuleUnit = reportRuleUnit;
    }

    public void setReportRuleOperator(String reportRuleOperator) {
        this.reportRuleOperator = reportRuleOperator;
    }

    public void setReportThreshold(double reportThreshold) {
        this.reportThreshold = reportThreshold;
    }
}
