package com.misara.website.app.report.service.common;

/**
 * The website reads the service's task result as it is sent: same fields as
 * com.misara.app.report.util.ExportResultInfo.
 */
public class ExportResultInfo extends com.misara.app.report.util.ExportResultInfo {
}
