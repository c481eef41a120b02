package com.huawei.nce.reportservice.service;

import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;

import java.util.List;
import java.util.Map;

/**
 * public service interface
 */
public interface GroupReportService {

    /**
     * query datas
     * @param queryParam the query param
     * @return the result
     */
    ResultBO<List<Map<String, Object>>> queryDatas(QueryBO queryParam);

    /**
     * export the datas
     * @param queryParam the export param
     * @return the result
     */
    String doExport(ExportBO queryParam);
}
