/*
 * Decides whether an export refers to a user-defined report by loading its template through a
 * ReportSeqMapper from ResourceFactory. An empty report id, or a missing proxy, mapper or
 * template, gives false rather than an exception, and the lookup runs on every call with nothing
 * cached.
 */
package com.misara.app.report.util;

import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportSeqMapper;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.misara.app.report.handler.autoexporttask.util.MapperProxy;
import com.misara.app.report.handler.autoexporttask.util.ResourceFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CombinReportUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CombinReportUtil.class);

    /**
     * Compared with the template's userdefine flag; only this exact text marks a user-defined
     * report.
     */
    private static final String COMBIN_REPORT = "1";

    private CombinReportUtil() {
    }

    /**
     * 判断是否是用户定制报表
     * userdefineFlag为1则是定制报表
     *
     * @param exportReportTemplate 导出参数
     * @return 是否为定制报表
     */
    public static boolean isUserDefine(ExportReportTemplate exportReportTemplate) {
        // 获取报表ID
        String reportId = exportReportTemplate.getReportID();
        if (StringUtils.isEmpty(reportId)) {
            LOGGER.warn("reportId is null ");
            return false;
        }
        LOGGER.warn("templateId is {}", reportId);

        MapperProxy proxy = ResourceFactory.getMapperProxy();
        if (proxy == null) {
            LOGGER.warn("MapperProxy is null");
            return false;
        }

        ReportSeqMapper sqlMapper = proxy.getMapper(ReportSeqMapper.class);
        if (sqlMapper == null) {
            LOGGER.warn("ReportSeqMapper is null");
            return false;
        }

        ReportTemplateNew templateReport = sqlMapper.selectTemplateById(reportId);
        // A template that exists but has a null or different flag also gives false.
        if (templateReport != null && COMBIN_REPORT.equals(templateReport.getUserdefineFlag())) {
            LOGGER.warn("the report is user define .");
            return true;
        }
        LOGGER.warn("is not user define report : {}", reportId);

        return false;
    }
}
