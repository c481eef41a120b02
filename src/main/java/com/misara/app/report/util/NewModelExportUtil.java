/*
 * Converts a CSV-style history response, made of a header list plus rows of strings, into a
 * HistoryDataRsp whose results are grouped by time. transferCSVRecordToHistoryDataRsp wraps the
 * response in a TransferObj and lets setPosition map header names to column indexes. It then feeds
 * each row to addRow, which collects Row objects into one Result per time_id value in a shared
 * map. The TransferObj size field holds the header length while setPosition runs and is then
 * overwritten with the row count, so setPosition must run first.
 */
package com.misara.app.report.util;

import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NewModelExportUtil
 *
 */
public final class NewModelExportUtil {
    /**
     * time column
     */
    public static final String TIME_PROPERTY = "time_id";

    /**
     * resource id
     */
    public static final String ID_PROPERTY = "id";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(NewModelExportUtil.class);

    private NewModelExportUtil() {
    }

    /**
     * transferCSVRecordToHistoryDataRsp
     *
     * @param request     historyDataReq
     * @param csvResponse HistoryDataCSVRsp
     * @return HistoryDataRsp
     */
    public static HistoryDataRsp transferCSVRecordToHistoryDataRsp(HistoryDataReq request, HistoryDataCSVRsp csvResponse) {
        // A null csvResponse returns this freshly built response without setting a total or a
        // result set.
        HistoryDataRsp historyDataRsp = new HistoryDataRsp();
        if (csvResponse == null) {
            return historyDataRsp;
        }
        historyDataRsp.setTotal(csvResponse.getTotal());
        // first step: prapare data
        TransferObj obj = new TransferObj(csvResponse);
        // 2nd step: set positions in csv
        setPosition(request, obj);
        // 3rd step: parse csv rows to result set
        List<List<String>> csvRows = csvResponse.getDatas();
        // From here on, size means the number of data rows, not header columns; setPosition has
        // already used the header length.
        obj.setSize(csvRows.size());
        int headerSize = obj.getHeader().size();
        List<Result> resultSet = new ArrayList<>(obj.getSize());
        // Keyed by the parsed time_id, so rows sharing a time land in the same Result; the order
        // of the result set follows HashMap iteration, not CSV row order.
        Map<Long, Result> timeToResultMap = new HashMap<>();
        for (int i = 0; i < obj.getSize(); i++) {
            addRow(obj, csvRows, headerSize, timeToResultMap, i);
        }
        for (Map.Entry<Long, Result> entry : timeToResultMap.entrySet()) {
            resultSet.add(entry.getValue());
        }
        historyDataRsp.setResultSet(resultSet);
        return historyDataRsp;
    }

    private static void addRow(TransferObj obj, List<List<String>> csvRows, int headerSize,
                               Map<Long, Result> timeToResultMap, int i) {
        // Rows whose column count differs from the header are logged and dropped, so the indexes
        // found by setPosition always fall inside the row.
        if (headerSize != csvRows.get(i).size()) {
            LOGGER.error("The number of columns in one row is different from the number of header! "
                + "Data transfer will be skipped for this row!");
            return;
        }
        // Without a time_id column every row gets time 0, so all rows end up in one Result. A
        // non-numeric time cell makes Long.parseLong throw NumberFormatException, which is not
        // caught here.
        long time = 0;
        if (obj.getTimeIdPosition() != -1) {
            time = Long.parseLong(csvRows.get(i).get(obj.getTimeIdPosition()));
        } else {
            LOGGER.error(
                "Column time_id info is missing! Data generation time will be incorrect in export file!");
        }
        if (null == timeToResultMap.get(time)) {
            Result tmp = new Result();
            tmp.setTime(time);
            timeToResultMap.put(time, tmp);
        }
        Row row = new Row();
        if (obj.getResIdPosition() != -1) {
            row.setResId(csvRows.get(i).get(obj.getResIdPosition()));
        }
        // Requested properties are copied into the inventory map as raw strings, nulls included.
        for (Map.Entry<String, Integer> entry : obj.getPropertyToPositionMap().entrySet()) {
            row.getInventory().put(entry.getKey(), csvRows.get(i).get(entry.getValue()));
        }
        for (Map.Entry<String, Integer> entry : obj.getIndicatorToPositionMap().entrySet()) {
            // Indicator cells that are null, the text "null" or empty are stored as null; anything
            // else goes through Double.parseDouble, so "5.5" becomes 5.5 and a non-numeric cell
            // throws.
            if (csvRows.get(i).get(entry.getValue()) != null
                && !"null".equals(csvRows.get(i).get(entry.getValue()))
                && !"".equals(csvRows.get(i).get(entry.getValue()))) {
                row.getData().put(entry.getKey(), Double.parseDouble(csvRows.get(i).get(entry.getValue())));
            } else {
                row.getData().put(entry.getKey(), null);
            }
        }
        timeToResultMap.get(time).addRow(row);
    }

    /**
     * Scans header indexes 0 to size-1, where size is still the header length. Example: header
     * [time_id, id, cpu] with indicators [cpu] gives timeIdPosition 0, resIdPosition 1 and cpu
     * mapped to 2. A name requested as both a property and an indicator goes into both maps, and a
     * repeated header name keeps its last index.
     */
    private static void setPosition(HistoryDataReq request, TransferObj obj) {
        for (int i = 0; i < obj.getSize(); i++) {
            if (request.getProperties().contains(obj.getHeader().get(i))) {
                obj.getPropertyToPositionMap().put(obj.getHeader().get(i), i);
            }
            if (request.getIndicators().contains(obj.getHeader().get(i))) {
                obj.getIndicatorToPositionMap().put(obj.getHeader().get(i), i);
            }
            if (TIME_PROPERTY.equals((obj.getHeader().get(i)))) {
                obj.setTimeIdPosition(i);
            }
            if (ID_PROPERTY.equals((obj.getHeader().get(i)))) {
                obj.setResIdPosition(i);
            }
        }
    }

    /**
     * Per-call holder for the header, the name-to-index maps, and the time and id column indexes,
     * where -1 means the column is absent.
     */
    private static class TransferObj {
        private Map<String, Integer> propertyToPositionMap = new HashMap<>();

        private Map<String, Integer> indicatorToPositionMap = new HashMap<>();

        private HistoryDataCSVRsp csvResponse;

        private List<String> header;

        private int size;

        private int timeIdPosition;

        private int resIdPosition;

        public Map<String, Integer> getPropertyToPositionMap() {
            return propertyToPositionMap;
        }

        public Map<String, Integer> getIndicatorToPositionMap() {
            return indicatorToPositionMap;
        }

        public HistoryDataCSVRsp getCsvResponse() {
            return csvResponse;
        }

        public List<String> getHeader() {
            return header;
        }

        public int getSize() {
            return size;
        }

        public int getTimeIdPosition() {
            return timeIdPosition;
        }

        public int getResIdPosition() {
            return resIdPosition;
        }

        public void setPropertyToPositionMap(Map<String, Integer> propertyToPositionMap) {
            this.propertyToPositionMap = propertyToPositionMap;
        }

        public void setIndicatorToPositionMap(Map<String, Integer> indicatorToPositionMap) {
            this.indicatorToPositionMap = indicatorToPositionMap;
        }

        public void setCsvResponse(HistoryDataCSVRsp csvResponse) {
            this.csvResponse = csvResponse;
        }

        public void setHeader(List<String> header) {
            this.header = header;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTimeIdPosition(int timeIdPosition) {
            this.timeIdPosition = timeIdPosition;
        }

        public void setResIdPosition(int resIdPosition) {
            this.resIdPosition = resIdPosition;
        }

        /**
         * Both positions start at -1 so that addRow can tell when the header lacks a time_id or id
         * column.
         */
        TransferObj(HistoryDataCSVRsp csvResponse) {
            this.csvResponse = csvResponse;
            this.header = csvResponse.getHeader();
            this.size = header.size();
            this.timeIdPosition = -1;
            this.resIdPosition = -1;
        }
    }
}
