package com.misara.app.report.handler.mail.reader;

import com.misara.app.report.handler.mail.model.ReportModel;

public interface DataReader {

    /**
     * 生成报表模型
     *
     * @return 报表模型
     */
    ReportModel generateModel();

    /**
     * Row cap: per result set in previews, first 11 xls rows.
     */
    int ROW_TOP_SIZE = 10;

    // placeholder shown when a value is missing
    String DEFAULT_NULL = "--";
}
