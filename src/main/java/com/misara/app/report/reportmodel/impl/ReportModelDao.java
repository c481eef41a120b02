/*
 * Reads and writes report model records through a ReportModelMapper obtained from AbstractDao on
 * every call. The two model lookups first fetch model rows and then run one extra query per model
 * to attach its resources or group fields, so callers get populated ReportModelInfo objects.
 * getNewModelId returns an existing id for a data source and model name, or creates a record with
 * a random UUID. To store that record it relies on saveModelInfo, which retries the insert every
 * five seconds until it succeeds or the thread is interrupted.
 */
package com.misara.app.report.reportmodel.impl;

import com.huawei.clouddragon.reportframeworkservice.dao.impl.AbstractDao;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelGroupField;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelResource;
import com.misara.app.report.reportmodel.inf.IReportModelDao;
import com.misara.app.report.reportmodel.mapper.ReportModelMapper;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.List;
import java.util.UUID;

public class ReportModelDao extends AbstractDao implements IReportModelDao {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportModelDao.class);

    /**
     * selectModelInfo is called here with a null model name, unlike getGroupResType. Each returned
     * model then gets its resources appended by its own selectResourceById query, so N models cost
     * N+1 queries.
     */
    @Override
    public List<ReportModelInfo> getModelInfo(String dsName) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        List<ReportModelInfo> modelInfos = mapper.selectModelInfo(dsName, null);
        for (ReportModelInfo modelInfo : modelInfos) {
            String modelId = modelInfo.getModelId();
            LOGGER.warn("get model resource by model id:{}", modelId);
            List<ReportModelResource> modelResourceList = mapper.selectResourceById(modelId);
            for (ReportModelResource resource : modelResourceList) {
                modelInfo.getResourceList().add(resource);
            }
        }
        return modelInfos;
    }

    @Override
    public String getFieldInfo(String dsName, String modelName, String resTypeId) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        return mapper.selectFieldInfo(dsName, modelName, resTypeId);
    }

    /**
     * Returns 1 only after saveModelInfoImpl reports success, and each failure sleeps five seconds
     * before the next try, so a lasting failure blocks the caller until it is interrupted. On
     * interruption the flag is restored and 0 is returned, which getNewModelId treats as a failed
     * save.
     */
    @Override
    public int saveModelInfo(ReportModelInfo modelInfo) {
        // 重试机制，每隔5秒重试，一次保证入库
        while (!saveModelInfoImpl(modelInfo)) {
            try {
                Thread.sleep(5000);
                LOGGER.warn("saveModelInfo error. Try again five seconds later.");
            } catch (InterruptedException e) {
                LOGGER.warn("sleep exception", e);
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        return 1;
    }

    @Override
    public int saveModelResource(ReportModelResource modelResource) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        return mapper.insertReportModelResource(modelResource);
    }

    @Override
    public List<String> getModelId(String dataSource, String modelName) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        return mapper.selectModelId(dataSource, modelName);
    }

    /**
     * When several ids match, the first one in the mapper's list wins. When none matches, a new
     * record with a random UUID is saved and its id returned, or null is returned if that save was
     * interrupted.
     */
    @Override
    public String getNewModelId(String dataSource, String modelName) {
        List<String> modelIdList = getModelId(dataSource, modelName);
        if (modelIdList.isEmpty()) {
            //生成一个新的记录
            ReportModelInfo modelInfo = new ReportModelInfo();
            modelInfo.setDataSource(dataSource);
            modelInfo.setModelName(modelName);
            String modelId = UUID.randomUUID().toString();
            modelInfo.setModelId(modelId);
            if (saveModelInfo(modelInfo) <= 0) {
                return null;
            }

            return modelId;
        } else {
            return modelIdList.get(0);
        }
    }

    @Override
    public int saveModelGroup(ReportModelGroupField modelGroupField) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);

        return mapper.insertReportModelGroup(modelGroupField);
    }

    /**
     * Same shape as getModelInfo, but filtered by modelName, and the group fields from
     * selectGroupResType are appended to each model's group field list.
     */
    @Override
    public List<ReportModelInfo> getGroupResType(String dsName, String modelName) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        List<ReportModelInfo> modelInfos = mapper.selectModelInfo(dsName, modelName);
        for (ReportModelInfo modelInfo : modelInfos) {
            String modelId = modelInfo.getModelId();
            LOGGER.warn("get model group restype list by model id:{}", modelId);
            List<ReportModelGroupField> modelGroupFieldList = mapper.selectGroupResType(modelId);
            for (ReportModelGroupField groupItem : modelGroupFieldList) {
                modelInfo.getGroupFieldList().add(groupItem);
            }
        }
        return modelInfos;
    }

    @Override
    public String getGroupField(String dsName, String modelName, String resTypeId) {
        ReportModelMapper mapper = getMapper(ReportModelMapper.class);
        return mapper.selectGroupField(dsName, modelName, resTypeId);
    }

    /**
     * Turns a missing mapper or any exception from the insert into false, so the loop in
     * saveModelInfo tries again; the insert's row count is not checked.
     */
    private boolean saveModelInfoImpl(ReportModelInfo modelInfo) {
        try {
            ReportModelMapper mapper = getMapper(ReportModelMapper.class);
            if (mapper == null) {
                return false;
            }
            mapper.insertReportModelInfo(modelInfo);
            return true;
        } catch (Exception e) {
            LOGGER.warn("saveModelInfo error. exception {}", e);
        }
        return false;
    }
}
