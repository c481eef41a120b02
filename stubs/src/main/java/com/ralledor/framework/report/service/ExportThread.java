/*
 * Stand-in for the report framework's data export thread: queries the template's report from the
 * named data source (at most exportLen rows from the first) and writes it as an xls file with the
 * template's columns, then sets the file's status in the shared map (key: the file name): 1 when
 * written, -1 when it failed. For table and line charts (typeFlag) each row also gets its time and
 * period.
 */
package com.ralledor.framework.report.service;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.util.QueryResultDtoComparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportThread extends Thread {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportThread.class);

    protected final ExportReportDataService export;

    protected final SingleReportTemplate template;

    protected final String filePathName;

    protected int exportLen;

    protected String dsname;

    protected Map<String, String> typePeriod = new HashMap<>();

    protected DataSourceService service;

    protected boolean typeFlag;

    protected Map<String, Integer> fileStatus = new HashMap<>();

    public ExportThread(ExportReportDataService export, SingleReportTemplate template, String filePathName) {
        super("report-data-export");
        this.export = export;
        this.template = template;
        this.filePathName = filePathName;
    }

    @Override
    public void run() {
        String fileName = new File(filePathName).getName();
        try {
            List<QueryResultDto> data = service.queryData(dsname, limit(template.getQueryCondition()));
            if (data.size() > 1 && typeFlag) {
                data.sort(new QueryResultDtoComparator());
            }
            new Builder(getPeriodLabel(), filePathName, typeFlag, template.getName())
                    .buildAllNameMap(template.getNameMap())
                    .buildDataList(data)
                    .build("xls")
                    .exportFileOut();
            fileStatus.put(fileName, 1);
        } catch (RuntimeException e) {
            LOGGER.error("export of {} failed", fileName, e);
            fileStatus.put(fileName, -1);
        }
    }

    /**
     * The query asks for rows 0 to exportLen.
     */
    protected QueryConditionDto limit(QueryConditionDto condition) {
        Map<String, Object> page = new HashMap<>();
        page.put("startRow", 0);
        page.put("length", exportLen);
        condition.setPageDesc(page);
        return condition;
    }

    protected String getPeriodLabel() {
        return typePeriod.isEmpty() ? null : typePeriod.values().iterator().next();
    }

    public void setExportLen(int exportLen) {
        this.exportLen = exportLen;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public void setTypePeriod(Map<String, String> typePeriod) {
        this.typePeriod = typePeriod;
    }

    public void setService(DataSourceService service) {
        this.service = service;
    }

    public void setTypeFlag(boolean typeFlag) {
        this.typeFlag = typeFlag;
    }

    public void setFileStatus(Map<String, Integer> fileStatus) {
        this.fileStatus = fileStatus;
    }
}
