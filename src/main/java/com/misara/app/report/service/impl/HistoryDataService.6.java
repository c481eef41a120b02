package com.misara.app.report.service.impl;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvinceCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedResult;
import com.misara.app.report.model.historydata.PWTrailOfTopSpeedRsp;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.app.report.service.ProvinceCityNodeMgr;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.Order;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class HistoryDataService implements IHistoryDataService
{
    /**
     * <p>
     * 日志类型
     * </p>
     *
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    /**
     * One shared writer helper serves every export of this class.
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    /**
     * 导出非csv文件内容
     * 
     * @param req
     *            导出文件参数
     * @param exportType
     *            导出类型
     * @param headers
     *            表头
     * @param rsp
     *            查询结果
     * @return 文件名
     * @throws ServiceException
     *             poiWriter is null
     */
    private String exportTrailWithouCsv(ExportHisDataReq req, String exportType, List<String> headers,
            PWTrailOfTopSpeedRsp rsp) throws ServiceException
    {
        // Only non-csv types are written here, always as an xls workbook. Csv returns null.
        if (!"csv".equals(exportType))
        {
            String xlsFileName = UserDefineReportNameUtil.getUserDefineReportName(req.getFileName(),
                    req.getQueryReq().getPeriod(), req.getQueryReq().getStartTime());
            // The name passed to the writer has no extension; ".xls" is added only to the returned
            // name.
            PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, xlsFileName);

            if (poiWriter == null)
            {
                LOGGER.error("poiWriter is null!");
                // Aborts with code "1000006" and status 400 when no writer could be created.
                throw new ServiceException("1000006", 400);
            }
            if (rsp != null && rsp.getTotal() >= 1)
            {
                LOGGER.warn("get PWTrail Of Top Speed Rsp size is {}", rsp.getTotal());
                List<Map<String, Object>> hisDataMap = convertPWTrailOfTopSpeedExpHisData(headers, req, rsp);
                LOGGER.warn("convert PWTrail Of Top Speed ExpHisData size is {}", hisDataMap.size());
                EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);

                LOGGER.warn("[Commoninfo]: export history success, file is: {}", xlsFileName);
                xlsFileName = xlsFileName + ".xls";
                return xlsFileName;
            }
            // A null or empty result still writes a workbook with headers only, and its name is
            // returned.
            LOGGER.warn("[NULL], export failed : the query result is null!");

            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            xlsFileName = xlsFileName + ".xls";
            return xlsFileName;
        }
        return null;
    }

    /**
     * 获取文件文件名
     * 
     * @param cityAndProvinceInfoSet
     *            输入城市和省份字符串
     * @param provincesCitiesCode
     *            获取城市和省份code
     * @param time
     *            时间
     * @param reportCode
     *            报表code
     * @return 文件名
     */
    private String getTempFileName(String cityAndProvinceInfoSet, ProvincesCitiesCode provincesCitiesCode, String time,
            String reportCode)
    {

        // Input must be exactly "city,province". Any other number of parts returns null.
        String[] lists = cityAndProvinceInfoSet.split(",");
        if (lists.length != 2)
        {
            LOGGER.error("input city and province is error.");
            return null;
        }
        String xFlat;
        // A city part like "CityA_2" yields xFlat "2". Without an underscore xFlat defaults to
        // "1". The full city part, suffix included, is used for the code lookup.
        if (lists[0].contains("_"))
        {
            xFlat = lists[0].split("_")[1];
        }
        else
        {
            xFlat = "1";
        }
        CityCode cityCode = ProvinceCityNodeMgr.getCityCode(lists[1], lists[0], provincesCitiesCode);
        ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(lists[1], provincesCitiesCode);
        String csvFileName = null;
        if (cityCode != null && provinceCode != null)
        {
            String cCode = cityCode.getCityCode();
            String pCode = provinceCode.getProvinceCode();
            LOGGER.info("provinceName:{}, provinceCode:{}, cityName:{},cityCode:{}",
                    new Object[]{lists[1], pCode, lists[0], cCode});
            // E.g. report R, province code P, city code C, xFlat 1 and time T give
            // "PTN_NRTM_R_P_C_HW_1_D_T_P01_END.csv".
            csvFileName = MessageFormat.format("PTN_NRTM_{0}_{1}_{2}_HW_{3}_D_{4}_P01_END.csv", reportCode, pCode,
                    cCode, xFlat, time);
        }
        else
        {
            LOGGER.error("current city is {}, no code found for it", lists[0]);
        }

        // Null when either the city or the province code is not found.
        return csvFileName;
    }

    /**
     * 转换PWTrailOfTopSpeedExpHisData
     * @param headers head
     * @param req req
     * @param rsp rsp
     * @return List
     */
    private List<Map<String, Object>> convertPWTrailOfTopSpeedExpHisData(List<String> headers, ExportHisDataReq req, PWTrailOfTopSpeedRsp rsp)
    {
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());

        // Twelve headers select the layout with a date column plus province and city codes. Any
        // other count falls through to the nine-column layout, which reads headers 0 to 8 and
        // writes rates unscaled.
        if (headers.size() == 12)
        {
            // get nodeinfo
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
            // query date util
            Date date = new Date(req.getQueryReq().getStartTime());
            // Every row gets the same date, taken from the query start time as yyyyMMdd.
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String time = format.format(date);
            for (PWTrailOfTopSpeedResult result : rsp.getResultList())
            {
                Map<String, Object> rowData = new HashMap<String, Object>();
                rowData.put(headers.get(0), time);
                rowData.put(headers.get(1), result.getProvincial());
                // "--" stays in the code column when no province or city code matches.
                String cCode = "--";
                String pCode = "--";
                ProvinceCode provinceCode = ProvinceCityNodeMgr.getProvinceCode(result.getProvincial(), provincesCitiesCode);
                if (provinceCode != null)
                {
                    pCode = provinceCode.getProvinceCode();
                }
                rowData.put(headers.get(2), pCode);
                rowData.put(headers.get(3), result.getCity());
                CityCode cityCode = ProvinceCityNodeMgr.getCityCode(result.getProvincial(), result.getCity(), provincesCitiesCode);
                if (cityCode != null)
                {
                    cCode = cityCode.getCityCode();
                }
                rowData.put(headers.get(4), cCode);
                rowData.put(headers.get(5), result.getShowName());
                rowData.put(headers.get(6), result.getCir());
                rowData.put(headers.get(7), result.getPir());
                // Only the first data set entry is used. Rows without one omit the rate columns
                // from the map.
                if (result.getDataSet() != null && result.getDataSet().size() > 0)
                {
                    // 速率换算为G
                    rowData.put(headers.get(8), null != (result.getDataSet().get(0).getRateBusyAverage()) ? String.format("%.2f",
                            result.getDataSet().get(0).getRateBusyAverage().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(9), null != (result.getDataSet().get(0).getPeakRate()) ? String.format("%.2f",
                            result.getDataSet().get(0).getPeakRate().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(10), null != (result.getDataSet().get(0).getRingPeakRate()) ? String.format("%.2f",
                            result.getDataSet().get(0).getRingPeakRate().doubleValue() / 1.073741824E09) : "");
                    rowData.put(headers.get(11), result.getDataSet().get(0).getRingPeakUtilization());
                }

                rstRowsMap.add(rowData);
            }
            return rstRowsMap;
        }

        for (PWTrailOfTopSpeedResult result : rsp.getResultList())
        {
            Map<String, Object> rowData = new HashMap<String, Object>();
            rowData.put(headers.get(0), result.getProvincial());
            rowData.put(headers.get(1), result.getCity());
            rowData.put(headers.get(2), result.getShowName());
            rowData.put(headers.get(3), result.getCir());
            rowData.put(headers.get(4), result.getPir());
            if (result.getDataSet() != null && result.getDataSet().size() > 0)
            {
                rowData.put(headers.get(5), String.format("%.2f", result.getDataSet().get(0).getRateBusyAverage()));
                rowData.put(headers.get(6), String.format("%.2f", result.getDataSet().get(0).getPeakRate()));
                rowData.put(headers.get(7), result.getDataSet().get(0).getRingPeakRate());
                rowData.put(headers.get(8), result.getDataSet().get(0).getRingPeakUtilization());
            }

            rstRowsMap.add(rowData);
        }
        return rstRowsMap;
    }

    /*
     * 查询LTE表格数据
     * 
     */
    @Override
    public OlapTableComRsp getAcessedLTE(OlapTableComReq reqOrigin) throws ServiceException
    {
        // Created before the try block so the catch block always has a response to carry the
        // error. A ServiceException is returned as error info, not rethrown.
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        try
        {
            OlapTableComReq req = dispachReq(reqOrigin);
            LOGGER.warn("[Begin], serivce getHisRingDataRsp Started");
            HistoryDataRsp hisDataRspTotal = getHisRingDataRsp(req);
            
            tableDataRsp = getOlapRspLTE(hisDataRspTotal, req);
            if (null == tableDataRsp)
            {
                LOGGER.warn("[NULL], tableDataRsp is null");
                return null;
            }
            // 设置有效查询间隔
            tableDataRsp.setEffectiveQueryTime(req.getEndTime());
            return tableDataRsp;
        }
        catch (ServiceException e)
        {
            com.misara.app.report.model.common.Error errorRsp = new com.misara.app.report.model.common.Error();
            // The id and message are concatenated with no separator.
            errorRsp.setErrMsg(e.getId() + e.getMessage());
            LOGGER.error("[ServiceException]:exp id is {}, exp mesg is {}", e.getId(), e.getMessage());
            tableDataRsp.setErrorInfo(errorRsp);
            return tableDataRsp;
        }

    }

    public OlapTableComReq dispachReq(OlapTableComReq req) throws ServiceException
    {
        if (null == req)
        {
            // A null request yields null, not an exception.
            LOGGER.error("[ParamCheck]:dispachReq param req is null");
            return null;
        }
        
        Filter reqFilter = req.getFilter();
        
        ServiceException exception = new ServiceException();
        Condition reqInvFilter = null;
        
        if(null != req.getFilter())
        {
            reqInvFilter = req.getFilter().getInvFilter();
        }
        
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        String condListName;
        String dataCriteria;
        if(null != reqInvFilter)
        {
            List<Expression> invCondListofReq = req.getFilter().getInvFilter().getCondList();
            List<Expression> invCondListTemp = new ArrayList<Expression>();
            //dispatch invfilter
            
            for(Expression expression : invCondListofReq)
            {
                condListName = expression.getName();
                if("1018".equals(condListName))
                {
                    expression.setValue(quoteLiteral(expression.getValue()));
                }
                dataCriteria = expression.getName();
                
                Expression tempCondition = expression;
                if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like"))
                {
                    String tempValue = tempCondition.getValue();
                    tempCondition.setValue(quoteLiteral(tempValue));
                }
                if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("in"))
                {
                    String  tempValue = tempCondition.getValue();
                    // Opening parentheses are stripped, then each comma-separated piece is quoted
                    // on its own.
                    String[] tempvalueList = tempValue.replaceAll("\\(", "").split(",");
                    StringBuffer setValue = new StringBuffer();
                    setValue.append('(');
                    
                    for(String v:tempvalueList)
                    {
                        String single = quoteLiteral(v);
                        setValue.append(single);
                    }
                    setValue.append(')');
                    tempCondition.setValue(setValue.toString());
                }
                
                // Conditions named in getCaculateFilters are taken out of the inv filter and kept
                // in storageInvCondList. Only the rest stay in the filter.
                if(req.getCaculateFilters().indexOf(dataCriteria) > -1)
                {
                    // 需计算的条件暂存到 storageInvCondList
                    storageInvCondList.add(tempCondition);
                }
                else
                {
                    invCondListTemp.add(tempCondition);
                }
            }
            req.setStorageInvCondList(storageInvCondList);
            // Likewise, an inv filter with no remaining conditions is replaced by null.
            if(CollectionUtils.isNotEmpty(invCondListTemp))
            {
                reqInvFilter.setCondList(invCondListTemp);
            }
            else
            {
                reqInvFilter = null;
            }
            reqFilter.setInvFilter(reqInvFilter);
            
            //dispatch datafilter
            Condition reqDataFilter = req.getFilter().getDataFilter();
            List<Expression> storageDataCondList = req.getStorageDataCondList();
            if(null != reqDataFilter)
            {
                List<Expression> dataCondListofReq = req.getFilter().getDataFilter().getCondList();
                List<Expression> dataCondListTemp = new ArrayList<Expression>();
                StringBuffer dataCriteriaTemp = new StringBuffer();
                for (Expression  tempCondition : dataCondListofReq)
                {
                    dataCriteria =  tempCondition.getName();
                    if(tempCondition.getOperator().trim().toLowerCase(Locale.ENGLISH).contains("like"))
                    {
                        String tempValue = tempCondition.getValue();
                        tempCondition.setValue(quoteLiteral(tempValue));
                    }
                    if(req.getCaculateFilters().indexOf(dataCriteria) > -1)
                    {
                        // 需计算的条件暂存到 storageDataCondList
                        storageDataCondList.add(tempCondition);
                    }
                    else
                    {
                        
                        dataCondListTemp.add(tempCondition);
                        // Ids are joined with " and " only from the second kept condition on. Ids
                        // 3 and 5 give the criteria "3 and 5".
                        if(dataCondListTemp.size() > 1)
                        {
                            dataCriteriaTemp.append(" and ");
                        }
                        dataCriteriaTemp.append(tempCondition.getId());
                    }
                }
                req.setStorageDataCondList(storageDataCondList);
                // When every data condition was moved to storage, the data filter becomes null
                // instead of holding an empty list and empty criteria.
                if(CollectionUtils.isNotEmpty(dataCondListTemp))
                {
                    reqDataFilter.setCriteria(dataCriteriaTemp.toString());
                    reqDataFilter.setCondList(dataCondListTemp);
                }
                else
                {
                    reqDataFilter = null;
                }
                reqFilter.setDataFilter(reqDataFilter);
            }
            req.setFilter(reqFilter);
            // apply province and city filter
            req.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(reqFilter));
    
            // dispatch order by
            Order order = req.getOrder();
            // A sort on a computed column is taken out of the query order and kept as
            // dispatchOrder.
            if (null != order && req.getCaculateFilters().indexOf(order.getColumn().getName()) > -1)
            {
                // 需计算列的排序暂存为 dispatchOrder
                req.setOrder(null);
                req.setDispatchOrder(order);
            }
            
            return req;
        }
        // Reached only when the request has no inv filter. The message is stored as the exception
        // id.
        String errorMsg = "[ServiceException]: Error happend in :dispachReq_reqInvFilter.At least one invFilter needed.";
        exception.setId(errorMsg);
        LOGGER.error(errorMsg);
        throw exception;
    }

    private static String quoteLiteral(String value)
    {
        // Wraps the value in single quotes and doubles any embedded quote, e.g. a'b becomes
        // 'a''b'. A null value is quoted as the text 'null' by String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 获取OLAP的返回数据
     * 
     * @param hisDataRsp
     *            历史性能数据查询[小区级] 结果
     * @param req
     *            OLAP查询[通用] 参数
     * @return OLAP查询[通用] 返回
     */
    private OlapTableComRsp getOlapRsp(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws ServiceException
    {
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp hisDataRsp = {}", RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp req = {}", RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData = getCombinedData(hisDataRsp, req);

        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp combinedData = {}", RestTransferUtil.tansferRequest(combinedData));
        
        List<Map<String, Object>> reslutListFilted = getConditionFiltedData(combinedData, req);
        // A null from filtering or sorting makes the whole response null.
        if (null == reslutListFilted)
        {
            return null;
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListFilted = {}", RestTransferUtil.tansferRequest(reslutListFilted));
        
        List<Map<String, Object>> reslutListsorted = getOLAPsortedData(reslutListFilted, req);
        if (null == reslutListsorted)
        {
            return null;
        }
        LOGGER.warn("HistoryDataService getOlapRsp reslutListsorted = {}", RestTransferUtil.tansferRequest(reslutListsorted));
        
        List<Map<String, Object>> reslutListOut = getSelectedPageData(req, reslutListsorted);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListOut = {}", RestTransferUtil.tansferRequest(reslutListOut));
        
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        // Total is the count after filtering and before paging, so it can exceed the size of the
        // result list.
        tableDataRsp.setTotal(reslutListFilted.size());
        LOGGER.warn("[Commoninfo]:HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        tableDataRsp.setResultList(reslutListOut);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        return tableDataRsp;
    }
    
    /**
     * 获取OLAP的返回数据
     * 
     * @param hisDataRsp
     *            历史性能数据查询[小区级] 结果
     * @param req
     *            OLAP查询[通用] 参数
     * @return OLAP查询[通用] 返回
     */
    private OlapTableComRsp getOlapRspLTE(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws ServiceException
    {
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp hisDataRsp = {}", RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp req = {}", RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData = getCombinedDataLTE(hisDataRsp);

        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp combinedData = {}", RestTransferUtil.tansferRequest(combinedData));
        
        List<Map<String, Object>> reslutListFilted = getConditionFiltedData(combinedData, req);
        if (null == reslutListFilted)
        {
            return null;
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListFilted = {}", RestTransferUtil.tansferRequest(reslutListFilted));
        
        List<Map<String, Object>> reslutListsorted = getOLAPsortedData(reslutListFilted, req);
        if (null == reslutListsorted)
        {
            return null;
        }
        LOGGER.warn("HistoryDataService getOlapRsp reslutListsorted = {}", RestTransferUtil.tansferRequest(reslutListsorted));
        
        List<Map<String, Object>> reslutListOut = getSelectedPageData(req, reslutListsorted);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp reslutListOut = {}", RestTransferUtil.tansferRequest(reslutListOut));
        
        OlapTableComRsp tableDataRsp = new OlapTableComRsp();
        // Total counts every filtered row, while the result list holds only the selected page.
        tableDataRsp.setTotal(reslutListFilted.size());
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        tableDataRsp.setResultList(reslutListOut);
        LOGGER.warn("[Commoninfo]: HistoryDataService getOlapRsp tableDataRsp = {}", RestTransferUtil.tansferRequest(tableDataRsp));

        return tableDataRsp;
    }


}
