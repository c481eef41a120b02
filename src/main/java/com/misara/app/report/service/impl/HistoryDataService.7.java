package com.misara.app.report.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.I18nUtil;
import com.misara.app.report.model.historydata.common.MapComparator;
import com.misara.app.report.model.historydata.common.OlapTableComReq;
import com.misara.app.report.model.historydata.common.OlapTableComRsp;
import com.misara.app.report.service.inf.IHistoryDataService;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.UserDefineReportNameUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Order;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Builds OLAP table data from history query results: groups rows by city or region, then filters,
 * sorts, pages and exports them.
 */
public class HistoryDataService implements IHistoryDataService {
    /**
     * 日志
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(HistoryDataService.class);

    /**
     * 文件导出类的实例
     */
    private static final ExportFileOper EXPORT_OPER = new ExportFileOper();

    private static final ParamSecurityCheckOper PARAMCHECKOPER = new ParamSecurityCheckOper();

    /**
     * Aggregates LTE rows per city: averages CIR and PIR, sums busy-average traffic and keeps the
     * largest peak, with Grand and Room sub-totals. Throws ServiceException 400 when the response
     * is null; an empty result set gives an empty list.
     */
    private List<Map<String, Object>> getCombinedDataLTE(HistoryDataRsp hisDataRsp) throws
            ServiceException {
        List<Map<String, Object>> combinedData;
        List<Result> resultSet = null;
        if (hisDataRsp == null) {
            LOGGER.error(" getHisRingDataRsp results null. Please Check req.");
            throw new ServiceException("1000006", 400);
        }
        resultSet = hisDataRsp.getResultSet();
        combinedData = new ArrayList<Map<String, Object>>();
        NumberFormat nFormat = NumberFormat.getNumberInstance();
        nFormat.setMaximumFractionDigits(2);

        // total列表
        List<String> tempList = new ArrayList<String>();
        String filtervalue1 = I18nUtil.getMessage("R2030.P1216GRAND");
        String filtervalue2 = I18nUtil.getMessage("R2030.P1216ROOM");
        if (CollectionUtils.isNotEmpty(resultSet)) {
            for (Result hisData : resultSet) {
                List<Row> rowData = hisData.getRows();
                for (Row tmpRow : rowData) {
                    Map<String, String> inventory = tmpRow.getInventory();
                    Map<String, Double> data = tmpRow.getData();
                    String province = inventory.get("1213");
                    String city = inventory.get("1101");
                    String nodeType = inventory.get("1216");
                    // A missing node type becomes empty so the equals calls below cannot throw.
                    if (nodeType == null) {
                        nodeType = "";
                    }
                    String cirTemp = inventory.get("1015");
                    String pirTemp = inventory.get("1016");

                    // 每个节点上行CIR(Mbps)单位
                    Object cir;
                    if (null != cirTemp) {
                        // CIR and PIR are divided by 1000 and rounded to two decimals; grouping
                        // separators are removed because parseDouble does not accept them, e.g.
                        // 1234567 gives "1,234.57" and then 1234.57.
                        cir = Double.parseDouble(cirTemp) / 1000.0;
                        cir = Double.parseDouble(nFormat.format(cir).replaceAll(",", ""));
                    } else {
                        cir = null;
                    }
                    // 每个节点下行PIR(Mbps)单位
                    Object pir;
                    if (null != pirTemp) {
                        pir = Double.parseDouble(pirTemp) / 1000.0;
                        pir = Double.parseDouble(nFormat.format(pir).replaceAll(",", ""));
                    } else {
                        pir = null;
                    }
                    // 忙时平均流量(Mbps)
                    Double busyAverage = data.get("10024");
                    // 峰值流量(Mbps)
                    Double peakSpeed = data.get("10025");
                    // 用来判断是否计入管理员关注数
                    int ifBusyAverageOverZero = 0;
                    int toIFCount = 0;
                    if (null != busyAverage) {
                        // Only rows with a positive busy average are counted, so the later
                        // division averages over those rows and zero or missing values do not
                        // lower the mean.
                        if (busyAverage > 0) {
                            ifBusyAverageOverZero = 1;
                        }
                        // Busy-average traffic is divided by 1,000,000 and, unlike peak traffic,
                        // is not rounded.
                        busyAverage = busyAverage / 1000000;
                        // 计算是否忙时平均流量超过CIR
                        if (null != cir && ((Double) cir).doubleValue() != 0.0) {
                            if (busyAverage > (Double) cir) {
                                toIFCount = 1;
                            }
                        } else {
                            toIFCount = 0;
                        }
                    } else {
                        busyAverage = 0.0;
                    }
                    if (null != peakSpeed) {
                        peakSpeed = peakSpeed / 1000000;
                        peakSpeed = Double.parseDouble(nFormat.format(peakSpeed).replaceAll(",", ""));
                    } else {
                        peakSpeed = 0.0;
                    }
                    // Rows are grouped by city; tempList holds the cities in the same order as
                    // combinedData, so a city's position in tempList is its index in combinedData.
                    // A null city forms a group of its own.
                    if (!tempList.contains(city)) {
                        tempList.add(city);
                        Map<String, Object> tempMap = new HashMap<String, Object>();
                        tempMap.put("1101", city);
                        tempMap.put("1213", province);
                        tempMap.put("totalCount", 1);
                        tempMap.put("1015total", cir);
                        tempMap.put("1016total", pir);
                        tempMap.put("10024", busyAverage);
                        tempMap.put("10025", peakSpeed);
                        tempMap.put("IFCount", toIFCount);
                        tempMap.put("ifBusyAverageOverZeroCount", ifBusyAverageOverZero);
                        // Grand and Room sub-totals are filled only when the node type equals the
                        // localized label; other node types add to the city totals only.
                        tempMap.put("totalCountGrand", nodeType.equals(filtervalue1) ? 1 : 0);
                        tempMap.put("1015Grand", nodeType.equals(filtervalue1) ? cir : null);
                        tempMap.put("1016Grand", nodeType.equals(filtervalue1) ? pir : null);
                        tempMap.put("10024Grand", nodeType.equals(filtervalue1) ? busyAverage : null);
                        tempMap.put("10025Grand", nodeType.equals(filtervalue1) ? peakSpeed : null);
                        tempMap.put("totalCountRoom", nodeType.equals(filtervalue2) ? 1 : 0);
                        tempMap.put("1015Room", nodeType.equals(filtervalue2) ? cir : null);
                        tempMap.put("1016Room", nodeType.equals(filtervalue2) ? pir : null);
                        tempMap.put("10024Room", nodeType.equals(filtervalue2) ? busyAverage : null);
                        tempMap.put("10025Room", nodeType.equals(filtervalue2) ? peakSpeed : null);
                        int index = combinedData.size();
                        combinedData.add(index, tempMap);
                    } else {
                        int index = tempList.indexOf(city);
                        // singleMap is a copy taken before this row is applied, so every running
                        // average, sum and count below starts from the city's values as they stood
                        // before this row.
                        Map<String, Object> singleMap = new HashMap<String, Object>(combinedData.get(index));
                        // totalCount counts every row of the city, including rows whose CIR or PIR
                        // is null, and it is the divisor of the running averages.
                        int totalCount = (int) singleMap.get("totalCount") + 1;
                        combinedData.get(index).put("totalCount", totalCount);
                        Object indexCIR = singleMap.get("1015total");
                        Object indexPIR = singleMap.get("1016total");
                        if (null != indexCIR && null != cir) {
                            // Running mean over totalCount rows, e.g. a previous mean of 10 over 2
                            // rows plus a new CIR of 4 gives (10*2+4)/3 = 8.
                            combinedData.get(index).put("1015total", ((Double) indexCIR * (totalCount - 1) + (Double) cir) / totalCount);
                        } else if (null == indexCIR && null != cir) {
                            combinedData.get(index).put("1015total", (Double) cir);
                        }
                        if (null != indexPIR && null != pir) {
                            combinedData.get(index).put("1016total", ((Double) indexPIR * (totalCount - 1) + (Double) pir) / totalCount);
                        } else if (null == indexPIR && null != pir) {
                            combinedData.get(index).put("1016total", pir);
                        }
                        combinedData.get(index).put("10024", (Double) singleMap.get("10024") + busyAverage);
                        // 10025 keeps the largest peak of the city, not a sum.
                        if (null != singleMap.get("10025")) {
                            Double compare = (Double) singleMap.get("10025");
                            if (peakSpeed < compare) {
                                peakSpeed = compare;
                            }
                        }
                        combinedData.get(index).put("10025", peakSpeed);
                        combinedData.get(index).put("IFCount", (int) singleMap.get("IFCount") + toIFCount);
                        combinedData.get(index).put("ifBusyAverageOverZeroCount", (int) singleMap.get("ifBusyAverageOverZeroCount") + ifBusyAverageOverZero);
                        if (nodeType.equals(filtervalue1) || nodeType.equals(filtervalue2)) {
                            String unit = nodeType.equals(filtervalue1) ? "Grand" : "Room";
                            int unitCount = (int) singleMap.get("totalCount" + unit) + 1;
                            combinedData.get(index).put("totalCount" + unit, unitCount);
                            Object indexCIRUnit = singleMap.get("1015" + unit);
                            Object indexPIRUnit = singleMap.get("1016" + unit);
                            if (null != indexCIRUnit && null != cir) {
                                combinedData.get(index).put("1015" + unit, ((Double) indexCIRUnit * (unitCount - 1) + (Double) cir) / unitCount);
                            } else if (null == indexCIRUnit && null != cir) {
                                combinedData.get(index).put("1015" + unit, (Double) cir);
                            }
                            if (null != indexPIRUnit && null != pir) {
                                combinedData.get(index).put("1016" + unit, ((Double) indexPIRUnit * (unitCount - 1) + (Double) pir) / unitCount);
                            } else if (null == indexPIRUnit && null != pir) {
                                combinedData.get(index).put("1016" + unit, (Double) pir);
                            }
                            // The first matching row of a sub-total starts its sum or peak; later
                            // rows add to the sum or keep the larger peak.
                            if (singleMap.get("10024" + unit) == null) {
                                combinedData.get(index).put("10024" + unit, busyAverage);
                            } else {
                                combinedData.get(index).put("10024" + unit, (Double) singleMap.get("10024" + unit) + busyAverage);
                            }
                            if (singleMap.get("10025" + unit) == null) {
                                combinedData.get(index).put("10025" + unit, peakSpeed);
                            } else {
                                combinedData.get(index).put("10025" + unit,
                                        ((Double) singleMap.get("10025" + unit)).doubleValue() >
                                                peakSpeed.doubleValue() ? singleMap.get("10025" + unit) : peakSpeed);
                            }
                        }
                    }
                }
                // Turns each city's summed busy average into a mean over rows with a positive
                // value, e.g. a sum of 30 over 3 such rows gives 10; with a count of 0 the sum is
                // left as it is.
                for (Map<String, Object> cityData : combinedData) {
                    if (null != cityData && (null != cityData.get("10024") && null != cityData
                            .get("ifBusyAverageOverZeroCount"))) {
                        Double sumOfBusyAve = (Double) cityData.get("10024");
                        int ifBusyAverageOverZeroCount = (int) cityData.get("ifBusyAverageOverZeroCount");
                        if (0 == ifBusyAverageOverZeroCount) {
                            continue;
                        }
                        double busyAverage = sumOfBusyAve / ifBusyAverageOverZeroCount;
                        cityData.put("10024", busyAverage);
                    }
                }
            }
        }
        LOGGER.info("DB value combined successfully.");
        return combinedData;
    }

    /**
     * Groups rows by region and counts, per region, the rows whose 10008, 10009 or 10010 value is
     * at least 1, with the share of such rows in percent.
     */
    private List<Map<String, Object>> getCombinedData(HistoryDataRsp hisDataRsp, OlapTableComReq req) throws
            ServiceException {
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData hisDataRsp = {}",
                RestTransferUtil.tansferRequest(hisDataRsp));
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData req = {}",
                RestTransferUtil.tansferRequest(req));
        List<Map<String, Object>> combinedData;
        List<Result> resultSet = null;
        if (hisDataRsp == null) {
            LOGGER.warn("[NULL], getHisRingDataRsp results null. Please Check req.");
            throw new ServiceException("1000006", 400);
        }
        resultSet = hisDataRsp.getResultSet();
        Map<String, Object> tempMap = null;
        // total列表
        List<String> tempList = new ArrayList<>();
        combinedData = new ArrayList<>();
        String regionName = "";
        // 累计超出CPU使用率阈值告警节点数（10008),区域累计超出内存使用率阈值告警节点数（10009)
        Double exceededCPUAverage = 0.0;
        Double exceededMemoryAverage = 0.0;
        Double exceededTemperatureAverage = 0.0;// 超出温度阈值告警节点数（10010）
        // 用于格式化输出值
        NumberFormat nFormat = NumberFormat.getNumberInstance();
        nFormat.setMaximumFractionDigits(2);
        for (Result hisData : resultSet) {
            List<Row> rowData = hisData.getRows();
            for (Row tmpRow : rowData) {
                tempMap = new HashMap<>();
                Map<String, String> inventory = tmpRow.getInventory();
                Map<String, Double> data = tmpRow.getData();
                regionName = inventory.get("1102");
                exceededCPUAverage = data.get("10008");
                exceededMemoryAverage = data.get("10009");
                exceededTemperatureAverage = data.get("10010");
                double exceededCPUNum = 0;// 超过CPU阈值告警节点数
                double exceededMemoryNum = 0;// 超过内存阈值告警节点数
                double exceededTemperatureNum = 0;// 超过温度阈值告警节点数
                double totalCount = 1.0;
                // Each row adds 0 or 1 per metric; a null value or one below 1 counts as 0.
                if (null != exceededTemperatureAverage && exceededTemperatureAverage >= 1) {
                    exceededTemperatureNum = 1;
                }
                if (null != exceededCPUAverage && exceededCPUAverage >= 1) {
                    exceededCPUNum = 1;
                }

                if (null != exceededMemoryAverage && exceededMemoryAverage >= 1) {
                    exceededMemoryNum = 1;
                }
                if (!tempList.contains(regionName)) {
                    tempList.add(regionName);
                    tempMap.put("1102Area", regionName);
                    // totalCount is stored as a Double here, and the (double) cast in the update
                    // branch relies on that.
                    tempMap.put("totalCount", totalCount);
                    tempMap.put("10008total", exceededCPUNum);
                    tempMap.put("10009total", exceededMemoryNum);
                    tempMap.put("10010total", exceededTemperatureNum);
                    // The proportion is a percentage of rows, e.g. 3 flagged rows out of 8 give
                    // 37.5.
                    tempMap.put("10008proportion", 100 * (exceededCPUNum / totalCount));
                    tempMap.put("10009proportion", 100 * (exceededMemoryNum / totalCount));
                    tempMap.put("10010proportion", 100 * (exceededTemperatureNum / totalCount));
                    Map<String, Object> rowObjext = new HashMap<>();
                    rowObjext.put("1102", regionName);
                    rowObjext.put("resTypeID", "8002");
                    rowObjext.put("filterConditionID", "1102");
                    tempMap.put("rowObjext", rowObjext);
                    if (!tempMap.isEmpty()) {
                        int index = combinedData.size();
                        combinedData.add(index, tempMap);
                    }
                } else {
// 已经存在
                    int index = tempList.indexOf(regionName);
                    Map<String, Object> singleMap = new HashMap<>(combinedData.get(index));
                    totalCount = (double) singleMap.get("totalCount") + 1;
                    combinedData.get(index).put("totalCount", totalCount);
                    Object indexCPUNum;
                    Object indexMemoryNum;
                    Object indexTemperatureNum;
                    indexCPUNum = singleMap.get("10008total");
                    indexMemoryNum = singleMap.get("10009total");
                    indexTemperatureNum = singleMap.get("10010total");
                    if (null != indexCPUNum) {
                        double exceededCPUNumNew = (double) indexCPUNum + exceededCPUNum;
                        combinedData.get(index).put("10008total", exceededCPUNumNew);
                        combinedData.get(index).put("10008proportion", 100 * (exceededCPUNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10008total", exceededCPUNum);
                        combinedData.get(index).put("10008proportion", 100 * (exceededCPUNum / totalCount));
                    }
                    if (null != indexMemoryNum) {
                        double exceededMemoryNumNew = (double) indexMemoryNum +
                                exceededMemoryNum;
                        combinedData.get(index).put("10009total", exceededMemoryNumNew);
                        combinedData.get(index).put("10009proportion", 100 * (exceededMemoryNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10009total", exceededMemoryNum);
                        combinedData.get(index).put("10009proportion", 100 * (exceededMemoryNum / totalCount));
                    }
                    if (null != indexTemperatureNum) {
                        double exceededTemperatureNumNew = (double) indexTemperatureNum + exceededTemperatureNum;
                        combinedData.get(index).put("10010total", exceededTemperatureNumNew);
                        combinedData.get(index).put("10010proportion", 100 * (exceededTemperatureNumNew / totalCount));
                    } else {
                        combinedData.get(index).put("10010total", exceededTemperatureNum);
                        combinedData.get(index).put("10010proportion", 100 * (exceededTemperatureNum / totalCount));
                    }
                }
            }
        }
        LOGGER.warn("[Commoninfo]: HistoryDataService getCombinedData DB value combined successfully = {}",
                RestTransferUtil.tansferRequest(combinedData));
        return combinedData;
    }

    /**
     * Applies inventory conditions first and data conditions second; each pass builds a new list,
     * so combinedData itself is not changed, and a pass stops as soon as no row is left.
     */
    private List<Map<String, Object>> getConditionFiltedData(List<Map<String, Object>> combinedData,
                                                             OlapTableComReq req) throws ServiceException {
        List<Map<String, Object>> reslutListTemp = combinedData;
        // 先按资源条件过滤
        List<Expression> storageInvCondList = req.getStorageInvCondList();
        for (Expression expression : storageInvCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            if (CollectionUtils.isEmpty(reslutListTemp)) {
                break;
            }
            reslutListTemp = operationFilter(reslutListTemp, name, operate, value);
        }
        // A null here means no JavaScript engine was found, and it is returned to the caller.
        if (null == reslutListTemp) {
            return null;
        }

        // 再按数据条件过滤
        List<Expression> storageDataCondList = req.getStorageDataCondList();
        List<Map<String, Object>> conditionDataTemp = reslutListTemp;
        for (Expression expression : storageDataCondList) {
            String name = expression.getName();
            String operate = expression.getOperator();
            String value = expression.getValue();
            if (CollectionUtils.isEmpty(conditionDataTemp)) {
                break;
            }
            conditionDataTemp = operationFilter(conditionDataTemp, name, operate, value);
        }
        return conditionDataTemp;
    }

    private List<Map<String, Object>> operationFilter(List<Map<String, Object>> reslutListTemp, String name,
                                                      String operate, String value) {
        String[] operationremp = {">", ">=", "=", "==", "<=", "<", "!="};
        List<Map<String, Object>> caculatedReslutList = new ArrayList<>();
        String tmpOp = operate;
        for (Map<String, Object> mapdata : reslutListTemp) {
            // Only the listed comparison operators are applied; any other operator adds no row, so
            // the result is an empty list.
            if (Arrays.asList(operationremp).contains(tmpOp)) {
                if (tmpOp.contentEquals("=")) {
                    // "=" is assignment in JavaScript, so it is turned into "==" before the
                    // expression is built.
                    tmpOp = "==";
                }
                // 比较值只允许数字，避免脚本注入
                if (value == null || !value.trim().matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?")) {
                    // A rejected value skips every row, so this filter returns an empty list, not
                    // the unfiltered one.
                    LOGGER.error("[ServiceException]: HistoryDataService operationFilter invalid value");
                    continue;
                }
                ScriptEngineManager engineManager = new ScriptEngineManager();
                ScriptEngine engine = engineManager.getEngineByName("JavaScript");
                // With no JavaScript engine the method returns null, and getConditionFiltedData
                // passes that null on instead of a list.
                if (null == engine) {
                    return null;
                }
                // The script is "<cell value><operator><number>", e.g. a cell of 12.5 with ">="
                // and "10" gives "12.5>=10", which evaluates to true.
                String str = mapdata.get(name).toString().concat(tmpOp).concat(value);
                try {
                    boolean comp = (boolean) engine.eval(str);
                    if (comp) {
                        caculatedReslutList.add(mapdata);
                    }
                } catch (ScriptException e) {
                    LOGGER.error("[ServiceException]: HistoryDataService operationFilter e {}", e.getMessage());
                }
            }
        }
        return caculatedReslutList;
    }

    /**
     * Sorts the list in place with MapComparator only when the order column is one of the
     * calculated filters; otherwise the list keeps its order.
     */
    private List<Map<String, Object>> getOLAPsortedData(List<Map<String, Object>> reslutListFilted,
                                                        OlapTableComReq req) throws ServiceException {
        //OL数据需要排序
        Order olaporder = req.getDispatchOrder();
        if (olaporder == null) {
            return reslutListFilted;
        }
        if (olaporder.getColumn() == null) {
            return reslutListFilted;
        }
        String sortColName = req.getDispatchOrder().getColumn().getName();
        if (req.getCaculateFilters().indexOf(sortColName) > -1) {
            Collections.sort(reslutListFilted, new MapComparator(req));
        }
        return reslutListFilted;
    }

    /**
     * Page numbers start at 1; a page number or display length of 0 returns the whole list.
     */
    private List<Map<String, Object>> getSelectedPageData(OlapTableComReq req,
                                                          List<Map<String, Object>> resultList) throws
            ServiceException {
        int pageNumber = req.getPageNumber();
        int displayLength = req.getDisplayLength();
        if (pageNumber == 0 || displayLength == 0) {
            return resultList;
        }
        List<Map<String, Object>> pagedList = new ArrayList<Map<String, Object>>();
        int start = ((pageNumber - 1) * displayLength); // 起始下标,页码从1开始
        // The end index is clamped to the last element: page 3 with 10 per page over 25 rows gives
        // indexes 20 to 24; over 15 rows the start 20 exceeds the end 14 and the page is empty.
        int end = pageNumber * displayLength - 1 < resultList.size() - 1 ?
                pageNumber * displayLength - 1 : resultList.size() - 1; // 结束下标
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (int i = start; i <= end; i++) {
                pagedList.add(resultList.get(i));
            }
        }
        return pagedList;
    }

    /**
     * Builds the Excel export of the LTE traffic report and returns the file name with ".xls"
     * appended.
     */
    @Override
    public String exportOLAPCommon(OlapTableComReq req) throws ServiceException {
        // The order is detached for the parameter check and put back afterwards, so the check sees
        // the request without it.
        Order exportOrder = req.getOrder();
        req.setOrder(null);
        if (!PARAMCHECKOPER.securityCheckHistoryDataParam(req)) {
            LOGGER.error("[Commonerror]: exportHistoryData req invalid,order:{}", exportOrder);
            throw new ServiceException("1000006", 400);
        }
        req.setOrder(exportOrder);
        OlapTableComRsp rsp = null;
        try {
            rsp = getAcessedLTE(req);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]:  failed", e.getMessage());
        }
        String modelName;
        String locale = SysEnvironment.getLanguage();
        // Any language other than zh_CN gets the English model name.
        if (!"zh_CN".equals(locale)) {
            modelName = "hasClearedLTEDepotTrafficReport";
        } else {
            modelName = "已开通LTE基站流量报表";
        }

        //获取用户自定义导出名称
        String fileName = UserDefineReportNameUtil.getUserDefineReportName(modelName, req.getPeriod(),
                req.getStartTime());
        //文件名非法性检查
        if (!EXPORT_OPER.checkPrivilege(EXPORT_OPER.getFilePath(), fileName)) {
            LOGGER.warn("[Commoninfo]: file Name is invalid!");
            throw new ServiceException("1000006", 400);
        }
        //表头信息
        List<String> headers = req.getHeaders();
        PoiWriter poiWriter = EXPORT_OPER.getPoiWriter(headers, fileName);
        // Without a writer no file is written, yet the name with ".xls" is still returned.
        if (poiWriter == null) {
            LOGGER.warn("[NULL], file path is not exist");
            fileName = fileName + ".xls";
            return fileName;
        }
        if (rsp == null || rsp.getTotal() < 1) {
            LOGGER.warn("[NULL], export failed the query result is null!");
            List<Map<String, Object>> hisDataMap = new ArrayList<Map<String, Object>>();
            EXPORT_OPER.exportExcel(poiWriter, hisDataMap, headers);
            fileName = fileName + ".xls";
            return fileName;
        }
        List<Map<String, Object>> rstRowsMap = new ArrayList<Map<String, Object>>(rsp.getResultList().size());
        for (Map<String, Object> result : rsp.getResultList()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            // Column 0 always holds the start time; header i takes the value of columnIdList[i-1],
            // so columnIdList needs at least one entry fewer than headers.
            rowData.put(headers.get(0), utcToDateString(req.getStartTime()));

            List<String> columnIdList = req.getColumnIdList();
            for (int i = 1; i < headers.size(); i++) {
                rowData.put(headers.get(i), formatNumber(result.get(columnIdList.get(i - 1))));
            }
            rstRowsMap.add(rowData);
        }
        EXPORT_OPER.exportExcel(poiWriter, rstRowsMap, headers);
        LOGGER.warn("[Commoninfo]: export history success, file is: {}", fileName);
        fileName = fileName + ".xls";
        return fileName;
    }
}
