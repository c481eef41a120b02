/*
 * Plain Lombok bean with no Jackson annotations; a getter and setter are generated for every
 * field.
 */
package com.ralledor.app.sbf.report.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * 报表字典项：一个报表模板的描述信息，导出时写入 reportDic 文件
 */
@Getter
@Setter
public class ReportDic {
    private String name;

    private String author;

    private long updateTime;

    private int type;

    private String url;

    private boolean visible;

    private String datasource;

    private String dsbasicurl;

    private String clientproperties;

    private String path;
}
