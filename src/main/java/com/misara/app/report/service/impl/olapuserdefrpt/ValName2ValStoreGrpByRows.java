/*
 * Holds the grouped result rows as a mutable list that starts empty; the setter stores the given
 * list reference itself, so callers share it.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.ArrayList;
import java.util.List;

public class ValName2ValStoreGrpByRows {
    /**
     * Never null unless a caller passes null to the setter.
     */
    private List<ValName2ValStoreGrpByOneRow> dataRowsAfterGrpBy = new ArrayList<>();

    public List<ValName2ValStoreGrpByOneRow> getDataRowsAfterGrpBy() {
        return dataRowsAfterGrpBy;
    }

    public void setDataRowsAfterGrpBy(List<ValName2ValStoreGrpByOneRow> dataRowsAfterGrpBy) {
        this.dataRowsAfterGrpBy = dataRowsAfterGrpBy;
    }
}
