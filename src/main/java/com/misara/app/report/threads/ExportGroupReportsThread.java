/*
 * Runs one group-report export on its own thread and records the outcome as a status code against
 * the file path in the download service. The creator passes in the request, target path, download
 * service and city name, injects the history-data service with setService, and then starts the
 * thread. run first hands the city name to RegionService. It then performs the export and maps the
 * result to an end, empty-file or exception flag.
 */
package com.misara.app.report.threads;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.service.ExportReportDownLoadService;
import com.misara.app.report.model.historydata.ExportGroupReportsReq;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.impl.RegionService;
import com.misara.website.app.report.service.inf.IRegionService;

import org.apache.commons.lang3.StringUtils;

public class ExportGroupReportsThread extends Thread {

  private static final MisaRaLogger LOGGER =
      MisaRaLoggerFactory.getLogger(ExportGroupReportsThread.class);

  /**
   * 导出文件结束标识符
   */
  private static final int EXPORT_END_FLAG = 1;

  /**
   * 导出文件发生异常标识符
   */
  private static final int EXPORT_EXCEPTION_FLAG = -1;
  
  /**
   * 导出文件为空标识符
   */
  private static final int EXPORT_EMPFILE_FLAG = -2;

  /**
   * 导出对象
   */
  private final ExportGroupReportsReq export;

  /**
   * 文件名路径
   */
  private final String filePathName;
  
  /**
   * 城市名
   */
  private final String cityName;

  /**
   * 导出文件下载对象
   */
  private final ExportReportDownLoadService exportReportDownLoadService;
  
  /**
   * 导出信息服务
   */
  private IHistoryDataService service;

  /**
   * 构造函数
   * 
   * @param export
   *          请求参数
   * @param filePathName
   *          文件名路径
   * @param exportReportDownLoadService
   *          导出文件下载对象
   * @param cityName
   *          城市名
   */
  public ExportGroupReportsThread(ExportGroupReportsReq export,
      String filePathName,
      ExportReportDownLoadService exportReportDownLoadService,
      String cityName) {
    this.export = export;
    this.filePathName = filePathName;
    this.exportReportDownLoadService = exportReportDownLoadService;
    this.cityName = cityName;
  }

  public String getFilePathName() {
    return filePathName;
  }

  public IHistoryDataService getService() {
    return service;
  }

  /**
   * Must be called before start, because run dereferences service without a null check.
   */
  public void setService(IHistoryDataService service) {
    this.service = service;
  }

  @Override
  public void run() {
    LOGGER.warn("ExportGroupReportsThread fileName = {}", filePathName);
    try {
      // Called inside run so that the city is set on the worker thread that performs the export,
      // before exportGroupReports runs.
      IRegionService regionService = new RegionService();
      regionService.setCityNameThreadLocal(cityName);
      String fileNameExport = service.exportGroupReports(export);
      // A null or empty returned name is recorded as the empty-file flag (-2), and any other name
      // as finished (1).
      if (StringUtils.isEmpty(fileNameExport)) {
        exportReportDownLoadService.setFileStatus(filePathName,
            EXPORT_EMPFILE_FLAG);
      } else {
        exportReportDownLoadService.setFileStatus(filePathName,
            EXPORT_END_FLAG);
      }
      LOGGER.warn("ExportGroupReportsThread fileNameExport = {}",
          fileNameExport);
    } catch (ServiceException e) {
      exportReportDownLoadService.setFileStatus(filePathName, EXPORT_EXCEPTION_FLAG);
      LOGGER.error("ExportGroupReportsThread export group report is failed",
          e);
    }
  }
}
