package com.misara.app.report.model.historydata;

/**
 * One aggregated column of an export task: the column name and its formula, e.g. "SUM(r2030_i1)".
 */
public class Stat {
    private String name;
    private String formula;

    public String getName() {
        return name;
    }

    public String getFormula() {
        return formula;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
