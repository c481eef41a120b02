/*
 * Stand-in for the report framework's export file builder: turns a report's columns (the name map:
 * "name" plus "i_id" for an indicator, "p_id" or "g_id" for a property, "o_id" otherwise) and its
 * query results into the table that ExportFileOpHandler writes, one row per object of each
 * result, with a time and a period column at the end when extraTimeLineFlag is set.
 */
package com.ralledor.framework.report.service;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;

import org.apache.poi.ss.usermodel.Workbook;

public class Builder {
    private static final String EMPTY_VALUE = "--";

    private static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss ZZZ";

    private final String periodLabel;

    private final String fileName;

    private final boolean extraTimeLineFlag;

    private final String reportName;

    private BufferedImage image;

    private List<Map<String, String>> nameMap = Collections.emptyList();

    private List<QueryResultDto> dataList = Collections.emptyList();

    private Workbook workbook;

    /**
     * fileName is the path of the file to write (for the *_sheet types, unused); reportName titles
     * the table and names its sheet.
     */
    public Builder(String periodLabel, String fileName, boolean extraTimeLineFlag, String reportName) {
        this.periodLabel = periodLabel;
        this.fileName = fileName;
        this.extraTimeLineFlag = extraTimeLineFlag;
        this.reportName = reportName;
    }

    public Builder buildBufferedImage(BufferedImage bufferedImage) {
        this.image = bufferedImage;
        return this;
    }

    public Builder buildAllNameMap(List<Map<String, String>> allNameMap) {
        this.nameMap = allNameMap == null ? Collections.emptyList() : allNameMap;
        return this;
    }

    public Builder buildDataList(List<QueryResultDto> list) {
        this.dataList = list == null ? Collections.emptyList() : list;
        return this;
    }

    public Builder buildHssfWorkbook(Workbook hssfWorkbook) {
        this.workbook = hssfWorkbook;
        return this;
    }

    public Builder buildSxssfWorkbook(Workbook sxssfWorkbook) {
        this.workbook = sxssfWorkbook;
        return this;
    }

    /**
     * type: xls, xlsx, csv, pdf, xls_sheet or xlsx_sheet.
     */
    public ExportFileOpHandler build(String type) {
        List<Map<String, String>> columns = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (Map<String, String> column : nameMap) {
            String name = column == null ? null : column.get("name");
            if (name != null && !name.isEmpty()) {
                columns.add(column);
                headers.add(name);
            }
        }
        if (extraTimeLineFlag) {
            headers.add(label("report.res.time", "Time"));
            headers.add(label("report.res.period", "Period"));
        }
        List<List<Object>> rows = new ArrayList<>();
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        for (QueryResultDto result : dataList) {
            if (result == null || result.getData() == null) {
                continue;
            }
            for (ObjectInfo object : result.getData()) {
                List<Object> row = new ArrayList<>(headers.size());
                for (Map<String, String> column : columns) {
                    row.add(value(column, object));
                }
                if (extraTimeLineFlag) {
                    row.add(timeFormat.format(new Date(result.getTime())));
                    row.add(periodLabel == null || periodLabel.isEmpty() ? EMPTY_VALUE : periodLabel);
                }
                rows.add(row);
            }
        }
        return new ExportFileOpHandler(type, fileName, reportName, headers, rows, image, workbook);
    }

    private static Object value(Map<String, String> column, ObjectInfo object) {
        Map<String, Object> values;
        String id;
        if (column.get("i_id") != null) {
            values = object.getIndicators();
            id = column.get("i_id");
        } else if (column.get("p_id") != null || column.get("g_id") != null) {
            values = object.getProperties();
            id = column.get("p_id") != null ? column.get("p_id") : column.get("g_id");
        } else {
            values = object.getIndicators();
            id = column.get("o_id");
        }
        Object value = values == null || id == null ? null : values.get(id);
        return value == null || "".equals(value) ? EMPTY_VALUE : value;
    }

    private static String label(String key, String fallback) {
        String text = ResourceUtil.getMessage(key);
        return text == null || text.equals(key) ? fallback : text;
    }
}
