/*
 * Starts the report module's scheduled work once its dependencies are injected. The four setters
 * fill the fields. init then hands those fields to a new ReportTaskTimer, starts its export timer
 * and, for one period value, its temp-file cleanup timer. All setters must run before init,
 * because init reads the fields once when it builds the timer; a setter called later does not
 * reach a timer that already exists.
 */
package com.misara.app.report;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.handler.autoexportsendreport.ReportTaskTimer;
import com.misara.app.report.service.inf.IExportReportService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;

public class ReportAppModule
{
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportAppModule.class);

    /**
     * Ends with a separator, so a file name can be appended directly. Resolves to
     * <appRoot>/module/misara_report/com.misara.app.report/config/.
     */
    private static final String SCHEDULED_TASK_DELAY_CONFIG_DIR = new StringBuilder().append(DefaultEnvUtil.getAppRoot())
            .append(File.separator)
            .append("module")
            .append(File.separator)
            .append("misara_report")
            .append(File.separator)
            .append("com.misara.app.report")
            .append(File.separator)
            .append("config")
            .append(File.separator)
            .toString();

    /**
     * The period string is passed unchanged to ReportTaskTimer and included in the init log line;
     * only the exact value "h" also turns on the cleanup timer.
     */
    private String supportPeriod;

    private IExportReportService exportReportService;

    private ExportReportDownLoadService exportReportDownLoadService;

    private IResGroupSrvService resGroupSrvService;

    /**
     * Each call builds a fresh ReportTaskTimer and calls its start methods again, so calling init
     * twice repeats the whole setup.
     */
    protected void init()
    {
        ReportTaskTimer reportTaskTimer = new ReportTaskTimer(supportPeriod, exportReportService, exportReportDownLoadService, resGroupSrvService);
        reportTaskTimer.exportReportTaskTimer();
        LOGGER.warn("{} report export task init.", supportPeriod);

        // Putting the literal first keeps a null supportPeriod from throwing; with null or any
        // value other than "h", only the export timer is started.
        if ("h".equals(supportPeriod))
        {
            reportTaskTimer.cleanTempFileTimer();
            LOGGER.warn("report clean task init.");
        }

    }

    public void setSupportPeriod(String supportPeriod)
    {
        this.supportPeriod = supportPeriod;
    }

    public void setExportReportService(IExportReportService exportReportService)
    {
        this.exportReportService = exportReportService;
    }

    public void setExportReportDownLoadService(ExportReportDownLoadService exportReportDownLoadService) {
		this.exportReportDownLoadService = exportReportDownLoadService;
	}

    public void setResGroupSrvService(IResGroupSrvService resGroupSrvService) {
        this.resGroupSrvService = resGroupSrvService;
    }

}
