package com.misara.app.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.historydata.ExportGroupHeaderStruct;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Builds the history query for a group report export, calls the svc-history report service, turns
 * each result row into a map keyed by header text, and writes one .xls per city and province entry
 * before zipping them.
 */
public class HistoryDataService implements IHistoryDataService {
    /**
     * logger
     */
    private static final MisaRaLogger LOGGER =
            MisaRaLoggerFactory.getLogger(HistoryDataService.class);
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    /**
     * A shared ObjectMapper is used only for readValue, which Jackson allows across threads once
     * the mapper is configured.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * dispachReq: rebuilds the invFilter of the request.
     * The conditions from the second one on are kept, values of "like" conditions are quoted,
     * and conditions on the same port field are grouped with "or" when the original criteria contains "or".
     *
     * @param req 请求
     * @return  ExportGroupReportReq
     * @throws ServiceException 缺少invFilter时抛出
     */
    private ExportGroupReportReq dispachReq(ExportGroupReportReq req) throws ServiceException {
        ServiceException exception = null;
        if (null == req || null == req.getFilter() || null == req.getFilter().getInvFilter()) {
            final String errorMsg = "Error happend in :dispachReq_reqInvFilter,at least one invFilter needed.";
            exception = new ServiceException(errorMsg);
            LOGGER.error("Error happend in :dispachReq_reqInvFilter,at least one invFilter needed.");
            throw exception;
        }

        Filter reqFilter = req.getFilter();
        Condition reqInvFilter = req.getFilter().getInvFilter();

        if (null != reqInvFilter) {
            // 原始请求中的invFilter参数的表达式列表
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            // 新请求中的invFilter的表达式列表
            final List<Expression> invCondListTemp = new ArrayList<Expression>();
            // 新请求中的invFilter的表达式
            StringBuffer invCriteriaTemp = new StringBuffer();
            // 如果含有or，则表明是or连接的查询
            boolean orcon = false;
            // 判断是否有or类型的查询
            if (reqInvFilter.getCriteria().contains("or")) {
                orcon = true;
            }

            // 从第二个过滤条件开始重组表达式
            for (int i = 1; i < invCondListofReq.size(); i++) {
                // Index 0 is never copied into the new list; it only serves as the "previous"
                // condition for i = 1. Example with orcon true and names [x, y, 1014, 1014, z] and
                // ids [I0, A, B, C, D]: the criteria becomes "A and (B or C) and D".
                reconstructionConditionOfGroup(invCondListofReq, invCondListTemp, orcon, invCriteriaTemp, i);
            }
            // 新的过滤条件更新
            if (CollectionUtils.isNotEmpty(invCondListTemp)) {
                reqInvFilter.setCriteria(invCriteriaTemp.toString());
                reqInvFilter.setCondList(invCondListTemp);
            } else {
                // If nothing remains after the first condition, the whole invFilter is removed
                // from the request rather than left empty.
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            LOGGER.info("InvFilter reset Ok");
            // This runs after invFilter is rebuilt and edits the dataFilter of the same request in
            // place.
            filterData(req); // handle the request's filter
            // 新的整个请求参数reqNew更新
            req.setFilter(reqFilter);
            // This is the caller's request object, changed in place, not a copy.
            return req;
        }

        final String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
        exception = new ServiceException(errorMsg);
        LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.");
        throw exception;

    }

    /**
     * filterData:for the field "dataFilter" .
     * @param req
     */
    private void filterData(HistoryDataReq req) {
        Condition reqDataFilter = req.getFilter().getDataFilter();
        if (null != reqDataFilter) {
            // 原始请求中的dataFilter参数的表达式列表
            List<Expression> dataCondListofReq = req.getFilter().getDataFilter().getCondList();
            // 新请求中的dataFilter的表达式列表
            List<Expression> dataCondListTemp = new ArrayList<Expression>(dataCondListofReq.size());
            // 新请求中的dataFilter的表达式
            StringBuffer dataCriteriaTemp = new StringBuffer();
            for (Expression tempCondition : dataCondListofReq) {
                // 拼接过滤条件的表达式的格式：dataFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    // The quotes are written into the original Expression, so running this twice
                    // on the same request quotes the value twice. A null value becomes 'null'.
                    tempCondition.setValue("'" + tempValue + "'");
                }
                dataCondListTemp.add(tempCondition);
                // 拼接条件的表达式新：即在条件之间添加and(如:"SU_190">...)
                if (dataCondListTemp.size() > 1) {
                    dataCriteriaTemp.append(" and ");
                }
                // The dataFilter criteria is built as ids joined by " and ", in list order, with
                // no grouping.
                dataCriteriaTemp.append(tempCondition.getId());
            }
            // 新的过滤条件更新

            if (CollectionUtils.isNotEmpty(dataCondListTemp)) {
                if (StringUtils.isEmpty(reqDataFilter.getCriteria())
                        && dataCriteriaTemp.toString().equals(reqDataFilter.getCriteria().trim())) {
                    reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                } else {
                    reqDataFilter.setCriteria(reqDataFilter.getCriteria());
                }
                reqDataFilter.setCondList(dataCondListTemp);
            } else {
                reqDataFilter = null;
            }
            req.getFilter().setDataFilter(reqDataFilter);
            LOGGER.info("DataFilter reset Ok");

        }

    }

    /**
     * Reconstruction the condition list which from the request.In this method,
     * it is only need consider the situation which include the same conditionId and has OR symbol between them.
     * @param invCondListofReq
     * @param invCondListTemp
     * @param orcon
     * @param invCriteriaTemp
     * @param i
     */
    private void reconstructionConditionOfGroup(List<Expression> invCondListofReq, List<Expression> invCondListTemp,
                                                boolean orcon, StringBuffer invCriteriaTemp, int i) {
        Expression tempCondition = invCondListofReq.get(i);
        // 拼接过滤条件的表达式的格式：invFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
        if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
            String tempValue = tempCondition.getValue();
            tempCondition.setValue("'" + tempValue + "'");
        }
        invCondListTemp.add(tempCondition);
        // 根据条件名决定用or还是and连接，并补充括号
        boolean isConditionNameEquals1014 = "1014".equals(tempCondition.getName());
        boolean isOperatorEqualToNotLike = "not like".equals(tempCondition.getOperator().trim()
                .toLowerCase(Locale.ENGLISH));
        boolean isInvCondListTempSizeLargerThanOne = invCondListTemp.size() > 1;
        boolean isPreviousConditionNameEquals1014 = "1014".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1018 = "1018".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1018 = "1018".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1103 = "1103".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1103 = "1103".equals(invCondListofReq.get(i - 1).getName());
        boolean isConditionNameEquals1215 = "1215".equals(tempCondition.getName());
        boolean isPreviousConditionNameEquals1215 = "1215".equals(invCondListofReq.get(i - 1).getName());
        // 处理进集团的对应端口的查询
        if (orcon && (isConditionNameEquals1014 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1014
                && isPreviousConditionNameEquals1014))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1014, isPreviousConditionNameEquals1014);
        } else if (orcon && (isConditionNameEquals1018 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1018
                && isPreviousConditionNameEquals1018))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1018, isPreviousConditionNameEquals1018);
        } else if (orcon && (isConditionNameEquals1103 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1103
                && isPreviousConditionNameEquals1103))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1103, isPreviousConditionNameEquals1103);
        } else if (orcon && (isConditionNameEquals1215 && !isOperatorEqualToNotLike
                || (isInvCondListTempSizeLargerThanOne && !isConditionNameEquals1215
                && isPreviousConditionNameEquals1215))) {
            updateCriteriaByConditions(invCriteriaTemp, isInvCondListTempSizeLargerThanOne, isConditionNameEquals1215, isPreviousConditionNameEquals1215);
        } else if (isInvCondListTempSizeLargerThanOne) {
            invCriteriaTemp.append(" and ");
        }
        /*
         * 拼接查询条件语句
         */
        invCriteriaTemp.append(invCondListofReq.get(i).getId());
    }

    /**
     * 更新查询条件
     * @param invCriteriaTemp 查询条件表达式
     * @param isInvCondListTempSizeLargerThanOne 是否大于1
     * @param conditionNameEquals 当前判断条件是否相等
     * @param previousConditionNameEquals 前一个判断条件是否相等
     */
    private void updateCriteriaByConditions(StringBuffer invCriteriaTemp,
                                            boolean isInvCondListTempSizeLargerThanOne,
                                            boolean conditionNameEquals,
                                            boolean previousConditionNameEquals) {
        // Nothing is written while the new list has a single entry. The '(' is added after " and
        // ", so a group always opens behind its joiner, as in "A and (B".
        boolean flag = false;
        if (isInvCondListTempSizeLargerThanOne) {
            if (conditionNameEquals && previousConditionNameEquals) { // 与上一个条件同组，用or连接
                invCriteriaTemp.append(" or ");
            } else {
                if (conditionNameEquals && !previousConditionNameEquals) { // 上次不用这次用
                    flag = true;
                }
                if (!conditionNameEquals && previousConditionNameEquals) { // 上次用这次不用
                    invCriteriaTemp.append(')');
                }
                invCriteriaTemp.append(" and ");
            }
        }
        if (flag) {
            invCriteriaTemp.append('(');
        }
    }

    /**
     * 得到需要导出的数据
     * @param mapHeader 表头结构
     * @param req       请求
     * @param cityAndProvinceInfoSets 城市和省份名字集合
     *
     * @return 包含请求数据的一个集合
     * @throws ServiceException 调用服务异常
     */
    private List<Map<String, Object>> getGroupExportData(ExportGroupHeaderStruct mapHeader, ExportGroupReportReq req,
                                                         Set<String> cityAndProvinceInfoSets) throws ServiceException {
        ServiceException exception = null;
        // 标准化参数
        ExportGroupReportReq newReq = req;
        // For these report names, in Chinese and English, every invFilter condition is kept,
        // including the first, and only "like" values are quoted. All other reports go through
        // dispachReq, which drops the first condition.
        if ((req.getReportName().equals("集客业务流量")) || (req.getReportName().equals("接入层流量")) || (req.getReportName().equals("汇聚层流量")) || (req.getReportName().equals("核心层流量"))
                || (req.getReportName().equals("与核心网对接端口流量（全部）"))
                || (req.getReportName().equals("Group Customer Service")) || (req.getReportName().equals("Access-Layer Traffic"))
                || (req.getReportName().equals("Aggregation-Layer Traffic")) || (req.getReportName().equals("Core-Layer Traffic"))
                || (req.getReportName().equals("Core Network Interconnection Port Traffic (All)"))) {
            if (null == newReq.getFilter() || null == newReq.getFilter().getInvFilter()) {
                final String errorMsg = "Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
                exception = new ServiceException(errorMsg);
                LOGGER.error("Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.");
                throw exception;
            }
            List<Expression> invCondListofReq = newReq.getFilter().getInvFilter().getCondList();
            for (int i = 0; i < invCondListofReq.size(); i++) {
                Expression tempCondition = invCondListofReq.get(i);
                // 拼接过滤条件的表达式的格式：invFilter标准表达式格式:"id":"SU_190","operator":"<=","value":"5000","type":"number"
                if (tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like")) {
                    String tempValue = tempCondition.getValue();
                    (newReq.getFilter().getInvFilter().getCondList().get(i)).setValue("'" + tempValue + "'");
                }
            }
        } else {
            // 其他报表重组invFilter条件
            newReq = dispachReq(req);
        }
        // 请求结果数据的一个list
        List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>();

        HistoryDataReq hisDataReq = new HistoryDataReq();

        hisDataReq.setEndTime(newReq.getEndTime());
        // The filter that is sent is the one ProvinceCity returns, not the filter of newReq
        // itself.
        hisDataReq.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(newReq.getFilter()));
        hisDataReq.setIndicators(newReq.getIndicators());
        hisDataReq.setOrder(newReq.getOrder());
        hisDataReq.setPeriod(newReq.getPeriod());
        hisDataReq.setProperties(newReq.getProperties());
        hisDataReq.setRange(newReq.getRange());
        hisDataReq.setStartTime(newReq.getStartTime());
        hisDataReq.setType(newReq.getType());

        HistoryDataRsp hisDataRsp = new HistoryDataRsp();

        try {
            // 将请求数据格式花成restful请求对象
            String reqStr = RestTransferUtil.tansferRequest(hisDataReq);
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("request", reqStr);
            LOGGER.info("[Commoninfo]:  peakUtilizationOfASG req:{}", RestTransferUtil.tansferRequest(restfulParametes));
            // 修改超时时间
            RestfulOptions restfulOptions = new RestfulOptions();
            // 120000 ms, that is two minutes, for the report query.
            restfulOptions.setRestTimeout(120000);
            // 发送请求
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                    "/rest/misara/svc-history/v1/datas/report", restfulParametes, restfulOptions);
            LOGGER.info("[Commoninfo]: data from srv: {}", RestTransferUtil.tansferRequest(response.getResponseContent()));
            // Failures of the call or of parsing are only logged below. In that case hisDataRsp
            // keeps the instance created above and goes on to the emptiness check.
            hisDataRsp = mapper.readValue(response.getResponseContent(), HistoryDataRsp.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: ServiceException do getGroupExportData failed. {}", e.getMessage());
        } catch (JsonParseException e) {
            LOGGER.error("[ServiceException]: JsonParseException do getGroupExportData failed. {}", e.getMessage());
        } catch (JsonMappingException e) {
            LOGGER.error("[ServiceException]: JsonMappingException do getGroupExportData failed. {}", e.getMessage());
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: IOException do getGroupExportData failed. {}", e.getMessage());
        }

        // 查询无结果，返回空的resultData
        if ((hisDataRsp == null) || (hisDataRsp.getTotal() < 1)) {
            LOGGER.warn("[NULL], export failed the query result is null!");

            return resultData;
        }
        // 获取请求数据
        List<Result> results = hisDataRsp.getResultSet();
        for (Result result : results) {
            // 处理请求，获取请求的每一行数据
            for (Row row : result.getRows()) {
                // A row with null inventory values is still used. A null 1101, 1213 or 1100 value
                // is joined into the pair as the text "null".
                if (row.getInventory().containsValue(null)) {
                    LOGGER.error("Inventory value has null");
                }
                String reportName = newReq.getReportName();
                // 按报表类型收集地市和省份信息
                if (AREA1_IS_1213_PORT_LIST.contains(reportName)) {
                    cityAndProvinceInfoSets.add(row.getInventory().get("1101") + "," + row.getInventory().get("1213"));
                } else if (AREA1_IS_1100_PORT_LIST.contains(reportName)) {
                    cityAndProvinceInfoSets.add(row.getInventory().get("1101") + "," + row.getInventory().get("1100"));
                }
            }
        }

        // The loop above only fills the caller's set. The rows are built from the response again
        // here.
        return handleData(newReq, hisDataRsp, mapHeader);
    }

    /**
     * 处理数据
     * @param req
     * @param hisDataRsp
     * @param mapHeader
     * @return
     * @throws ServiceException
     */
    private List<Map<String, Object>> handleData(ExportGroupReportReq req, HistoryDataRsp hisDataRsp,
                                                 ExportGroupHeaderStruct mapHeader) throws ServiceException {
        // 请求结果数据的一个list
        List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>((int) hisDataRsp.getTotal());
        // 请求中的头，如所属地市...
        List<String> headers = mapHeader.getListHeader();
        Map<String, String> formula = req.getDealFormula();
        // 处理请求结果，拆分成每一行数据
        for (Result result : hisDataRsp.getResultSet()) {
            List<Row> listRows = result.getRows();
            for (Row rows : listRows) {
                // 处理请求，得到中文-值对应关系
                Map<String, Object> rowData = new HashMap<String, Object>();
                // 获取到每一行的筛选数据
                Map<String, String> inventory = rows.getInventory();
                // 获取到每一行的性能数据
                Map<String, Double> data = rows.getData();
                // 对每一列表头进行处理
                int i = 0;
                for (i = 0; i < headers.size(); i++) {
                    String id = mapHeader.getHeaderidfromName(headers.get(i));
                    /* Set data for the data in inventory */
                    if (null != id && id.length() == 4) {
                        if (inventory.get(id) != null) {
                            Object dbData = inventory.get(id);
                            // The formula map is keyed by the same header id.
                            if (formula != null && formula.get(id) != null) {
                                dbData = planData(inventory.get(id), formula.get(id)); // 按公式换算
                            }
                            if ((headers.get(i).contains("填百分数") || headers.get(i).contains("%")) && null != dbData) {
                                dbData = String.format("%.2f", dbData) + "%";
                            }

                            rowData.put(headers.get(i), dbData);
                        } else {
                            rowData.put(headers.get(i), "");
                        }
                        /* Set data for the data in data */
                    } else {
                        if ((null != id && data.get(id) != null)) {
                            Object dbData = data.get(id);
                            if (formula != null && formula.get(id) != null) {
                                dbData = planData(String.valueOf(data.get(id)), formula.get(id)); // 按公式换算
                            }
                            if ((headers.get(i).contains("填百分数") || headers.get(i).contains("%")) && null != dbData) {
                                dbData = String.format("%.2f", dbData) + "%";
                            }
                            rowData.put(headers.get(i), dbData);
                        } else {
                            rowData.put(headers.get(i), "");
                        }
                    }
                }

                resultData.add(rowData);
            }
        }

        return resultData;
    }

    /**
     * The value is parsed as a double, so non-numeric text throws NumberFormatException. Only a
     * "4:<divisor>" formula divides. Example: data "5000" with "4:1000" gives 5.0 and returns
     * "5.00". Any other formula only formats, so "12.5" gives "12.50". The result is always a
     * String.
     */
    private Object planData(String data, String method) {
        double dnum = 0;
        dnum = Double.parseDouble(data);
        BigDecimal bdspeedMax = new BigDecimal(String.valueOf(dnum));
        String[] userDatas = method.split(":");
        // The divisor must be a valid BigDecimal literal, or the constructor throws
        // NumberFormatException.
        if (userDatas.length == 2 && "4".equals(userDatas[0])) {
            bdspeedMax = bdspeedMax.divide(new BigDecimal(userDatas[1]));
        }
        dnum = bdspeedMax.doubleValue();
        return String.format("%.2f", dnum);
    }
    /**
     * 批量导出数据
     * @param allData    请求数据字符串
     * @param orgFileName 文件名称
     * @param time        当前时间
     * @param cityAndProvinceInfoSets 城市和省份名称
     * @param period   统计周期
     * @return 根据城市名称分别导出到不同的文件中
     */
    private String createExcelAndExport(ArrayNode allData, String orgFileName, String time,
                                        Set<String> cityAndProvinceInfoSets, int period) {
        LOGGER.warn("[GroupBatchExport] [createExcelAndExport] start; allData size: {}", allData.size());
        LOGGER.info("[GroupBatchExport] [createExcelAndExport] allData: {}", JSON.toJSONString(allData));
        // 构造需要导出的Excel文件名与地市省份的映射Set
        Set<Map<String, String>> fileNames = constructExportFileNames(cityAndProvinceInfoSets, time, period);

        // Callers get null, not an empty JSON list, when no file name could be built.
        if (fileNames.isEmpty()) {
            LOGGER.error("[GroupBatchExport] [createExcelAndExport] list of file name is empty");

            return null;
        }

        List<String> fileNameList = exportExcelGroupByProvinceCity(allData, fileNames);

        // 将上面导出的Excel打包成zip格式
        final String zipFileName = MessageFormat.format("{0}-{1}.zip", orgFileName, time);
        putExcelFilesToZip(fileNames,
                new String(zipFileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        LOGGER.warn("[GroupBatchExport] [createExcelAndExport] end");

        // The JSON lists the Excel file names, not the zip name.
        return JsonUtil.toJson(fileNameList);
    }

    /**
     * 根据请求结果导出进集团各种端口接入的文件列表（导出不同市-省名称的excel）
     * @param allData    请求结果数据
     * @param fileNames  需要导出的文件名
     * @return Excel文件列表
     */
    private List<String> exportExcelGroupByProvinceCity(ArrayNode allData, Set<Map<String, String>> fileNames) {
        LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] start");
        List<String> fileNameList = new ArrayList<String>(fileNames.size());
        for (Map<String, String> excelFileName : fileNames) {
            final String fileName = excelFileName.get("fileName");
            LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] export file name: {}", fileName);
            fileNameList.add(fileName);
            File file = new File(EXPORT_OPER.getFilePath() + File.separator + fileName);
            // 首先判断path文件夹下是否有同名同格式文件
            if (file.exists()) {
                // A failed delete is only logged. Files.newOutputStream with no options truncates
                // an existing file anyway.
                if (!file.delete()) {
                    LOGGER.error("[GroupBatchExport] delete file failed: {}", fileName);
                }
            }
            try (OutputStream fout = Files.newOutputStream(file.toPath())) {
                // HSSFWorkbook writes the binary .xls format.
                HSSFWorkbook wb = new HSSFWorkbook();
                setData(wb, allData, excelFileName.get("cityName"), excelFileName.get("provinceName"));
                // 将workbook写入
                wb.write(fout);
            } catch (IOException e) {
                // The file name is still in the returned list even when writing it fails.
                LOGGER.error("[GroupBatchExport] [exportExcelGroupByProvinceCity] create export file stream fail");
            }
        }
        LOGGER.warn("[GroupBatchExport] [exportExcelGroupByProvinceCity] end");

        return fileNameList;
    }
}
