/*
 * Static helpers for a traffic-prediction export that turn a history CSV response into per-row
 * maps, format time and unit-scaled cells in streamed Excel sheets, build an ascending sort order,
 * and add a threshold-crossing condition to an export request's query filter. The unit path is a
 * chain: setCustomUnitCellValue splits a type::unit descriptor and calls covertDataUnit, which
 * rescales recursively and returns its text through a map. close releases whichever workbook and
 * stream handles are non-null once an export ends.
 */
package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.bsp.log.Logger;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExportReq.ThresholdCrossingFilterEnum;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionCondition;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionExpression;
import com.huawei.clouddragon.utrafficreportservice.model.QueryFilter;
import com.huawei.nce.rtnreport.trafficprediction.model.WriteExcelInfo;
import com.ralledor.framework.report.dto.DataUnit;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.ColumnType;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Order;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.StringUtils;

public final class RTNPredictionExportUtil {
    /**
     * 表示空值的占位数据
     */
    private static final String NULL_EMPTY = "-1.87904819E+9";
    private static final Logger LOGGER = MisaRaLoggerFactory.getLogger(RTNPredictionExportUtil.class);

    /**
     * The class holds only static helpers, so it cannot be instantiated.
     */
    private RTNPredictionExportUtil() {
    }

    /**
     * Builds one map per data row, keyed by header name, so every row must have at least as many
     * cells as the header or list.get throws.
     */
    public static List<Map<String, String>> covertDataCSVRsp(HistoryDataCSVRsp dataCSVRsp) {
        List<String> headerList = dataCSVRsp.getHeader();
        List<List<String>> dataList = dataCSVRsp.getDatas();
        List<Map<String, String>> listMap = new ArrayList<>(dataList.size() * headerList.size());

        for (List<String> list : dataList) {
            Map<String, String> rowMap = new HashMap<>(1);
            for (int i = 0; i < headerList.size(); ++i) {
                String key = headerList.get(i);
                // The time_id column is renamed so callers read the timestamp under the key time.
                if ("time_id".equals(key)) {
                    key = "time";
                }
                String value = list.get(i);
                // The placeholder becomes a real null so later code can test for a missing value
                // directly.
                if (NULL_EMPTY.equals(value)) {
                    value = null;
                }
                rowMap.put(key, value);
            }
            listMap.add(rowMap);
        }

        return listMap;
    }

    /**
     * Each handle is skipped when null and closed in its own try, so one failing close is logged
     * and the rest are still released.
     */
    public static void close(InputStream in, SXSSFWorkbook sxssFWorkbook, OutputStream out, XSSFWorkbook xssfWorkbook) {
        if (xssfWorkbook != null) {
            try {
                xssfWorkbook.close();
            } catch (IOException e) {
                LOGGER.error("XSSFWorkbook close is failure.");
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LOGGER.error("FileOutputStream close is failure.");
            }
        }
        if (sxssFWorkbook != null) {
            try {
                sxssFWorkbook.close();
                // dispose runs only if close succeeded, since an IOException from close jumps
                // straight to the catch.
                sxssFWorkbook.dispose();
            } catch (IOException e) {
                LOGGER.error("HSSFWorkbook close is failure.");
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LOGGER.error("InputStream close is failure.");
            }
        }
    }

    /**
     * Scales value up through a chain of units and writes the formatted text into valueMap under
     * the key value. For example, 1500 in K, where K has rate 1000 and next unit M, recurses as
     * 1.5 M and gives 1.50M if M has no next unit.
     */
    public static void covertDataUnit(String curUnit, String unitType, String value,
                                      Map<String, Map<String, DataUnit>> dataUnitMap, Map<String, String> valueMap) {
        Map<String, DataUnit> unitMap = dataUnitMap.get(unitType);
        double newValue = Double.parseDouble(value);
        // With no unit table for this type, the value is only rounded to two decimals and given
        // the current unit.
        if (unitMap == null) {
            DecimalFormat df = new DecimalFormat("0.00");
            valueMap.put("value", df.format(newValue) + curUnit);
        } else {
            DataUnit curDataUnit = unitMap.get(curUnit);
            double rate = curDataUnit.getRate();
            String unit = curDataUnit.getUnit();
            // The step is taken only while the scaled value stays strictly above 1, so 1000 K with
            // rate 1000 stays 1000.00K. Every unit reached must have an entry in unitMap.
            if (unit != null && (newValue / rate) > 1) {
                covertDataUnit(unit, unitType, Double.toString(newValue / rate), dataUnitMap, valueMap);
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                valueMap.put("value", df.format(newValue) + curUnit);
            }
        }
    }

    /**
     * Reads value as epoch milliseconds in the calendar's own time zone and overwrites the
     * calendar's time.
     */
    public static void setTimeCellValue(WriteExcelInfo writeExcelInfo, Calendar calendar, SXSSFCell cell,
                                        String value) {
        calendar.setTimeInMillis(Long.parseLong(value));
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added. Neither part is zero-padded.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        String time = year + "/" + month;
        // Weekly reports also need the day, giving year/month/day. Any other period shows
        // year/month only.
        if (writeExcelInfo.getPeriod().equals("week")) {
            time = time + "/" + date;
        }
        cell.setCellValue(time);
    }

    public static void setCustomUnitCellValue(Map<String, Map<String, DataUnit>> dataUnitMap, String filedUnit,
                                              SXSSFCell cell,
                                              String value) {
        // filedUnit must have the form type::unit. Part 0 selects the unit table and part 1 is the
        // unit the raw value is in.
        String[] unit = filedUnit.split("::");
        Map<String, String> valueMap = new HashMap<>(1);
        RTNPredictionExportUtil.covertDataUnit(unit[1], unit[0], value, dataUnitMap, valueMap);
        cell.setCellValue(valueMap.get("value"));
    }

    /**
     * 构建排序条件
     */
    public static Order buildSortingOrder(String resColumnId) {
        Order order = new Order();
        Column column = new Column();
        // Sorts ascending on the inventory column named by resColumnId.
        column.setType(ColumnType.INVENTORY.toString());
        column.setName(resColumnId);
        order.setType(OrderType.ASCEND.toString());
        order.setColumn(column);
        return order;
    }

    /**
     * 判断是否是全部空白字符
     */
    public static boolean checkTrimEmpty(String str) {
        // An empty string has no non-whitespace character and so returns true.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在导出请求的过滤条件中追加阈值穿越过滤条件。
     */
    public static void updateCrossingThresholdFilter(ClusterExportReq exportReq) {
        ThresholdCrossingFilterEnum crossingFilterEnum = exportReq.getThresholdCrossingFilter();
        // With no crossing filter, or NONE, the request is left untouched.
        if (crossingFilterEnum == null || ThresholdCrossingFilterEnum.NONE.equals(crossingFilterEnum)) {
            return;
        }

        QueryFilter reqFilter = exportReq.getFilter();
        QueryFilter thresholdFilter = buildThresholdFilter(crossingFilterEnum);
        // With no existing data criteria, the threshold condition becomes the whole data filter.
        if (reqFilter.getDataFilter() == null || StringUtils.isEmpty(reqFilter.getDataFilter().getCriteria())) {
            reqFilter.setDataFilter(thresholdFilter.getDataFilter());
        } else {
            String reqCriteria = reqFilter.getDataFilter().getCriteria();
            // The old criteria are parenthesised so any or inside them binds before the added and.
            // For example, a or b becomes (a or b) and f_11030.
            reqFilter.getDataFilter().setCriteria("(" + reqCriteria + ") and " + thresholdFilter.getDataFilter().getCriteria());
            reqFilter.getDataFilter().getCondList().addAll(thresholdFilter.getDataFilter().getCondList());
        }
        // Both branches leave the top-level operator as and.
        reqFilter.setOperator("and");
    }

    private static QueryFilter buildThresholdFilter(ThresholdCrossingFilterEnum crossingFilterEnum) {
        QueryFilter filter = new QueryFilter();
        filter.setOperator("and");
        PredictionCondition condition = new PredictionCondition();
        String filterIndicator = getFilterIndicator(crossingFilterEnum);
        // The criteria string is the expression id, so it refers to the single expression below,
        // which requires the indicator to be greater than 0.
        condition.setCriteria("f_" + filterIndicator);

        PredictionExpression expression = new PredictionExpression();
        expression.setId("f_" + filterIndicator);
        expression.setName(filterIndicator);
        expression.setOperator(">");
        expression.setValue("0");

        condition.setCondList(Arrays.asList(expression));
        filter.setDataFilter(condition);
        return filter;
    }

    /**
     * Maps each crossing horizon to the indicator used in the filter.
     */
    private static String getFilterIndicator(ThresholdCrossingFilterEnum crossingFilterEnum) {
        switch (crossingFilterEnum) {
            case AFTER_ONE_MONTH:
                return "11029";
            case AFTER_THREE_MONTH:
                return "11030";
            case AFTER_SIX_MONTH:
                return "11031";
            case AFTER_ONE_YEAR:
                return "11032";
            // Any other constant, NONE included, falls back to the one-month indicator, though the
            // caller returns before this for NONE.
            default:
                return "11029";
        }
    }
}
