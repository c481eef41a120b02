/*
 * Bundles what one report export needs: the file type, report name, suffix and query page number,
 * an image string and the query result rows, column-name maps and a period label. It also holds an
 * xls or a streaming xlsx workbook, a chart type, a single-file flag and a zip directory. Each
 * buildX method sets one field and returns this, so a caller configures an instance in one chained
 * expression and later reads it back through the getters. Nothing is validated or defaulted, so
 * any field never built stays null, 0 or false.
 */
package com.misara.app.report.model.export;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.QueryResultDto;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportParamDto {

    private String fileType;
    private String reportName;
    /**
     * An HSSFWorkbook is POI's in-memory model of the older .xls format. It sits beside the
     * streaming xlsx workbook, and nothing here makes the two exclusive.
     */
    private HSSFWorkbook wb;
    private String suffix;
    private int queryPageNum;
    private String imageStr;

    /**
     * The JSON key datalist fills this field. There is no plain setter, so Jackson sets the
     * annotated field directly.
     */
    @JsonProperty(value = "datalist")
    private List<QueryResultDto> dataList;

    private List<Map<String, String>> nameMap;
    private String periodLabel;
    /**
     * An SXSSFWorkbook is POI's streaming .xlsx writer, which keeps only a window of rows in
     * memory.
     */
    private SXSSFWorkbook xssfWorkbook;

    private boolean isSingleExcel;
    private String chartType;
    private String zipDir;

    /**
     * Each build method follows the same pattern: assign one field and return the same instance,
     * so calls can be chained in any order.
     */
    public ExportParamDto buildzipDir(String zipPath) {
        this.zipDir = zipPath;
        return this;
    }

    public ExportParamDto buildChartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    public ExportParamDto buildSingleExcel(boolean isSingleExcel) {
        this.isSingleExcel = isSingleExcel;
        return this;
    }

    public ExportParamDto buildFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public ExportParamDto buildReportName(String reportName) {
        this.reportName = reportName;
        return this;
    }

    public ExportParamDto buildWb(HSSFWorkbook wb) {
        this.wb = wb;
        return this;
    }

    public ExportParamDto buildSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public ExportParamDto buildQueryPageNum(int queryPageNum) {
        this.queryPageNum = queryPageNum;
        return this;
    }

    public ExportParamDto buildImageStr(String imageStr) {
        this.imageStr = imageStr;
        return this;
    }

    public ExportParamDto buildDatalist(List<QueryResultDto> dataList) {
        this.dataList = dataList;
        return this;
    }

    public ExportParamDto buildNameMap(List<Map<String, String>> nameMap) {
        this.nameMap = nameMap;
        return this;
    }

    public ExportParamDto buildPeriodLabel(String periodLabel) {
        this.periodLabel = periodLabel;
        return this;
    }

    public ExportParamDto buildXssfWorkbook(SXSSFWorkbook xssfWorkbook) {
        this.xssfWorkbook = xssfWorkbook;
        return this;
    }

    public String getFileType() {
        return fileType;
    }

    public String getReportName() {
        return reportName;
    }

    public HSSFWorkbook getWb() {
        return wb;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getQueryPageNum() {
        return queryPageNum;
    }

    public String getImageStr() {
        return imageStr;
    }

    public List<QueryResultDto> getDataList() {
        return dataList;
    }

    public List<Map<String, String>> getNameMap() {
        return nameMap;
    }

    public String getPeriodLabel() {
        return periodLabel;
    }

    public SXSSFWorkbook getXssfWorkbook() {
        return xssfWorkbook;
    }

    public boolean isSingleExcel() {
        return isSingleExcel;
    }

    public String getChartType() {
        return chartType;
    }

    public String getZipDir() {
        return zipDir;
    }
}
