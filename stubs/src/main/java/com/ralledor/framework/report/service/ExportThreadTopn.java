/*
 * Stand-in for the report framework's 4K TopN export thread: queries the TopN report (reportID,
 * sorted by sortType) from the named data source, writes it as an xls file whose sheet is named
 * after the report, and packs it into "<export name up to its first dot>.zip" beside it; the zip's
 * status goes into the shared map: 1 when written, -1 when it failed. The reports it knows, with
 * their sheet names, come from the setting report.4k.topn.sheets ("reportID=sheet name" pairs
 * separated by ";").
 */
package com.ralledor.framework.report.service;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SingleReportTemplate;
import com.ralledor.framework.report.util.ZipUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stub.StubSettings;

public class ExportThreadTopn extends ExportThread {
    public static final Map<String, String> SHEET_NAME_MAP = readSheetNames();

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportThreadTopn.class);

    private final String sortType;

    private final String reportID;

    public ExportThreadTopn(ExportReportDataService export, SingleReportTemplate template, String filePathName,
            String sortType, String reportID) {
        super(export, template, filePathName);
        this.sortType = sortType;
        this.reportID = reportID;
    }

    private static Map<String, String> readSheetNames() {
        Map<String, String> names = new HashMap<>();
        for (String pair : StubSettings.get("report.4k.topn.sheets").split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                names.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return Collections.unmodifiableMap(names);
    }

    @Override
    public void run() {
        String fn = export.getFn();
        String zipBase = fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn;
        File exportDir = new File(filePathName).getAbsoluteFile().getParentFile();
        File workDir = new File(exportDir, zipBase);
        String zipName = zipBase + ".zip";
        try {
            List<QueryResultDto> data = service.query4KTopNData(dsname, limit(template.getQueryCondition()),
                    sortType, reportID);
            String xlsFile = new File(workDir, new File(filePathName).getName()).getPath();
            new Builder(getPeriodLabel(), xlsFile, typeFlag, SHEET_NAME_MAP.get(reportID))
                    .buildAllNameMap(template.getNameMap())
                    .buildDataList(data)
                    .build("xls")
                    .exportFileOut();
            boolean zipped = ZipUtils.zip(workDir.getPath(), new File(exportDir, zipName).getPath());
            fileStatus.put(zipName, zipped ? 1 : -1);
        } catch (RuntimeException e) {
            LOGGER.error("4K TopN export of {} failed", zipName, e);
            fileStatus.put(zipName, -1);
        }
    }
}
