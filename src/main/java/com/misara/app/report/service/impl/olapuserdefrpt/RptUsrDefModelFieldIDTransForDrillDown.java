/*
 * Translates model field ids for drill-down. The forward map takes full "R<type>.P<id>" keys to
 * drill-down ids, and the reverse map takes drill-down ids back to bare field ids. Both maps are
 * filled in the constructor and never changed. Unknown ids give null from either lookup, while
 * transIDForFilter falls back to its input.
 */
package com.misara.app.report.service.impl.olapuserdefrpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RptUsrDefModelFieldIDTransForDrillDown {
    public static final String PWTRAIL_AREA2 = "1101";
    public static final String PWTRAIL_AREA3 = "1102";
    private final Map<String, String> mapModelField = new HashMap<String, String>();
    private final Map<String, String> mapModelFieldReverse = new HashMap<String, String>();

    public RptUsrDefModelFieldIDTransForDrillDown() {
        mapModelField.put("R5001.P1007", PWTRAIL_AREA2);
        mapModelField.put("R5001.P1010", PWTRAIL_AREA3);
        mapModelField.put("R5001.P1011", "1023");

        // Two sources map to "1023" and two to "1101", but each reverses to one id: "1023" gives
        // "1011" and "1101" gives "1007", whatever the source.
        mapModelField.put("R5012.P1007", "1023");
        mapModelField.put("R5012.P1006", PWTRAIL_AREA2);
        mapModelFieldReverse.put(PWTRAIL_AREA2, "1007");
        mapModelFieldReverse.put(PWTRAIL_AREA3, "1010");
        mapModelFieldReverse.put("1023", "1011");
    }


    public String transIDForDillDown(String srcModelFieldID) {
        return mapModelField.get(srcModelFieldID);
    }

    public String transIDForDillDownReverse(String srcModelFieldID) {
        return mapModelFieldReverse.get(srcModelFieldID);
    }

    /**
     * For example "1101" gives "1007", and an unmapped "2000" is returned as "2000".
     */
    public String transIDForFilter(String srcModelFieldID) {
        if (null != transIDForDillDownReverse(srcModelFieldID)) {
            return transIDForDillDownReverse(srcModelFieldID);
        }
        return srcModelFieldID;
    }

    /**
     * One entry per forward mapping, so the five-element result holds "1023" and "1101" twice
     * each, in unspecified HashMap order.
     */
    public List<String> getExtdInvIDForAfterDrillDown() {
        List<String> lstRst = new ArrayList<String>(mapModelField.size());
        for (Map.Entry<String, String> entry : mapModelField.entrySet()) {
            lstRst.add(entry.getValue());
        }
        return lstRst;
    }
}
