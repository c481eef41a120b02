/*
 * Registers report templates and report classes. Each public method calls a private attempt in a
 * loop until that attempt returns true, sleeping SLEEP_TIME milliseconds between tries. Each
 * attempt fetches ReportSeqMapper from the inherited mapperMgr and treats a null mapper or any
 * exception as a failure to retry.
 */
package com.huawei.clouddragon.reportframeworkservice.dao.impl;

import com.huawei.clouddragon.reportframeworkservice.dao.mapper.ReportSeqMapper;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

public class ReportRegisterDAO extends AbstractDao {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportRegisterDAO.class);
    /**
     * Milliseconds between attempts, matching the five seconds named in the log text.
     */
    private static final int SLEEP_TIME = 5000;

    public boolean initReportTemplate(ReportTemplateNew reportTemp) {
        // Returns true only after an attempt succeeds, so the caller blocks until then; there is
        // no limit on attempts.
        while (!initReportTemplateImpl(reportTemp)) {
            try {
                Thread.sleep(SLEEP_TIME);
                LOGGER.warn("initReportTemplate error. Try again five seconds later.");
            } catch (InterruptedException e) {
                LOGGER.warn("sleep exception", e);
            }
        }
        return true;
    }

    private boolean initReportTemplateImpl(ReportTemplateNew reportTemp) {
        LOGGER.info("start to insert report template data.");
        try {
            ReportSeqMapper mapper = (ReportSeqMapper) mapperMgr.getMapper(ReportSeqMapper.class);
            if (mapper == null) {
                return false;
            }
            ReportTemplateNew templateInDB = mapper.selectTemplateById(reportTemp.getTemplateId());
            // A refresh happens when no row exists, or when the stored update time is older than
            // the incoming one and the stored id is non-empty. Example: stored 100 and incoming
            // 200 inserts; stored 200 and incoming 200 skips.
            boolean isNeedRefresh = templateInDB == null ||
                    (templateInDB.getUpdateTime() < reportTemp.getUpdateTime()
                            && !templateInDB.getTemplateId().isEmpty());
            if (isNeedRefresh) {
                return mapper.insertReportTemplate(reportTemp) > 0;
            } else {
                // A skipped template falls through to return true below, which ends the retry
                // loop. A refresh that inserts zero rows returns false and is retried.
                LOGGER.warn("the report template is exist, ignore it, reportid:{}", reportTemp.getTemplateId());
            }
        } catch (Exception e) {
            LOGGER.warn("Register report template exception {}", e);
            return false;
        }
        return true;
    }


    public boolean initReportClass(ReportClassInfo reportClassInfo) {
        while (!initReportClassImpl(reportClassInfo)) {
            try {
                Thread.sleep(SLEEP_TIME);
                LOGGER.warn("initReportTemplate error. Try again five seconds later.");
            } catch (InterruptedException e) {
                LOGGER.warn("sleep exception", e);
            }
        }
        return true;
    }

    private boolean initReportClassImpl(ReportClassInfo reportClassInfo) {
        LOGGER.info("start to insert report class data.");
        try {
            ReportSeqMapper mapper = (ReportSeqMapper) mapperMgr.getMapper(ReportSeqMapper.class);
            if (mapper == null) {
                return false;
            }
            // Success needs at least one inserted row; an insert of zero rows also causes a retry.
            return mapper.insertReportClass(reportClassInfo) > 0;
        } catch (Exception e) {
            LOGGER.warn("Register report template exception {}", e);
            return false;
        }
    }
}
