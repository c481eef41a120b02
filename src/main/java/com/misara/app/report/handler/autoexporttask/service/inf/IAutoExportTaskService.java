package com.misara.app.report.handler.autoexporttask.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.ExportResultInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.handler.autoexporttask.util.ConnectionBean;

import java.util.List;

/**
 * 定时导出报表任务接口
 */
public interface IAutoExportTaskService {

    /**
     * 根据任务名称Id查询第三方发送配置参数信息
     */
    public List<SendReportInfo> getSendReportInfoById(
            long id)
            throws ServiceException;

    /**
     * 根据任务名称Id查询定时导出任务信息
     */
    public List<ExportReportInfo> getExportReportInfoById(
            long id, String check, String period)
            throws ServiceException;

    /**
     * 根据周期或者天
     */
    public List<ExportReportInfo> getExportReportInfoByTime(
            long exportTimeStr,
            String period)
            throws ServiceException;

    /**
     * 创建定时导出任务
     * @param exportReportInfo
     *            导出任务领域
     */
    public ExportResultInfo createExportReportTask(ExportReportInfo exportReportInfo)
            throws ServiceException;

    /**
     * 创建第三方配置文件
     */
    public ExportResultInfo createSendReportTask(SendReportInfo sendReportInfo)
    		throws ServiceException;

    /**
     * 删除定时导出任务
     */
    public ExportResultInfo deleteExportTask(
            long id)
            throws ServiceException;

    /**
     * 删除第三方配置文件
     */
    public ExportResultInfo deleteSendTask(
            long id)
            throws ServiceException;

    /**
     * 修改定时导出任务
     * @param exportReportInfo 定时导出参数
     */
    public ExportResultInfo updateExportReportTask(
            ExportReportInfo exportReportInfo)
            throws ServiceException;

    /**
     * 修改第三方配置文件
     * @param sendReportInfo 任务参数
     */
    public ExportResultInfo updateSendReportTask(
            SendReportInfo sendReportInfo)
            throws ServiceException;

    /**
     * 测试第三方服务器配置
     */
    String testConnectInfo(ConnectionBean connectInfo)
            throws ServiceException;

}
