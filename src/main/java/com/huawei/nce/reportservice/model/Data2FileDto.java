/*
 * Holds what one file-writing step needs: the queried result rows, image path, field-to-label
 * mappings, file type, file and report names, period label, and a flag plus a timeless report name
 * for the extra time line.
 */
package com.huawei.nce.reportservice.model;

import com.ralledor.framework.report.dto.QueryResultDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates accessors and constructors; the all-args order follows the fields, and the
 * boolean flag defaults to false with the no-arg constructor.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Data2FileDto {
    /**
     * 图片文件路径
     **/
    private String imageStr;
    /**
     * 报表数据
     **/
    private List<QueryResultDto> data;
    /**
     * ifm字段和中文名映射关系
     **/
    private List<Map<String, String>> nameMap;
    /**
     * 报表名称标签
     **/
    private String periodLabel;
    /**
     * 生成文件类型
     **/
    private String fileType;
    /**
     * 文件名称
     **/
    private String fileName;
    /**
     * 报表名称
     **/
    private String reportName;
    /**
     * 判断是否构造额外时间
     **/
    private boolean extraTimeLineFlag;
    /**
     * 不带时间的报表定制文件名
     **/
    private String reportNameWithoutTime;
}
