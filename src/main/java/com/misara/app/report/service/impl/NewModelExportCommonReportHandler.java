/*
 * Writes report query results to export files in one of two ways. For PDF, processCommonPDFData
 * reads rows directly through PerfOlapNewModelService and writes a single file. For other types,
 * processCommonData turns the query condition into a history-data request and has
 * NewModelExportService create and wait for an offline task. It then reads that task's CSV records
 * in pages of 20000 rows and writes each page separately. The caller's QueryConditionDto pageDesc
 * map is shared mutable state: getTotalRecords, getPaginatedNewModelQueryConditionDTO and
 * getPdfData all overwrite its startRow and length entries, and processCommonData reads startRow
 * from it before paging.
 */
package com.misara.app.report.service.impl;

import com.huawei.nce.reportservice.model.CommonDataDto;
import com.huawei.nce.reportservice.model.Data2FileDto;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.service.DataSourceService;
import com.ralledor.framework.report.service.ExportReportUintService;
import com.ralledor.framework.report.util.QueryResultDtoComparator;
import com.misara.app.report.model.historydata.HistoryDataExportTaskReq;
import com.misara.app.report.resource.adapter.DataAdapterUtil;
import com.misara.app.report.resource.pojo.HistoryDataCSVRsp;
import com.misara.app.report.resource.pojo.NewModelQueryConditionDTO;
import com.misara.app.report.util.NewModelExportUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 检验导出参数，请求采集离线接口导出数据并生成文件
 */
@Service
public class NewModelExportCommonReportHandler extends AbstractExportCommonReportHandler {

    /**
     * Keys of the pageDesc map in QueryConditionDto, under which row offsets and counts are read
     * and written by the paging, PDF and record-count methods below.
     */
    public static final String START_ROW = "startRow";
    public static final String LENGTH = "length";
    /**
     * Largest page length getPdfData accepts for a manual PDF export; a length outside 1..100
     * leaves the pageDesc as given and no rows are cut.
     */
    private static final int PDF_MAX_EXPORT_NUM = 100;
    /**
     * Loop bounds for the PDF length expansion in getPdfData: the query length grows in steps of
     * five pages, with i running from 1 up to 49.
     */
    private static final int NUM_50 = 50;
    private static final int NUM_5 = 5;


    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(NewModelExportCommonReportHandler.class);



    /**
     * 存储当前线程的导出标志
     */
    private static final ThreadLocal<String> EXPORT_THREAD_LOCAL = new ThreadLocal<String>();

    /**
     * Exposes the per-thread export flag; queryDataQueryRecords sets it to "export" only around
     * its single history-data query and removes it in a finally block.
     */
    public static ThreadLocal<String> getExportThreadLocal() {
        return EXPORT_THREAD_LOCAL;
    }

    @Autowired
    NewModelExportService newModelExportService;

    @Autowired
    HistoryDataExportService historyDataExportService;

    @Autowired
    private PerfOlapNewModelService newModelService;

    /**
     * Non-PDF path: writes one file per 20000-row page read from a finished offline task,
     * returning false if the task cannot be created or any page file fails to write.
     */
    @Override
    protected boolean processCommonData(CommonDataDto commonDataDto) {
        // This holder is reused across pages; only its data, and on later pages its image, changes
        // between writes.
        Data2FileDto data2FileDto = generateData2FileDto(commonDataDto.getFileType(), commonDataDto.getPeriodLabel(),
                commonDataDto.getNameMap(), commonDataDto.getImageStr(), commonDataDto.getReportName());
        data2FileDto.setFileName(commonDataDto.getFileName());
        if ("pdf".equals(commonDataDto.getFileType())) {
            return processCommonPDFData(data2FileDto, commonDataDto);
        }
        // JSON round trip converts the generic condition into the new-model DTO type; this copy is
        // built once and reused by getDataList for every page.
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(JsonUtil.toJson(commonDataDto.getQueryConditionDto()),NewModelQueryConditionDTO.class);
        HistoryDataReq req = newModelService.toReq(newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());
        String reqJsonString = JsonUtil.toJson(req);
        // Reserializes the history request into the task request type so the offline task receives
        // the same query.
        HistoryDataExportTaskReq taskReq = JsonUtil.fromJson(reqJsonString, HistoryDataExportTaskReq.class);
        // The task is asked for the time_id column in addition to the properties toReq produced.
        taskReq.getProperties().add("time_id");
        // 采集请求创建离线任务，需要获取taskId
        String taskId = newModelExportService.sendAndGetExportReportTaskId(taskReq);
        // A null id covers creation failure, task failure, timeout and interruption inside
        // sendAndGetExportReportTaskId; none of those cases writes a file.
        if (null != taskId) {
            LOGGER.warn("create task success, taskId {}", taskId);
        } else {
            LOGGER.error("create task failed");
            return false;
        }
        boolean  nextQueryFlag;
        int queryPageNum = 0;
        // Initial offset from the caller's pageDesc; the Integer cast requires startRow to be
        // present there, as getTotalRecords leaves it.
        int start=(Integer)commonDataDto.getQueryConditionDto().getPageDesc().get(START_ROW);
        // The do-while runs at least once, so a total of 0 still requests and writes one page,
        // with length 0.
        do {
            LOGGER.warn("[foreachinfo]: begin page query:{}", queryPageNum);
            // Rewrites the caller's pageDesc for this page and copies it, so the range used below
            // follows the current page.
            NewModelQueryConditionDTO paginatedNewModelQueryConditionDTO = getPaginatedNewModelQueryConditionDTO(data2FileDto, commonDataDto.getTotalRecords(), commonDataDto.getQueryConditionDto(), queryPageNum, start);
            HistoryDataReq paginatedReq = newModelService.toReq(paginatedNewModelQueryConditionDTO, DataSourceService.getRequiredKeyList());
            // Reads this page's CSV rows from the task, using the start and end of the range that
            // toReq built from the paged condition.
            HistoryDataCSVRsp csvResp = historyDataExportService.getExportReportCSVRecords(taskId,
                    (int) paginatedReq.getRange().getStart(), (int) paginatedReq.getRange().getEnd());
            // Conversion uses the unpaged request req, not paginatedReq.
            HistoryDataRsp historyDataRsp = NewModelExportUtil.transferCSVRecordToHistoryDataRsp(req, csvResp);
            List<QueryResultDto> dataList = getDataList(commonDataDto.getChartType(),commonDataDto.getExportReportUintService(),
                    newModelQueryConditionDTO, historyDataRsp);
            DataAdapterUtil.dataProcess(dataList, false);
            data2FileDto.setData(dataList);
            // 按页写入文件
            String suffix = "." + commonDataDto.getFileType();
            // The page number is passed so each page is written separately; the first failure
            // stops the loop and later pages are not written.
            if (!generateExportFile(data2FileDto, exportReportDownLoadService.getExportDir(), commonDataDto.getZipDir(), suffix, queryPageNum)) {
                LOGGER.error("[errorinfo]: genrerate file failed {}", commonDataDto.getFileName());
                return false;
            }
            LOGGER.warn("write file end");

            // Continues while records remain past this page: with totalRecords 45000, pages 0, 1
            // and 2 run, because 45000 - 3*20000 is negative.
            nextQueryFlag=commonDataDto.getTotalRecords() - (queryPageNum+1)*20000>0;
            LOGGER.warn("[Commoninfo]: finish page query:{}", queryPageNum);
            queryPageNum++;
        } while (nextQueryFlag);
        return true;
    }


    /**
     * Converts a history response to result DTOs, sorts them with QueryResultDtoComparator when
     * there are at least two and the chart type is not table, and formats them unless the
     * configured data precision is "-1".
     */
    private List<QueryResultDto> getDataList(String chartType,
            ExportReportUintService exportReportUintService,
            NewModelQueryConditionDTO newModelQueryConditionDTO, HistoryDataRsp historyDataRsp) {
        List<QueryResultDto> dataList = newModelService.fromRsp(historyDataRsp, newModelQueryConditionDTO, DataSourceService.getRequiredKeyList());
        if (dataList.size() > 1 && !"table".equals(chartType)) { // 导出时，排序折线图和柱状图
            Collections.sort(dataList, new QueryResultDtoComparator());
        }
        if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
            dataList = exportReportUintService.getFormatQueryResultDto(dataList);
        }
        return  dataList;
    }

    /**
     * 设置当前页的分页信息，并转换为新模型查询条件
     */
    @SuppressWarnings("unchecked")
    private NewModelQueryConditionDTO getPaginatedNewModelQueryConditionDTO(Data2FileDto data2FileDto, int totalNum, QueryConditionDto queryConditionDto, int queryPageNum,int start) {
        // Example: start 100, total 45000, page 2 gives startRow 40100 and length min(20000, 5000)
        // = 5000; this 20000 page size must match the one in processCommonData.
        int startRow = start + queryPageNum * 20000;
        int length = Math.min(20000, totalNum - queryPageNum * 20000);
        queryConditionDto.getPageDesc().put(START_ROW, startRow);
        queryConditionDto.getPageDesc().put(LENGTH, length);
        LOGGER.warn("page set startrow:{},length:{}",queryConditionDto.getPageDesc().get(START_ROW),queryConditionDto.getPageDesc().get(LENGTH));
        // The image is kept only for page 0, so later page files are written without it.
        if (queryPageNum > 0) {
            data2FileDto.setImageStr(null);
        }
        LOGGER.warn("get data start");
        // The copy is made after pageDesc is updated, so it carries this page's startRow and
        // length.
        String dtoJsonStr = JsonUtil.toJson(queryConditionDto);
        return JsonUtil.fromJson(dtoJsonStr, NewModelQueryConditionDTO.class);

    }

    /**
     * 采集查询导出数据，并生成PDF文件
     */
    protected boolean processCommonPDFData(Data2FileDto data2FileDto, CommonDataDto commonDataDto) {
        // The new-model copy is taken here, before getPdfData changes the caller's pageDesc.
        String dtoJsonString = JsonUtil.toJson(commonDataDto.getQueryConditionDto());
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(dtoJsonString, NewModelQueryConditionDTO.class);
        List<QueryResultDto> dataList = getPdfData(commonDataDto.getQueryConditionDto(), newModelQueryConditionDTO, data2FileDto);
        DataAdapterUtil.dataProcess(dataList, false);
        // Sorting and precision formatting follow the same rules as getDataList and are applied
        // after the PDF rows are cut.
        if (dataList.size() > 1 && !"table".equals(commonDataDto.getChartType())) { // 导出时，排序折线图和柱状图
            Collections.sort(dataList, new QueryResultDtoComparator());
        }
        if (!"-1".equals(exportConfigManager.getProperty("Report_Export_Data_Precision"))) {
            dataList = commonDataDto.getExportReportUintService().getFormatQueryResultDto(dataList);
        }
        // The report name is the file name up to its first '.'; a name without '.' makes substring
        // throw.
        String reportName = data2FileDto.getFileName().substring(0, data2FileDto.getFileName().indexOf('.'));
        data2FileDto.setData(dataList);
        data2FileDto.setReportName(reportName);

        // 将生成的数据写入文件
        String rootDir = exportReportDownLoadService.getExportDir();
        // 生成导出文件，并压缩成zip包
        String suffix = "." + data2FileDto.getFileType();
        // PDF output is a single file, written with page index 0.
        if (!generateExportFile(data2FileDto, rootDir, commonDataDto.getZipDir(), suffix, 0)) {
            LOGGER.error("[errorinfo]: generate file failed {}", data2FileDto.getFileName());
            return false;
        }
        LOGGER.warn("write file end");

        return true;
    }

    /**
     * 查询PDF导出数据，并截取当前页对应的部分
     */
    private List<QueryResultDto> getPdfData(QueryConditionDto queryConditionDto, NewModelQueryConditionDTO newModelQueryConditionDTO, Data2FileDto data2FileDto) {
        LOGGER.warn("get data start");
        int pdfManualExportOriLength = 0;
        int pdfManualExportOriStartRow = 0;
        // The file type must be pdf and both checks must pass before pageDesc is expanded;
        // otherwise the saved original values stay 0 and no rows are cut later.
        boolean isStartRowLegal = queryConditionDto.getPageDesc() != null && queryConditionDto.getPageDesc().get(START_ROW) != null && (int) queryConditionDto.getPageDesc().get(START_ROW) >= 0;
        boolean isLengthLegal = queryConditionDto.getPageDesc().get(LENGTH) != null && (int) queryConditionDto.getPageDesc().get(LENGTH) > 0 && (int) queryConditionDto.getPageDesc().get(LENGTH) <= PDF_MAX_EXPORT_NUM;
        if ("pdf".equals(data2FileDto.getFileType()) && isStartRowLegal && isLengthLegal) {
            pdfManualExportOriStartRow = (int) queryConditionDto.getPageDesc().get(START_ROW);
            pdfManualExportOriLength = (int) queryConditionDto.getPageDesc().get(LENGTH);
            // 按当前页码扩大查询长度，从第0行开始查询
            int page = pdfManualExportOriStartRow / pdfManualExportOriLength;
            int tmpLength = pdfManualExportOriLength;
            for (int i = 1; i < NUM_50; i++) {
                if (page < NUM_5 * i - 1) {
                    tmpLength = NUM_5 * i * pdfManualExportOriLength;
                    break;
                }
            }
            queryConditionDto.getPageDesc().put(START_ROW, 0);
            queryConditionDto.getPageDesc().put(LENGTH, tmpLength);
        }

        List<QueryResultDto> dataList = newModelService.getHistoryData(newModelQueryConditionDTO);
        boolean isPageDescLegal = (int) queryConditionDto.getPageDesc().get(START_ROW) >= 0 && (int) queryConditionDto.getPageDesc().get(LENGTH) > 0;
        boolean isPdfManualLegal = pdfManualExportOriLength > 0 && pdfManualExportOriLength <= PDF_MAX_EXPORT_NUM;
        // Trimming needs a pdf export, a valid pageDesc, a saved original length in 1..100 and a
        // non-empty result.
        if ("pdf".equals(data2FileDto.getFileType()) && isPageDescLegal && isPdfManualLegal && CollectionUtils.isNotEmpty(dataList)) {
            // 恢复页码信息
            queryConditionDto.getPageDesc().put(START_ROW, pdfManualExportOriStartRow);
            queryConditionDto.getPageDesc().put(LENGTH, pdfManualExportOriLength);

            // 对获得的数据截取其中部分数据（即保留pdfManualExportOriLength数量的数据 ）
            int resultDtoSize = dataList.size();
            int startIndex = (int) queryConditionDto.getPageDesc().get(START_ROW);
            int endIndex = startIndex + (int) queryConditionDto.getPageDesc().get(LENGTH);

            for (int i = 0; i < resultDtoSize; i++) {
                QueryResultDto dto = dataList.get(i);
                // Example: startRow 30 and length 10 keep rows 30 to 39 of each DTO's data as a
                // subList view; DTOs that are null, have null data or hold fewer than 40 rows are
                // left whole.
                if (null != dto && null != dto.getData() && dto.getData().size() >= endIndex) {
                    List<ObjectInfo> tmpData = dto.getData().subList(startIndex, endIndex);
                    dto.setData(tmpData);
                }
            }
        }
        return dataList;
    }

    /**
     * Returns the number of rows to export and writes the matching pageDesc and the original sort
     * orders back into the caller's condition.
     */
    @Override
    protected int getTotalRecords(String dsName, QueryConditionDto queryConditionDto) {

        String dtoJsonString = JsonUtil.toJson(queryConditionDto);
        NewModelQueryConditionDTO newModelQueryConditionDTO = JsonUtil.fromJson(dtoJsonString, NewModelQueryConditionDTO.class);
        int totalRecords = 0;
        // Orders are saved and cleared on the copy for the count query, then set back on the
        // caller's DTO in both branches.
        List<SortOrders> oriOrders = newModelQueryConditionDTO.getOrders();

        if (null != newModelQueryConditionDTO.getOrders()) {
            newModelQueryConditionDTO.setOrders(null);
        }
       // 未指定长度时查询总行数
        if (null == newModelQueryConditionDTO.getPageDesc() || !newModelQueryConditionDTO.getPageDesc().containsKey(LENGTH) || null == newModelQueryConditionDTO.getPageDesc().get(LENGTH)) {
             // Without a length the export covers every row: pageDesc is replaced by startRow 0
             // and a length equal to the total.
             totalRecords =queryDataQueryRecords(newModelQueryConditionDTO);
             Map<String, Object> page = new HashMap<>();
             page.put(START_ROW, 0);
             page.put(LENGTH, totalRecords);
             queryConditionDto.setPageDesc(page);
             queryConditionDto.setOrders(oriOrders);
             return totalRecords;
        } else {
            // Example: length 500 with a total of 320 sets length 320 and returns 320, while a
            // total of 900 keeps 500; startRow must be present for the Integer cast.
            int length = (int) newModelQueryConditionDTO.getPageDesc().get(LENGTH);
            int startrow=(Integer) newModelQueryConditionDTO.getPageDesc().get(START_ROW);
            totalRecords =queryDataQueryRecords(newModelQueryConditionDTO);
            queryConditionDto.getPageDesc().put(LENGTH, Math.min(totalRecords,length));
            queryConditionDto.getPageDesc().put(START_ROW, startrow);
            queryConditionDto.setOrders(oriOrders);
            return Math.min(totalRecords, length);
        }

    }

    /**
     * 只查询一行数据，以获取总记录数
     */
    private int queryDataQueryRecords(NewModelQueryConditionDTO queryConditionDto) {
        int totalRecords = 0;
        int startRow =0;
        int length =1;
        Map<String, Object> page = new HashMap<>();
        page.put(START_ROW, startRow);
        page.put(LENGTH, length);
        // Overwrites the passed DTO's pageDesc with startRow 0 and length 1 so a single row is
        // requested; getTotalRecords passes its own copy here.
        queryConditionDto.setPageDesc(page);
        // The flag is set only for this call and removed in finally, so it does not stay on the
        // thread even if the query throws.
        NewModelExportCommonReportHandler.getExportThreadLocal().set("export");
        List<QueryResultDto> dataListTemp;
        try {
            dataListTemp = newModelService.getHistoryData(queryConditionDto);
        } finally {
            NewModelExportCommonReportHandler.getExportThreadLocal().remove();
        }

        // The total is read from the DTOs' total field; with several DTOs the last one's value
        // wins, and an empty list gives 0.
        if (!dataListTemp.isEmpty()) {

            for (QueryResultDto queryResultDto : dataListTemp) {
                totalRecords = (int)  queryResultDto.getTotal();
            }
        }

        return  totalRecords;
    }
}
