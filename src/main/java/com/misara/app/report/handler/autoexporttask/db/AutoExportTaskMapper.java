/*
 * Declares the MyBatis mapper for scheduled export tasks. It covers lookups by task id, by data
 * source and period, or by export time and period, plus task counts and report framework id lists.
 * It also inserts, updates and deletes export tasks and their send properties, and checks and
 * adjusts the needZip column. MyBatis binds each method to a statement by name, and the @Param
 * strings are the placeholder names that statement uses. AutoInitTable takes this mapper for one
 * data source and calls getNeedZipExists, then either addNeedZip or needZipDefaultFalse.
 */
package com.misara.app.report.handler.autoexporttask.db;

import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface AutoExportTaskMapper {

    /**
     * Returns raw rows as column-name-to-value maps rather than beans, so callers must read each
     * value by its column key.
     */
    public List<Map<String, Object>> selectSendReportInfoById(long taskId);

    public List<ExportReportInfo> selectExportReportInfoById(long taskId);

    public List<ExportReportInfo> selectExportReportInfoBySource(
    		@Param("dataSource")String dataSource,
    		@Param("period")String period);

    /**
     * 查询指定导出时间的导出任务
     */
    public List<ExportReportInfo> selectEsxportReportInfoByTime(@Param("exportTime")long exportTime,
                                                                @Param("period")String period);

    public List<Long> selectTopTaskId();

    public long getTaskCount();

	long getTaskCountByDs(String dataSource);

    public List<String> getAllReportFrameworkId();

	List<String> getAllReportFrameworkIdByDs(String dataSource);

	/**
	 * AutoInitTable reads 0 as "the needZip column is absent" and any other value as "it exists".
	 */
	public long getNeedZipExists();

	/**
	 * AutoInitTable calls this after getNeedZipExists returned 0.
	 */
	public void addNeedZip();
	/**
	 * AutoInitTable calls this instead of addNeedZip when getNeedZipExists returned a nonzero
	 * count.
	 */
	void needZipDefaultFalse();

	/**
	 * Every column is a separately bound argument, and groups is set here on insert.
	 */
	public void insertExportTask(@Param("taskId")long taskId,
                                 @Param("taskName")String taskName,
                                 @Param("startTime")long startTime,
                                 @Param("endTime")long endTime,
                                 @Param("period")String period,
                                 @Param("exportTime")long exportTime,
                                 @Param("lastExportTime")long lastExportTime,
                                 @Param("reportFrameworkId")String reportFrameworkId,
                                 @Param("reportNamePeriodFlag")Boolean reportNamePeriodFlag,
                                 @Param("reportNameExportTimeFlag")Boolean reportNameExportTimeFlag,
                                 @Param("sendMethod")String sendMethod,
                                 @Param("state")long state,
                                 @Param("setUpTime")long setUpTime,
                                 @Param("exportType")String exportType,
                                 @Param("reportNameFlag")boolean reportNameFlag,
								@Param("needZip")boolean needZip,
								@Param("dataSource")String dataSource,
								@Param("groups")String groups);

	/**
	 * Takes the same columns as insertExportTask except groups, which is changed through
	 * updateExportTaskByTaskId.
	 */
	public void updateExportTask(@Param("taskId")long taskId,
                                 @Param("taskName")String taskName,
								 @Param("startTime")long startTime,
								 @Param("endTime")long endTime,
                                 @Param("period")String period,
								 @Param("exportTime")long exportTime,
								 @Param("lastExportTime")long lastExportTime,
								 @Param("reportFrameworkId")String reportFrameworkId,
								 @Param("reportNamePeriodFlag")Boolean reportNamePeriodFlag,
								 @Param("reportNameExportTimeFlag")Boolean reportNameExportTimeFlag,
								 @Param("sendMethod")String sendMethod,
								 @Param("state")long state,
								 @Param("setUpTime")long setUpTime,
								 @Param("exportType")String exportType,
								 @Param("reportNameFlag")boolean reportNameFlag,
								@Param("needZip")boolean needZip,
								@Param("dataSource")String dataSource);

	/**
	 * Send settings are stored one property name and value per call, keyed by task id.
	 */
	public void updateSendTask(@Param("taskId")long taskId,
                                @Param("propertyName")String propertyName,
                                @Param("propertyValue")String propertyValue);

	public void insertSendTask(@Param("taskId")long taskId,
				   @Param("propertyName")String propertyName,
				   @Param("propertyValue")String propertyValue);

	/**
	 * Export task rows and send properties are removed by separate calls: this one and
	 * deleteSendTask.
	 */
	public void deleteExportTask(long taskId);

	public void deleteSendTask(long taskId);

	public void updateExportTaskByTaskId(@Param("taskId")long taskId, @Param("groups")String groups);
}
