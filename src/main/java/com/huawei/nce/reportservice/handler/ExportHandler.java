package com.huawei.nce.reportservice.handler;

import com.huawei.nce.reportservice.model.ExportBO;

/**
 * report handler interface of Export
 *
 */
public interface ExportHandler {

    /**
     * query and export
     *
     * @param exportBO exportParam
     * @return result of adding the export task
     */
    String doExport(ExportBO exportBO);

}
