/*
 * Stand-in for the report framework's result conversion: one time's rows from the query engine's
 * answer as a history data result (same time, rows with the same object, values and inventory).
 */
package com.ralledor.framework.report.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.resp.ResultExt;
import com.misara.cbb.dataquery.history.resp.RowExt;

public final class ModelConvertUtil {
    private ModelConvertUtil() {
    }

    public static Result resultConvert(ResultExt resultExt) {
        Result result = new Result();
        result.setTime(resultExt.getTime());
        List<Row> rows = new ArrayList<>();
        if (resultExt.getRows() != null) {
            for (RowExt rowExt : resultExt.getRows()) {
                Row row = new Row();
                row.setResId(rowExt.getResId());
                row.setData(rowExt.getData() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(rowExt.getData()));
                row.setInventory(rowExt.getInventory() == null ? new LinkedHashMap<>()
                        : new LinkedHashMap<>(rowExt.getInventory()));
                rows.add(row);
            }
        }
        result.setRows(rows);
        return result;
    }
}
