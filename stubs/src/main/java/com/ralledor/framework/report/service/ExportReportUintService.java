/*
 * Stand-in for the report framework's export unit service, built on the data units of one data
 * source (unit type -> unit -> next larger unit and its rate): puts each indicator column's unit
 * into its header ("name" + "(unit)"; the unit is the data unit of the query's indicator condition
 * with the column's id, "type::unit" or just "unit") and rounds indicator values to the export
 * precision (the Report_Export_Data_Precision setting, 2 decimals when unset).
 */
package com.ralledor.framework.report.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralledor.framework.report.dto.DataUnit;
import com.ralledor.framework.report.dto.ExportReportConfigManager;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.XCondition;

import org.apache.commons.lang3.math.NumberUtils;

public class ExportReportUintService {
    private static final int DEFAULT_PRECISION = 2;

    private final Map<String, Map<String, DataUnit>> dataUnits;

    public ExportReportUintService(Map<String, Map<String, DataUnit>> dataUnits) {
        this.dataUnits = dataUnits == null ? new HashMap<>() : dataUnits;
    }

    /**
     * New column maps; with tranFlag the indicator columns that name a unit show it in their
     * header, e.g. "Traffic" with unit "Traffic::Mbps" gives "Traffic(Mbps)". Without tranFlag the
     * columns are copied as they are.
     */
    public List<Map<String, String>> getNameMapWithUnit(List<Map<String, String>> nameMap,
            QueryConditionDto queryConditionDto, boolean tranFlag) {
        if (nameMap == null) {
            return null;
        }
        Map<String, String> units = new HashMap<>();
        if (queryConditionDto != null && queryConditionDto.getIcondition() != null) {
            for (XCondition condition : queryConditionDto.getIcondition()) {
                if (condition != null && condition.getId() != null && condition.getDataunit() != null) {
                    units.put(condition.getId(), condition.getDataunit());
                }
            }
        }
        List<Map<String, String>> result = new ArrayList<>(nameMap.size());
        for (Map<String, String> column : nameMap) {
            Map<String, String> copy = new HashMap<>(column);
            String id = copy.get("i_id");
            String unit = id == null ? null : displayUnit(units.get(id));
            String name = copy.get("name");
            if (tranFlag && unit != null && name != null && !name.isEmpty() && !name.endsWith("(" + unit + ")")) {
                copy.put("name", name + "(" + unit + ")");
            }
            result.add(copy);
        }
        return result;
    }

    /**
     * "Traffic::Mbps" gives "Mbps" when the data source knows that unit type (or it has none
     * configured), "%" gives "%".
     */
    private String displayUnit(String unit) {
        if (unit == null || unit.isEmpty()) {
            return null;
        }
        int index = unit.indexOf("::");
        if (index < 0) {
            return unit;
        }
        String type = unit.substring(0, index);
        String name = unit.substring(index + 2);
        Map<String, DataUnit> units = dataUnits.get(type);
        return units == null || units.isEmpty() || units.containsKey(name) ? name : null;
    }

    /**
     * Rounds the numeric indicator values of every object in place (HALF_UP) and returns the same
     * list.
     */
    public List<QueryResultDto> getFormatQueryResultDto(List<QueryResultDto> datalist) {
        if (datalist == null) {
            return null;
        }
        int precision = getPrecision();
        for (QueryResultDto result : datalist) {
            if (result == null || result.getData() == null) {
                continue;
            }
            for (ObjectInfo object : result.getData()) {
                Map<String, Object> indicators = object == null ? null : object.getIndicators();
                if (indicators == null) {
                    continue;
                }
                for (Map.Entry<String, Object> entry : indicators.entrySet()) {
                    Object value = entry.getValue();
                    BigDecimal number = null;
                    if (value instanceof Number && Double.isFinite(((Number) value).doubleValue())) {
                        number = BigDecimal.valueOf(((Number) value).doubleValue());
                    } else if (value instanceof String && NumberUtils.isParsable(((String) value).trim())) {
                        number = new BigDecimal(((String) value).trim());
                    }
                    if (number != null) {
                        entry.setValue(number.setScale(precision, RoundingMode.HALF_UP).doubleValue());
                    }
                }
            }
        }
        return datalist;
    }

    private static int getPrecision() {
        String setting = ExportReportConfigManager.getInstance().getProperty("Report_Export_Data_Precision");
        if (setting == null || !NumberUtils.isDigits(setting.trim())) {
            return DEFAULT_PRECISION;
        }
        return Integer.parseInt(setting.trim());
    }
}
