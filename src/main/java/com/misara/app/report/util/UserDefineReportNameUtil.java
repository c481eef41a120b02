/*
 * Builds an export file name from the report name, a localized period label, the formatted start
 * time and the current export time, joined through ExportReportFileUtils.mergeStrByUnderline. The
 * label depends on both the environment language and whether the period equals the DAY, WEEK or
 * MONTH value.
 */
package com.misara.app.report.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.framework.report.util.ExportReportFileUtils;
import com.misara.app.report.datasource.Period;

public final class UserDefineReportNameUtil {
    private static final Logger LOGGER = OssLogFactory.getLogger(UserDefineReportNameUtil.class);

    public static String getUserDefineReportName(String fileName, int period, long startTime) {
        String periodLabel = "";
        // The zh_CN setting gets Chinese period labels; any other language, including null, gets
        // Daily, Weekly or Monthly.
        final String language = DefaultEnvUtil.getOssLang();
        if ("zh_CN".equals(language)) {
            // A period matching none of DAY, WEEK or MONTH leaves the label empty, and that empty
            // string is still passed into the merged name.
            if (Period.DAY.getValue() == period) {
                periodLabel = "每天";
            } else if (Period.WEEK.getValue() == period) {
                periodLabel = "每周";
            } else if (Period.MONTH.getValue() == period) {
                periodLabel = "每月";
            }
        } else {
            if (Period.DAY.getValue() == period) {
                periodLabel = "Daily";
            } else if (Period.WEEK.getValue() == period) {
                periodLabel = "Weekly";
            } else if (Period.MONTH.getValue() == period) {
                periodLabel = "Monthly";
            }
        }
        // 报表名称格式：名称_周期_起始时间_生成报表的时间
        String startTimeStr = ExportReportFileUtils.formatDate(startTime);
        String exportTimeStr = ExportReportFileUtils.getReportNameTime();
        String exportFileName = ExportReportFileUtils.mergeStrByUnderline(new String[]{fileName, periodLabel,
                startTimeStr, exportTimeStr});
        LOGGER.warn("getUserDefineReportName exportFileName is {}",exportFileName);
        return exportFileName;
    }

    private UserDefineReportNameUtil() {
    }
}
