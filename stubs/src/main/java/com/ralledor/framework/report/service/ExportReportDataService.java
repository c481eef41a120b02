/*
 * Stand-in for the report framework's export naming for a report's data export: the export name
 * (without extension) is the template name plus the time the export was asked for,
 * "<name>_yyyyMMddHHmmss.SSS", so that two exports of one template never share a file.
 */
package com.ralledor.framework.report.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportReportDataService {
    private static final String TIME_FORMAT = "yyyyMMddHHmmss.SSS";

    private final String fn;

    public ExportReportDataService(String fileName) {
        this.fn = fileName + "_" + new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    public String getFn() {
        return fn;
    }
}
