/*
 * Accumulates query conditions into one Condition: the first one added becomes the filter, and
 * later ones are merged into it.
 */
package com.misara.app.report.model.iweb;

import com.misara.cbb.dataquery.history.req.Condition;

public class IwebFilter {
    private Condition filter;

    @Override
    public String toString() {
        return "IwebFilter filter=" + filter;
    }

    /**
     * On the first call the argument itself is kept, so later merges change that caller's
     * Condition; a null argument is stored then, but throws NullPointerException once a filter
     * exists.
     */
    public void addFilter(Condition newCondition){
        if(null == filter){
            this.filter = newCondition;
        }else {
            this.filter.addCondition(newCondition.getCondList());
            this.filter.addCriteria(newCondition.getCriteria());
        }
    }

    public Condition getFilter() {
        return filter;
    }

    public void setFilter(Condition filter) {
        this.filter = filter;
    }
}
