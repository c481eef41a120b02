package com.misara.app.report.service.impl;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.HistoryExportDto;
import com.ralledor.framework.report.util.TimeUtil;
import com.misara.app.report.model.historydata.DataTimePoint;
import com.misara.app.report.model.historydata.ExportBusyIdleDataReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ExportReportTopNDataReq;
import com.misara.app.report.model.historydata.PdfData;
import com.misara.app.report.model.historydata.TopnRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.DecodeCharUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.BusyIdleDataRsp;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.HistoryTopDataReq;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class HistoryDataService implements IHistoryDataService {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final Integer PRECISION = 2;

    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    private Map<String, HistoryExportDto> historyExportInfo = new HashMap<String, HistoryExportDto>();

    private void generteFile(ExportHisDataReq req, List<Map<String, Object>> hisDataMap, List<String> headers,
        String newFileName) {
        Map<String, String> title = req.getTitle();
        String columnKey = "";
        String columnValue = "";
        // Only the last title entry survives this loop. Its decoded value is the column label used
        // by both the pdf title and the spreadsheet title.
        for (Map.Entry<String, String> entry : title.entrySet()) {
            columnKey = entry.getKey();
            columnValue = DecodeCharUtil.decodeChar(entry.getValue());
        }
        Map<String, String> tempTitle = new HashMap<String, String>();
        // Spreadsheets get a title only when the query type is all digits. Otherwise an empty map
        // is passed.
        if (req.getQueryReq().getType().matches("\\d+")) {
            tempTitle.put(columnKey, columnValue);
            LOGGER.warn("title is {} tempTitle is {}", JsonUtil.toJson(title), JsonUtil.toJson(tempTitle));
        }
        String type = req.getFileType();
        switch (type) {
            case "pdf":
                dealPdf(req, hisDataMap, headers, newFileName, columnValue);
                break;
            case "xls":
                PoiWriter poiWriter =
                    EXPORT_OPER.getXlsWriter(headers, newFileName, req.getMetadata(), tempTitle);
                if (poiWriter == null) {
                    LOGGER.warn("poiWriter is not exist");
                    return;
                }
                LOGGER.warn("begain to export by xls");
                EXPORT_OPER.exportXls(poiWriter, hisDataMap, headers, null);
                LOGGER.warn("end to export by xls");
                break;
            case "xlsx":
                PoiWriter poiWriterForXLSX =
                    EXPORT_OPER.getXlsxWriter(headers, newFileName, req.getMetadata(), tempTitle);
                LOGGER.warn("begain to export by xlsx");
                EXPORT_OPER.exportXlsx(poiWriterForXLSX, hisDataMap, headers, null);
                LOGGER.warn("end to export by xlsx");
                break;
            default:
                LOGGER.error("the type of {} is not supported", req.getFileType());
                break;
        }
    }

    /**
     * newFileName must contain '_' because the column label and period text are inserted before
     * the last underscore. Example: "report_123.pdf" with column "Link1" and period "Day" gives
     * "report_Link1_Day_123.pdf".
     */
    private void dealPdf(ExportHisDataReq req, List<Map<String, Object>> hisDataMap, List<String> headers,
        String newFileName, String columnValue) {
        String periodLable = req.getPeriodText();
        int postion = newFileName.lastIndexOf('_');
        String pdftitle = newFileName.substring(0, postion).concat("_").concat(columnValue).concat("_")
            .concat(periodLable).concat(newFileName.substring(postion, newFileName.length()));

        LOGGER.warn("the title of pdf is {}", pdftitle);
        LOGGER.warn("begain to export by pdf");
        PdfData pdfDdata = new PdfData();
        pdfDdata.setDataList(hisDataMap);
        pdfDdata.setHeaders(headers);
        pdfDdata.setImageStrList(req.getCharts());
        pdfDdata.setPdftitle(pdftitle);
        pdfDdata.setMetadata(req.getMetadata());

        HistoryPdfExport exP = new HistoryPdfExport();
        exP.genHistoryDataPdf(newFileName, pdfDdata);
        LOGGER.warn("end to export by pdf");
    }

    /**
     * Returns the file name on every path, even when no writer could be opened. An empty data list
     * still writes the header row.
     */
    private String writeData2CSVFile(ExportBusyIdleDataReq req, String fileName, List<Result> lstData2Expt) {

        // 1.校验权限
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]: file Name is invalid!");
        }

        // 2.编写头部内容和数据内容
        String ret = fileName;

        List<String> headers = req.getHeaders();

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);

        if (poiWriter == null) {
            LOGGER.warn("[NULL],  file path is not exist");
            return ret;
        }

        if (CollectionUtils.isEmpty(lstData2Expt)) {
            LOGGER.warn("[NULL], export failed the query result is null");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();

            // 只导出头部
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return ret;
        }

        // 转换数据将其写到POIwriter里
        List<Map<String, Object>> hisDataMap = convertExptBusyIdleData(headers, lstData2Expt);

        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

        LOGGER.warn("[Commoninfo]:export history success, file is: {}", ret);
        return ret;
    }

    // 安全检查
    private boolean securityCheckForExportBusyIdleData(ExportBusyIdleDataReq req) {

        return new ParamSecurityCheckOper().securityCheckForExportBusyIdleData(req);
    }

    /**
     * Returns "" for a null request, a failed parameter check or no data. An invalid file name
     * throws ServiceException with code 1000006 and status 400 instead.
     */
    @Override
    public String exportBusyIdleData(ExportBusyIdleDataReq req) throws ServiceException {

        // 检查参数是否为空
        if (req == null) {
            return "";
        }

        // 1.检查参数
        if (!securityCheckForExportBusyIdleData(req)) {
            LOGGER.error("[Commonerror]:  false == securityCheckForExportBusyIdleData(req) ");
            return "";
        }

        // 2.获取数据
        BusyIdleDataRsp rsp = getDayBusyIdleData(req.getQueryReq());
        if (rsp == null) {
            return "";
        }

        // 3.获得文件名称
        String fileName = EXPORT_OPER.getFileName(req.getFileName());

        // 4.校验文件名称，如果路径非法，抛出异常
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.info("file Name is invalid! ");
            throw new ServiceException("1000006", 400);
        }

        // 5.self-define 因为系统的rsp里面把占百分比和闲百分比分别传出来了，合并为一条记录
        List<Result> data2ExptBusy = rsp.getBusydata();

        List<Result> data2ExptFree = rsp.getIdledata();

        // Busy and idle values arrive as separate lists whose times may differ, so they are merged
        // into one record per time before writing.
        List<Result> exportDataList = concatBusyAndFree(data2ExptBusy, data2ExptFree);

        // 5.1按照时间进行排序
        sortBytime(exportDataList);

        // 6.向文件写数据
        return writeData2CSVFile(req, fileName, exportDataList);
    }

    // 按照时间进行排序
    private void sortBytime(List<Result> exportDataList) {
        // Exchange sort, ascending by time, in place. Position i is re-read on every inner step,
        // so after a swap it holds the smallest time seen so far.
        if (CollectionUtils.isNotEmpty(exportDataList)) {
            for (int i = 0; i < exportDataList.size(); i++) {
                for (int j = i; j < exportDataList.size(); j++) {
                    // 循环的每条记录
                    Result result = exportDataList.get(i);

                    long time = result.getTime();

                    // 剩下的记录
                    Result innerResult = exportDataList.get(j);

                    long innerTime = innerResult.getTime();

                    if (innerTime < time) {
                        Result temp = exportDataList.get(i);
                        exportDataList.set(i, innerResult);
                        exportDataList.set(j, temp);
                    }
                }
            }
        }
    }

    /*
     * concatBusyAndFree : busy and free的时间可能都不一样
     */
    private List<Result> concatBusyAndFree(List<Result> data2ExptBusy, List<Result> data2ExptFree) {
        // Only the first row of each result is read, and only indicator "10021". Busy results with
        // no rows are dropped. An idle value is added to every merged record with the same time.
        // An idle time with no busy match adds a record with busy "", which later prints as "-". A
        // busy time with no idle match has no "free" key, which also prints as "-". Unmatched idle
        // records are appended after the busy ones, hence the sort that follows.
        List<Result> list = new ArrayList<Result>();

        if (CollectionUtils.isNotEmpty(data2ExptBusy)) {
            // 循环data2ExptBusy
            for (Result busyResult : data2ExptBusy) {
                long busyTime = busyResult.getTime(); // 获得busy的时间
                List<Row> busyRows = busyResult.getRows();

                if (CollectionUtils.isNotEmpty(busyRows)) {
                    Result result = new Result();
                    Row row = new Row();
                    Map<String, String> map = new HashMap<String, String>();

                    result.setTime(busyTime);

                    Row busyRow = busyRows.get(0);

                    map.put("busy", Double.toString(busyRow.getData().get("10021")));
                    row.setInventory(map);
                    result.addRow(row);

                    list.add(result);
                }

            }
        }

        // 遍历data2ExptFree中的数据
        if (CollectionUtils.isNotEmpty(data2ExptFree)) {
            for (Result freeResult : data2ExptFree) {
                boolean isExist = false;
                // free数据
                long freeTime = freeResult.getTime();
                List<Row> freeRows = freeResult.getRows();
                Row freeRow = freeRows.get(0);

                // 遍历list中的数据
                for (Result result : list) {
                    long time = result.getTime();

                    List<Row> rows = result.getRows();

                    Row row = rows.get(0);
                    Map<String, String> invMap = row.getInventory();

                    if (time == freeTime) {
                        isExist = true;
                        invMap.put("free", Double.toString(freeRow.getData().get("10021")));
                    }

                }

                if (!isExist) {
                    Result result = new Result();
                    Row row = new Row();
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("busy", "");
                    map.put("free", Double.toString(freeRow.getData().get("10021")));

                    row.setInventory(map);

                    result.addRow(row);
                    result.setTime(freeTime);

                    list.add(result);
                }
            }

        }

        return list;
    }

    @Override
    public String getUserId() {
        return null;
    }

    /**
     * Returns null on a failed parameter check but the file name whenever a writer exists, even if
     * only headers were written.
     */
    @Override
    public String exportTopNData(ExportReportTopNDataReq req) throws ServiceException {
        // check query topndata param
        HistoryTopDataReq topData = req.getQueryReq();

        if (!PARAMCHECKOPER.securityCheckTopDataParam(topData)) {
            LOGGER.error("[Commonerror]: ExportReportTopNDataReq req invalid");
            return null;
        }

        String fileName = EXPORT_OPER.getFileName(req.getFileName());

        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.error("[Commonerror]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }

        List<String> headers = req.getHeaders();

        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);

        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path  is not exist");
            return fileName;
        }

        // 重新转换rsp型数据，使其能够write to poi writer

        TopnRsp rsp = getDayTopData(req.getQueryReq());

        if (rsp == null || MapUtils.isEmpty(rsp.getData())) {
            LOGGER.warn("[NULL], export failed the query result is null...");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();

            // 只导出头部
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            return fileName;
        }

        List<Map<String, Object>> hisDataMap = convertExptTopNData(headers, rsp);

        // 导出到文件
        sortByTime(hisDataMap);

        EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

        LOGGER.warn("[Commoninfo]: export history success, file is:{}", fileName);
        return fileName;
    }

    /**
     * Bubble sort by the collect-time column, ascending. Rows whose time does not parse are pushed
     * behind rows that do, so they end up last. An empty list gives index -1 and the loops do
     * nothing.
     */
    private void sortByTime(List<Map<String, Object>> hisDataMap) {
        int index = hisDataMap.size() - 1;
        for (int i = 0; i < index; i++) {
            for (int j = 0; j < index; j++) {
                Map<String, Object> rowDataMap = hisDataMap.get(j);
                Date date = getDate(rowDataMap);

                Map<String, Object> nextRowDataMap = hisDataMap.get(j + 1);
                Date nextDate = getDate(nextRowDataMap);

                if ((nextDate != null && date != null && nextDate.before(date))
                    || (nextDate != null && date == null)) { //下一个时间小于上一个时间
                    Map<String, Object> tempMap = rowDataMap;
                    rowDataMap = nextRowDataMap;
                    nextRowDataMap = tempMap;
                    hisDataMap.set(j, rowDataMap);
                    hisDataMap.set(j + 1, nextRowDataMap);
                }
            }
        }

    }

    /**
     * The column key is the localized "collectTime" message, so it must equal headers.get(0) as
     * written by convertExptTopNData. This pattern matches the "yyyy-MM-dd HH:mm" text written
     * there. Text that does not parse yields null.
     */
    private Date getDate(Map<String, Object> rowDataMap) {
        Date date = null;
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String collectTime = ResourceUtil.getMessage("collectTime");
        String time = (String) rowDataMap.get(collectTime);
        try {
            date = formatDate.parse(time);
        }
        catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Fills one slot of the four-slot row. If the indicator has no series at all, the slot stays
     * null and is printed as "-". If the series exists but has no point at this exact time, the
     * slot becomes 0.0, so a missing indicator and a missing point look different in the export.
     */
    private void setIndicatorValByTypeAndTime(String strIndictorType, Long time, int arrayIndex,
        Map<String, List<DataTimePoint>> topNdata, Double[] indicatorValArray) {
        List<DataTimePoint> lstData = topNdata.get(strIndictorType);

        boolean isFind = false;

        if (lstData != null) {
            for (DataTimePoint tmpData : lstData) {
                if (tmpData.getTime() == time.longValue()) {
                    isFind = true;
                    indicatorValArray[arrayIndex] = tmpData.getVal();
                    break;
                }
            }

            if (!isFind) {
                indicatorValArray[arrayIndex] = 0.0;
            }
        }
    }

    private List<Map<String, Object>> convertExptTopNData(List<String> headers, TopnRsp rsp) {

        if (null == rsp) {
            return new ArrayList<Map<String, Object>>();
        }

        // 1.解析数据中重点包括的几个重点的时间
        Map<String, List<DataTimePoint>> topNdata = rsp.getData();

        if (topNdata == null) {
            return new ArrayList<Map<String, Object>>();
        }

        // The set drops times repeated across indicators but keeps no order. Rows come out in hash
        // order, and the later reversal gives no time order either; exportTopNData sorts them
        // afterwards.
        Set<Long> timeSet = new HashSet<Long>();

        for (Map.Entry<String, List<DataTimePoint>> entry : topNdata.entrySet()) { // 遍历topNdata
            List<DataTimePoint> tmpLst = entry.getValue();// 获得对应indicatorvalue的data
            for (DataTimePoint tmpData : tmpLst) {
                timeSet.add(tmpData.getTime()); // 添加time
            }
        }

        // 1.2 把这个时间对应的几个数据重新进行组织 indicator type 10021, 10020, 10018, 10019
        // 对应每个时间的数据放到一个数组里面去
        Map<Long, Double[]> mapTime2IdictorVal = new HashMap<Long, Double[]>();

        Iterator<Long> itTimeSet = timeSet.iterator();

        String str10020 = "10020";
        String str10018 = "10018";
        String str10019 = "10019";

        // Slot order is fixed as 10021, 10020, 10018, 10019, written under headers 1 to 4. headers
        // therefore needs at least five entries, with the time column first.
        while (itTimeSet.hasNext()) {
            Long tmpTime = itTimeSet.next();

            // 对应四个元素的数组
            Double[] indicatorValArray = new Double[4];

            // 把对应时间的几个数据放到对应的位置
            setIndicatorValByTypeAndTime("10021", tmpTime, 0, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10020, tmpTime, 1, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10018, tmpTime, 2, topNdata, indicatorValArray);
            setIndicatorValByTypeAndTime(str10019, tmpTime, 3, topNdata, indicatorValArray);

            mapTime2IdictorVal.put(tmpTime, indicatorValArray);
        }

        // 2. 生成Map<String, Object>类型的单行数据

        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(mapTime2IdictorVal.size());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        for (Map.Entry<Long, Double[]> entryTime2Indctor : mapTime2IdictorVal.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();

            long tmpTime = entryTime2Indctor.getKey();

            Date date = new Date(tmpTime);

            row.put(headers.get(0), sdf.format(date));

            Double[] indctorVal = entryTime2Indctor.getValue();

            for (int i = 0; i < indctorVal.length; i++) {
                if (indctorVal[i] == null) {
                    row.put(headers.get(i + 1), "-");
                }
                else {
                    row.put(headers.get(i + 1), indctorVal[i]);
                }
            }

            rowsMap.add(row); // 放到list中
        }

        // 3. 反序list

        List<Map<String, Object>> reverseRowsMap = new ArrayList<Map<String, Object>>(rowsMap.size());
        for (int i = rowsMap.size(); i > 0; i--) {
            reverseRowsMap.add(rowsMap.get(i - 1));
        }

        // 对topn data 进行逆序
        return reverseRowsMap;
    }

    /**
     * Needs at least three headers: time, busy, idle. A null busy or idle header becomes the ""
     * key. A null or empty value is shown as "-".
     */
    private List<Map<String, Object>> convertExptBusyIdleData(List<String> headers, List<Result> data2Expt) {

        if (data2Expt == null || data2Expt.isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }

        List<Result> resultTotal = new ArrayList<Result>();

        resultTotal.addAll(data2Expt);

        int rowSize = resultTotal.size();

        // 2. 生成Map<String, Object>类型的单行数据
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm", Locale.US);

        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>(rowSize);

        for (int i = 0; i < rowSize; i++) {

            Map<String, Object> row = new LinkedHashMap<String, Object>();

            long tmpTime = resultTotal.get(i).getTime();
            Date date = new Date(tmpTime);

            row.put(headers.get(0), sdf.format(date));
            String busyValue = resultTotal.get(i).getRows().get(0).getInventory().get("busy");
            String freeValue = resultTotal.get(i).getRows().get(0).getInventory().get("free");
            row.put(headers.get(1) == null ? "" : headers.get(1), busyValue == null || "".equals(busyValue) ? "-"
                : busyValue);

            row.put(headers.get(2) == null ? "" : headers.get(2), freeValue == null || "".equals(freeValue) ? "-"
                : freeValue);

            rowsMap.add(row); // 放到list中
        }

        return rowsMap;
    }

    /*
     * convertExpHisData : req 是为了拿数据的，header是请求的参数，&rsp返回的数据
     */

    private List<Map<String, Object>> convertExpHisData(List<String> headers, ExportHisDataReq req, HistoryDataRsp rsp) {

        // 1.对数据进行格式化
        // 遍历resultSet里面的每个result里面的每个row

        List<Result> resultSet = rsp.getResultSet();

        // The results are sorted ascending here and the rows reversed at the end, so the export
        // lists the newest time first, matching the top-N export.
        List<Map<String, Object>> rowsMap = new ArrayList<Map<String, Object>>();

        // 2.日期在前面
        Collections.sort(resultSet, new ReusltComparator<Result>());

        if (CollectionUtils.isNotEmpty(resultSet)) {

            // 取得第一个时间，然后根据setp定位一个时间，定位一个时间点
            long endTime = resultSet.get(0).getTime();

            // 获得具体的间隔时长
            int timeGap = 1000 * req.getQueryReq().getPeriod();

            // 当前需要补充成的时间
            long tmpTime = endTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ZZZ", Locale.US);

            int actualIndex = 0;

            for (Result result : resultSet) {

                Map<String, Object> row = new LinkedHashMap<String, Object>();

                Date date = new Date(result.getTime());
                // Falls back to a local pattern with time zone when TimeUtil reports a
                // ServiceException.
                try {
                    row.put(headers.get(0), TimeUtil.getFormatTime(date.getTime()));
                }
                catch (ServiceException e) {
                    row.put(headers.get(0), sdf.format(date));
                }

                if (actualIndex < resultSet.size()) {
                    List<String> indicators = req.getQueryReq().getIndicators();
                    for (int j = 1; j < headers.size(); j++) {
                        List<Row> rows = result.getRows();
                        Object value = null;
                        Double beforeFormat = null;
                        // Header j reads indicator j-1, so the indicator list must line up with
                        // the headers after the time column.
                        if (CollectionUtils.isNotEmpty(rows)) {
                            beforeFormat = rows.get(0).getData().get(indicators.get(j - 1));
                            value = formatData(beforeFormat, headers.get(j), indicators.get(j - 1));
                        }
                        // A missing row, a null value, or a raw value at or below -1879048187 is
                        // shown as "-".
                        if (null == value || beforeFormat <= -1879048187) {
                            row.put(headers.get(j), "-");
                        }
                        else {
                            row.put(headers.get(j), value);
                        }

                    }

                    ++actualIndex;
                }
                else {
                    for (int j = 1; j < headers.size(); j++) {
                        row.put(headers.get(j), "-");
                    }
                }

                tmpTime -= timeGap;
                rowsMap.add(row);
            }
        }

        List<Map<String, Object>> reverseRowsMap = new ArrayList<Map<String, Object>>(rowsMap.size());

        for (int i = rowsMap.size(); i > 0; i--) {
            reverseRowsMap.add(rowsMap.get(i - 1));
        }

        // 对history data 进行重新排序，此处逆序，和topn保持一致
        return reverseRowsMap;

    }

    /**
     * Orders results by ascending time. The cast means it only works on lists of Result. Comparing
     * instead of subtracting keeps large times from overflowing.
     */
    protected static class ReusltComparator<T> implements Comparator<T>, Serializable {

        private static final long serialVersionUID = -5204107703066721077L;

        @Override
        public int compare(T o1, T o2) {

            Result r1 = (Result)o1;
            Result r2 = (Result)o2;
            return r1.getTime() < r2.getTime() ? -1 : (r1.getTime() == r2.getTime() ? 0 : 1);
        }

    }

    private Object formatData(Double value, String header, String indicator) {
        if (null == value) {
            return null;
        }
        // Headers marked "(date)" carry epoch milliseconds in the value. A value with a fraction
        // fails the long parse and becomes "--", as does any date before the year 2000.
        if (header.contains("(date)")) {
            try {
                NumberFormat numfmt = NumberFormat.getInstance();
                // Grouping is off so that the formatted text has no separators and can be parsed
                // as a number.
                numfmt.setGroupingUsed(false);
                String douValue_str = numfmt.format(value).toString();
                BigDecimal bd = new BigDecimal(douValue_str);
                Long tmpTime = Long.valueOf(bd.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = new Date(tmpTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                if (year < 2000) {
                    return "--";
                }
                return sdf.format(date);
            }
            catch (NumberFormatException e) {
                return "--";
            }
        }
        // Two decimals by default, overridden per indicator by the entry keyed "I" plus the
        // indicator id.
        Integer precision = PRECISION;
        if (null != this.historyExportInfo && this.historyExportInfo.size() != 0
            && null != this.historyExportInfo.get("I" + indicator)) {
            precision = this.historyExportInfo.get("I" + indicator).getPrecision();
        }
        return formatDoubleData(value, precision);
    }

    /**
     * Rounds through text and back, half-up. Example: 1234.5678 with precision 2 gives "1234.57"
     * and then 1234.57.
     */
    private Double formatDoubleData(Double value, Integer precision) {
        String strValue = getDataFromScienceNotation(getPrecision(value, precision));
        return Double.valueOf(strValue);
    }

    private Double getPrecision(Double value, Integer precision) {
        String sValue = String.format("%." + precision + "f", value);
        return Double.valueOf(sValue);
    }

    private String getDataFromScienceNotation(Double value) {
        BigDecimal bdValue = new BigDecimal(String.valueOf(value));
        return bdValue.toPlainString();
    }

}
