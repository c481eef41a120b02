/*
 * Passes model and field lookups straight through to the injected DAO, adding no checks or
 * conversion of its own. The DAO arrives by Spring field injection, so an instance created with
 * plain new would fail on first use.
 */
package com.ralledor.app.sbf.report.service.impl;

import com.huawei.clouddragon.reportframeworkservice.dao.inf.IReportModelsDao;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.ralledor.app.sbf.report.service.inf.IReportModelService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ReportModelService implements IReportModelService {

    @Autowired
    private IReportModelsDao reportModelDao;

    @Override
    public List<ReportModelInfo> getModelInfo(String dsName) {
        return reportModelDao.getModelInfo(dsName);
    }

    @Override
    public String getFieldInfo(String dsName, String modelName, String resTypeId) {
        return reportModelDao.getFieldInfo(dsName, modelName, resTypeId);
    }

}
