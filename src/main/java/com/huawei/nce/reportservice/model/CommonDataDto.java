/*
 * Carries the inputs of one report export as a single mutable bean: chart type, record count,
 * image path, output file type, data source name, query conditions, the export service that does
 * the work, field-to-label mappings, file and report names, period label and the temporary zip
 * directory.
 */
package com.huawei.nce.reportservice.model;

import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.service.ExportReportUintService;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and both constructors; the
 * all-args constructor takes arguments in field declaration order, so reordering fields changes
 * its signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CommonDataDto {
    /**
     * 图表导出类型
     **/
    private String chartType;
    /**
     * 查询到数据总条数
     **/
    private int totalRecords;
    /**
     * 图片文件路径
     **/
    private String imageStr;
    /**
     * 生成文件类型
     **/
    private String fileType;
    /**
     * 数据源名称
     **/
    private String dsName;
    /**
     * 查询条件参数
     **/
    private QueryConditionDto queryConditionDto;
    /**
     * 报表导出服务
     **/
    private ExportReportUintService exportReportUintService;
    /**
     * ifm字段和中文名映射关系
     **/
    private List<Map<String, String>> nameMap;
    /**
     * 文件名称
     **/
    private String fileName;
    /**
     * 报表名称
     **/
    private String reportName;
    /**
     * 报表名称标签
     **/
    private String periodLabel;
    /**
     * 保存zip包临时目录
     **/
    private String zipDir;
}
