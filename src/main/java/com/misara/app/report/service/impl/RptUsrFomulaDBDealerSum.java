/*
 * Builds an OLAP history-data query from a report's query conditions and an operator-object
 * storer, sends it over REST and turns the response into row objects. Each public query method
 * calls the private formatRequest. It sets period and time range, then the stat formulas, then the
 * filter built from the storer's base values. For some resource types it then replaces that filter
 * with a customization filter, merges in an area filter and an order. It sets group-by last. The
 * storer is shared mutable state: building the filter appends IDs to its where list, and building
 * group-by may add the query's group to its group-by list. The static formatRequest separately
 * rewrites an existing request filter, splitting conditions that have an internal value mapping
 * into an OR pair.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.SortOrders;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.service.impl.olapuserdefrpt.CustomizationRelativeQry;
import com.misara.app.report.service.impl.olapuserdefrpt.DBDataOneRowAfterQry;
import com.misara.app.report.service.impl.olapuserdefrpt.DBOperObjIDStorer;
import com.misara.app.report.service.impl.olapuserdefrpt.FilterValInternal;
import com.misara.app.report.service.impl.olapuserdefrpt.RptUsrBaseVal;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.ColumnType;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.olap.model.MapColumn;
import com.misara.cbb.olap.model.MapDataItem;
import com.misara.cbb.olap.model.MapDataReq;
import com.misara.cbb.olap.model.MapDataResp;
import com.misara.cbb.olap.model.MapFilter;
import com.misara.cbb.olap.model.MapInvCondition;
import com.misara.cbb.olap.model.MapInvFilter;
import com.misara.cbb.olap.model.MapOrder;
import com.misara.cbb.olap.model.MapRange;
import com.misara.cbb.olap.model.MapResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

class RptUsrFomulaDBDealerSum  implements RptUsrFomulaDBDealerInf {
    /**
     * Suffixes appended to a base-value ID to name the left and right halves of a condition, e.g.
     * ID 1007 gives "1007_l_m" and "1007_r_m"; criteria strings refer to conditions by these
     * names.
     */
    public static final String L_M = "_l_m";
    public static final String R_M = "_r_m";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RptUsrFomulaDBDealerSum.class);
    private static final String OLAP_URL = "/rest/misara/svc-history/v1/datas/olap";

    /**
     * Keys of the small parameter map that constructComFilter passes to constructExpandFilter.
     */
    private static final String GROUP_ID = "groupId";
    private static final String GROUP_FIELD_VALUE = "groupfieldVale";
    /**
     * Compared with base-value IDs and resource type IDs when choosing how each filter condition
     * is built.
     */
    private static final int CITYID = 10007;
    private static final int CUSTOMERID = 1011;
    private static final int CITY_RES = 5001;
    private static final int AREAID = 1104;
    private static final int NUM_1006 = 1006;
    private static final int NUM_1007 = 1007;
    private static final int NUM_1010 = 1010;
    private static final int NUM_1011 = 1011;
    private static final int NUM_5012 = 5012;

    /**
     * Rewrites the request's inventory filter in place and returns the same request; a missing
     * filter or inventory filter returns it untouched. Each condition whose value has an internal
     * mapping becomes two conditions joined by "or", and every other condition is kept by its ID;
     * all parts are joined with " and ". Example: conditions A (mapped) then B (plain) give the
     * criteria "(A_l_m or A_r_m) and B" over three conditions.
     */
    public static MapDataReq formatRequest(MapDataReq request) {
        MapFilter filter = request.getFilter();
        if (null == filter) {
            return request;
        }
        MapInvFilter condition = filter.getInvFilter();
        if (null == condition) {
            return request;
        }
        boolean changeReq = false;
        StringBuffer reqCriter = new StringBuffer();
        List<MapInvCondition> expressions = condition.getCondList();
        List<MapInvCondition> resultexp = new ArrayList<MapInvCondition>();
        for (MapInvCondition exp : expressions) {
            if (FilterValInternal.getInternalVal(exp.getValue()) != null) {
                changeReq = true;
                String leftId = exp.getId() + L_M;
                String rightId = exp.getId() + R_M;
                MapInvCondition leftCon = new MapInvCondition();
                // The left half is the incoming condition object itself, so the original condition
                // is renamed to the "_l_m" ID in place and keeps its own value.
                leftCon = exp;
                MapInvCondition rightCon = new MapInvCondition();

                leftCon.setId(leftId);
                leftCon.setName(exp.getName());
                leftCon.setOperator(exp.getOperator());

                rightCon.setValue(quoteValue(exp.getValue()));
                rightCon.setId(rightId);
                rightCon.setName(exp.getName());
                rightCon.setOperator(exp.getOperator());
                // The right half ends up carrying the internal value for the original one, with
                // the same name and operator, so the pair matches either form.
                rightCon.setValue(FilterValInternal.getInternalVal(exp.getValue()));
                StringBuilder criteria = new StringBuilder();
                criteria.append('(').append(leftId).append(" or ").append(rightId).append(')');
                // " and " is added only when earlier conditions exist, so the criteria never start
                // with a joiner.
                if (!resultexp.isEmpty()) {
                    reqCriter.append(" and ");
                }
                resultexp.add(leftCon);
                resultexp.add(rightCon);
                reqCriter.append(criteria);
            } else {
                if (!resultexp.isEmpty()) {
                    reqCriter.append(" and ");
                }
                resultexp.add(exp);
                reqCriter.append(exp.getId());
            }
        }
        // The criteria and list are replaced only when at least one condition was split; otherwise
        // the filter is left exactly as received.
        if (changeReq) {
            condition.setCriteria(reqCriter.toString());
            condition.setCondList(resultexp);
            filter.setInvFilter(condition);
            request.setFilter(filter);
        }
        return request;
    }

    /**
     * Fills a new request step by step, and the order matters. constructCustomRel can replace the
     * filter set by constructComFilter. constructAreaFilter merges into whichever filter is
     * present at that point. constructGroupBy reads the storer's group-by list, which may already
     * hold the query's group from an earlier call.
     */
    private MapDataReq formatRequest(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer) throws ServiceException {
        MapDataReq result = new MapDataReq();

        result.setPeriod(Period.getPeriod(queryParam.getPeriod()).getValue());
        result.setStartTime(queryParam.getDateFrom());
        result.setEndTime(queryParam.getDateTo());
        construtStas(resTypeID, dbOpObjStorer, result);

        constructComFilter(queryParam, resTypeID, dbOpObjStorer, result);

        constructCustomRel(queryParam, resTypeID, result);

        constructAreaFilter(queryParam, resTypeID, dbOpObjStorer, result);

        constructGroupBy(queryParam, resTypeID, dbOpObjStorer, result);

        return result;
    }

    private void constructComFilter(QueryConditionDto queryParam, String resTypeID,
                                    DBOperObjIDStorer dbOpObjStorer, MapDataReq result) {
        // customerGroup holds only when an expand mode applies and the storer has group-by IDs.
        // Then groupId is the first group-by ID and groupfieldVale is the matching ext-param
        // value; otherwise both are empty strings.
        boolean isRegionReportExpand = isRegionReportExpand(queryParam, resTypeID);
        boolean isCustomerPipe = isCustomerPipeExpand(queryParam, resTypeID);
        boolean customerGroup = (isRegionReportExpand || isCustomerPipe) && (dbOpObjStorer.getGroupByIDLst() != null) && dbOpObjStorer.getGroupByIDLst().size() > 0;

        String groupId = getGroupId(dbOpObjStorer, customerGroup);
        String groupfieldVale = getGroupField(queryParam, customerGroup, groupId);
        List<MapInvCondition> condList = new ArrayList<MapInvCondition>();
        MapInvFilter filter = new MapInvFilter();
        StringBuffer criteria = new StringBuffer();
        List<Integer> idAsFilter = new ArrayList<Integer>();
        boolean hasPipeType = false;
        // idAsFilter makes each base-value ID add at most one condition, and base values with an
        // empty operator are skipped.
        for (RptUsrBaseVal tmpBaseVal : dbOpObjStorer.getBaseValLst()) {
            boolean opertorCon = idAsFilter.contains(tmpBaseVal.getId()) || "".equals(tmpBaseVal.getOpertor());
            if (opertorCon) {
                continue;
            }
            // custoPieCon needs a non-empty group value and a non-empty right value, and it
            // excludes the customer-pipe mode. regionReporCon is only reached when custoPieCon is
            // false, and only until an expand filter has set hasPipeType.
            boolean custoPieCon = isRegionReportExpand && !groupfieldVale.isEmpty()
                    && !tmpBaseVal.getValCondition().getRightObjVal().isEmpty()
                    && !isCustomerPipe;
            boolean regionReporCon = isRegionReportExpand && !groupfieldVale.isEmpty()
                    && !hasPipeType && tmpBaseVal.getId() == CITYID;

            if (custoPieCon) {
                // In this case the base value is used as it stands instead of being expanded:
                // resource type CITY_RES, ID AREAID, while grouping by "1007".
                boolean cityCondition = tmpBaseVal.getResTypeId() == CITY_RES && tmpBaseVal.getId() == AREAID && "1007".equals(groupId) ;
                if (cityCondition) {
                    constructFilter(tmpBaseVal, criteria, filter, condList);
                    idAsFilter.add(tmpBaseVal.getId());
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put(GROUP_ID, groupId);
                    params.put(GROUP_FIELD_VALUE, groupfieldVale);
                    constructExpandFilter(tmpBaseVal, criteria, filter, condList, params);
                    idAsFilter.add(tmpBaseVal.getId());
                    // Once an expand filter is added, hasPipeType stops later CITYID base values
                    // from taking the region branch.
                    hasPipeType = true;
                }
            } else if (isCustomerPipe && tmpBaseVal.getId() == CUSTOMERID) {
                constructFilter(getCustomerRptUsr(groupfieldVale, tmpBaseVal, CUSTOMERID), criteria, filter, condList);
                idAsFilter.add(CUSTOMERID);
            } else if (regionReporCon) {
                // Replaces the CITYID base value with a synthesized "city = group value"
                // condition.
                constructFilter(getRegionRptUsr(groupfieldVale, tmpBaseVal, CITYID), criteria, filter, condList);
                idAsFilter.add(tmpBaseVal.getId());
            } else {
                constructFilter(tmpBaseVal, criteria, filter, condList);
                idAsFilter.add(tmpBaseVal.getId());
            }
        }
        // IDs are recorded even when constructFilter added nothing because the operator was
        // unsupported. dealIdFilter then installs the filter only if at least one ID was handled.
        dealObjStorer(dbOpObjStorer, idAsFilter);
        dealIdFilter(result, condList, filter, criteria, idAsFilter);
    }

    /**
     * Returns "" unless customerGroup holds, in which case it looks the value up by groupId in the
     * ext params.
     */
    private String getGroupField(QueryConditionDto queryParam, boolean customerGroup, String groupId) {
        String groupfieldVale = "";
        if (customerGroup) {
            groupfieldVale = getLocationName(queryParam, groupId);
        }
        return groupfieldVale;
    }

    /**
     * Returns "" unless customerGroup holds; the caller has already checked that the group-by list
     * is non-empty before get(0).
     */
    private String getGroupId(DBOperObjIDStorer dbOpObjStorer, boolean customerGroup) {
        String groupId = "";
        if (customerGroup) {
            groupId = dbOpObjStorer.getGroupByIDLst().get(0);
        }
        return groupId;
    }

    /**
     * Appends to the storer's own list without removing duplicates, so the same storer reused for
     * several queries collects repeated IDs.
     */
    private void dealObjStorer(DBOperObjIDStorer dbOpObjStorer, List<Integer> idAsFilter) {
        // 将作为过滤条件的ID记录到where字段列表
        for (Integer idFilterTmp : idAsFilter) {
            dbOpObjStorer.getWhereFildIDLst().add(idFilterTmp.toString());
        }
    }

    /**
     * Replaces any filter on the request with a fresh MapFilter holding the conditions and
     * criteria built in this call.
     */
    private void dealIdFilter(MapDataReq result, List<MapInvCondition> condList, MapInvFilter filter, StringBuffer criteria, List<Integer> idAsFilter) {
        if (!idAsFilter.isEmpty()) {
            MapFilter mapFilter = new MapFilter();
            filter.setCondList(condList);
            filter.setCriteria(criteria.toString());
            mapFilter.setInvFilter(filter);
            result.setFilter(mapFilter);
        }
    }

    /**
     * When the resource type is customization-relative, a non-null filter from the ext params
     * replaces the whole filter built from base values.
     */
    private void constructCustomRel(QueryConditionDto queryParam, String resTypeID, MapDataReq result) {
        if (CustomizationRelativeQry.getInstance().isCustomizationRelative(resTypeID)) {
            MapFilter invFilter = CustomizationRelativeQry.getInstance().getQryFiterByExtParam(queryParam);
            if (null != invFilter) {
                result.setFilter(invFilter);
            }
        }
    }

    /**
     * Adds the query's group to the storer's list only if it is non-empty and not already present.
     * The storer's list is then set as the request's group-by.
     */
    private void constructGroupBy(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer, MapDataReq result) {
        if (StringUtils.isNotEmpty(queryParam.getGroups()) && (!dbOpObjStorer.getGroupByIDLst().contains(queryParam.getGroups()))) {
            dbOpObjStorer.getGroupByIDLst().add(queryParam.getGroups());
        }
        result.setGroupBy(dbOpObjStorer.getGroupByIDLst());
        result.setType(resTypeID);
    }

    @Override
    public List<DBDataOneRowAfterQry> getRst(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer) {
        try {
            //先format查询语句
            MapDataReq request = formatRequest(queryParam, resTypeID, dbOpObjStorer);

            LOGGER.warn("[Commoninfo]: RptUsrFomulaDBDealerSum getRst query request:{}", JsonUtil.toJson(request));

            MapDataResp response = doRestRequest(request);

            return convertRst(response);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: RptUsrFomulaDBDealerSum getRst query request {}", e.getMessage());
        }
        return null;
    }


    @Override
    public List<DBDataOneRowAfterQry> getListRstNoGroupBy(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer) {
        try {
            //先format查询语句
            MapDataReq request = formatRequest(queryParam, resTypeID, dbOpObjStorer);

            LOGGER.warn("[Commoninfo]: getRstNoGroupBy query request:{}", JsonUtil.toJson(request));

            MapDataResp response = doRestRequest(request);

            if (null == response) {
                LOGGER.error("[NULL], getRstNoGroupBy response == null");
                return null;
            }

            return convertRst(response);

        } catch (ServiceException e) {
            LOGGER.warn("[ServiceException]: getRstNoGroupBy query request{}", e.getMessage());
        }
        return new ArrayList<>();
    }

    @Override
    public DBDataOneRowAfterQry getRstNoGroupBy(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer) {
        try {
            //先format查询语句
            MapDataReq request = formatRequest(queryParam, resTypeID, dbOpObjStorer);

            LOGGER.debug("getRstNoGroupBy query request:{}", JsonUtil.toJson(request));

            MapDataResp response = doRestRequest(request);

            if (null == response) {
                LOGGER.warn("[NULL], getRstNoGroupBy response == null");
                return null;
            }

            return convertRstNoGrpby(response);

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getRstNoGroupBy query request {}", e.getMessage());
            LOGGER.error(e.toString());
        }
        return null;
    }

    /**
     * Makes one row per returned item that has data or inventory values, tagged with its result's
     * time; items with both maps empty are dropped. A null response gives an empty list.
     */
    private List<DBDataOneRowAfterQry> convertRst(MapDataResp response) {
        List<DBDataOneRowAfterQry> rstLst = new ArrayList<>();

        if (response == null) {
            return rstLst;
        }
        List<MapResult> resultSet = response.getResultSet();
        for (MapResult tmpRst : resultSet) {
            List<MapDataItem> rows = tmpRst.getRows();
            for (MapDataItem tmpItem : rows) {
                Map<String, Double> rstMapNum = new HashMap<String, Double>();
                Map<String, String> rstMapString = new HashMap<String, String>();
                // The values are copied into new maps, so a row does not share the response's
                // maps.
                if (!tmpItem.getData().isEmpty() || !tmpItem.getInventory().isEmpty()) {
                    rstMapNum.putAll(tmpItem.getData());
                    rstMapString.putAll(tmpItem.getInventory());
                    DBDataOneRowAfterQry oneRowData = new DBDataOneRowAfterQry(tmpRst.getTime(), rstMapNum, rstMapString);
                    rstLst.add(oneRowData);
                }
            }
        }
        return rstLst;
    }

    /**
     * Merges all items of all results into one row. A later item overwrites an earlier one on the
     * same key, and the time is that of the last result. An empty result set gives empty maps and
     * time "".
     */
    private DBDataOneRowAfterQry convertRstNoGrpby(MapDataResp response) {
        if (null == response) {
            return null;
        }
        List<MapResult> resultSet = response.getResultSet();
        Map<String, Double> rstMapNum = new HashMap<String, Double>();
        Map<String, String> rstMapStr = new HashMap<String, String>();
        String strTime = "";
        for (MapResult tmpRst : resultSet) {
            strTime = tmpRst.getTime();
            List<MapDataItem> rows = tmpRst.getRows();
            for (MapDataItem tmpItem : rows) {
                rstMapNum.putAll(tmpItem.getData());
                rstMapStr.putAll(tmpItem.getInventory());
            }
        }
        return new DBDataOneRowAfterQry(strTime, rstMapNum, rstMapStr);
    }

    /**
     * Sends nothing and returns null when the request has no stats. Otherwise it serialises the
     * request, passes it as the "request" parameter of a GET to OLAP_URL and deserialises the
     * body. A ServiceException inside is logged and also yields null.
     */
    private MapDataResp doRestRequest(MapDataReq request) throws ServiceException {
        if ((null == request.getStat())
                || request.getStat().isEmpty()) {
            LOGGER.warn("[NULL], request.getStat() is invalid");
            return null;
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        MapDataResp resp = null;
        try {
            // The replace turns the quoted text 'null', which quoteValue makes from a null value,
            // back into a bare null in the serialised request.
            String parameter = RestTransferUtil.tansferRequest(request).replaceAll("'null'", "null");
            restfulParametes.put("request", parameter);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(OLAP_URL, restfulParametes);
            resp = RestTransferUtil.transferResponse(response.getResponseContent(), MapDataResp.class);
        } catch (ServiceException ex) {
            LOGGER.error("[ServiceException]: exp is {}", ex.getMessage());
        }
        return resp;
    }

    /**
     * Picks the column-name marker by ID length: 4 characters give "_p", 5 give "_i", and any
     * other length gives "".
     */
    private String getPreMakOfObjID(String objID) {
        String rst = "";
        if (objID.length() == 4)//属于power
        {
            rst = "_p";
        } else if (objID.length() == 5)//属于inventory
        {
            rst = "_i";
        } else {
            return rst;
        }
        return rst;
    }

    /**
     * 按类型（Sum/Avg/Max，默认Sum）生成聚合统计公式，过滤掉无效值
     */
    private HashMap<String, String> formatXConditon(String strName, String resTypeID, String sumID, String type) throws ServiceException {
        String preMakObjID = getPreMakOfObjID(sumID);
        HashMap<String, String> result = new HashMap<>();
        result.put("name", strName);
        StringBuilder sbFormula = new StringBuilder();
        String tempString = resTypeID + preMakObjID + sumID;
        if ("Sum".equals(type)) {
            String tmpFomula = "sum( r" + tempString + ") filter(where r" + tempString + " > -1879048191)";
            sbFormula.append(tmpFomula);
        } else if ("Avg".equals(type)) {
            String tmpFomula = "avg( r" + tempString + ") filter(where r" + tempString + " > -1879048191)";
            sbFormula.append(tmpFomula);
        } else if ("Max".equals(type)) {

            String tmpFomula = "max( r" + tempString + ") filter(where r" + tempString + " > -1879048191)";
            sbFormula.append(tmpFomula);
        } else {
            String tmpFomula = "sum( r" + tempString + ") filter(where r" + tempString + " > -1879048191)";
            sbFormula.append(tmpFomula);
        }
        result.put("formula", sbFormula.toString());
        LOGGER.debug("[Commoninfo]: after format : {}", JsonUtil.toJson(result));
        return result;
    }

    /**
     * 生成直接选取字段的公式
     */
    private HashMap<String, String> formatSlctConditon(String strName, String resTypeID, String slctID) throws ServiceException {
        //定义名字：inventory为_i Power为_p
        String preMakObjID = getPreMakOfObjID(slctID);
        HashMap<String, String> result = new HashMap<>();
        result.put("name", strName);
        StringBuilder sbFormula = new StringBuilder();
        String tmpFomula = "R" + resTypeID + preMakObjID + slctID;
        sbFormula.append(tmpFomula);
        result.put("formula", sbFormula.toString());
        LOGGER.warn("[Commoninfo]: after format : {}", JsonUtil.toJson(result));
        return result;
    }

    /**
     * Appends one or two conditions to condList and their names to criteria, choosing the first
     * matching case. "CSLCT" gives a single "like" condition on the right value. Two non-empty
     * sides give a pair joined by the operator itself, e.g. "1007_l_m=1007_r_m" for operator "=".
     * A right value with an internal mapping gives a pair joined by " or ", the left half holding
     * the internal value. Anything else gives one condition.
     */
    private void formatPConditon(RptUsrBaseVal tmpBaseVal, StringBuffer criteria, MapInvFilter invFilter,
                                 List<MapInvCondition> condList) throws ServiceException {
        String strLefObj = tmpBaseVal.getLeftObj();
        String strRightObj = tmpBaseVal.getRightObj();
        if ("CSLCT".equals(tmpBaseVal.getOpertor())) {
            String leftId = tmpBaseVal.getId() + L_M;
            MapInvCondition cityCond = new MapInvCondition();

            cityCond.setId(leftId);
            cityCond.setName(tmpBaseVal.getId() + "");
            cityCond.setOperator("like");
            cityCond.setValue(quoteValue(tmpBaseVal.getRightObj()));
            condList.add(cityCond);
            criteria.append(leftId);
        } else if (!strLefObj.equals("") && !strRightObj.equals("")) {
            MapInvCondition leftMic = new MapInvCondition();
            String leftId = tmpBaseVal.getId() + L_M;
            String rightId = tmpBaseVal.getId() + R_M;
            leftMic.setId(leftId);
            leftMic.setName(Integer.toString(tmpBaseVal.getId()));
            leftMic.setValue(quoteValue(strLefObj));
            leftMic.setOperator(tmpBaseVal.getOpertor());
            condList.add(leftMic);
            MapInvCondition rightMic = new MapInvCondition();
            rightMic.setId(rightId);
            rightMic.setName(Integer.toString(tmpBaseVal.getId()));
            rightMic.setValue(quoteValue(strRightObj));
            rightMic.setOperator(tmpBaseVal.getOpertor());
            condList.add(rightMic);
            criteria.append(leftId).append(tmpBaseVal.getOpertor()).append(rightId);
        } else if (FilterValInternal.getInternalVal(strRightObj) != null) {
            MapInvCondition leftMic = new MapInvCondition();
            String leftId = tmpBaseVal.getId() + L_M;
            String rightId = tmpBaseVal.getId() + R_M;
            leftMic.setId(leftId);
            leftMic.setName(Integer.toString(tmpBaseVal.getId()));
            leftMic.setValue(quoteValue(FilterValInternal.getInternalVal(strRightObj)));
            leftMic.setOperator(tmpBaseVal.getOpertor());
            condList.add(leftMic);
            MapInvCondition rightMic = new MapInvCondition();
            rightMic.setId(rightId);
            rightMic.setName(Integer.toString(tmpBaseVal.getId()));
            rightMic.setValue(quoteValue(strRightObj));
            rightMic.setOperator(tmpBaseVal.getOpertor());
            condList.add(rightMic);
            criteria.append(leftId).append(" or ").append(rightId);
        } else {
            MapInvCondition mic = new MapInvCondition();
            String leftId = tmpBaseVal.getId() + L_M;
            mic.setId(leftId);
            mic.setName(Integer.toString(tmpBaseVal.getId()));
            mic.setValue(quoteValue(strRightObj));
            // "is not" keeps only the literal null bare; any other value is quoted.
            if (tmpBaseVal.getOpertor().equals("is not") && "null".equals(strRightObj)) {
                mic.setValue(strRightObj);
            } else {
                mic.setValue(quoteValue(strRightObj));
            }
            //前端选择了等于运算符 “==”，时，转化为 数据库层认识的符号 “=”
            if ("==".equals(tmpBaseVal.getOpertor())) {
                mic.setOperator("=");
            } else {
                mic.setOperator(tmpBaseVal.getOpertor());
            }
            criteria.append(leftId);
            condList.add(mic);
        }
    }

    /**
     * 生成单引号包围的字符串字面量，内部单引号双写
     */
    private static String quoteValue(Object value) {
        // Example: O'Brien becomes 'O''Brien'; a null value becomes 'null', which doRestRequest
        // turns back into a bare null.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 判断默认条件运算符是否受支持
     */
    private boolean isTheSlectOperSupport(String strOperator) {
        // Matching is exact and case-sensitive, so "similar to" or "LIKE" is rejected and
        // constructFilter adds no condition for it.
        return strOperator.equals("=") || strOperator.equals("!=")
                || strOperator.equals("like") || strOperator.equals("SIMILAR TO")
                || strOperator.equals("CSLCT") || strOperator.equals("is not");
    }

    @Override
    public boolean isRegionReportExpand(QueryConditionDto queryParam, String resTypeID) {
        Map<String, Object> extParam = queryParam.getExtParam();
        if (null == extParam) {
            return false;
        }
        if (resTypeID.contains(CITY_RES + "") || resTypeID.contains(NUM_5012 + "")) {
            for (Map.Entry<String, Object> entryExtMap : extParam.entrySet()) {
                if (entryExtMap.getKey().contains(resTypeID)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean isProvinceReportExpand(QueryConditionDto queryParam, String resTypeID) {
        // Depends only on the resource type; the query parameters are not read.
        return "4103".equals(resTypeID);
    }

    /**
     * 扩展用户模式时,获取位置区域名字
     */
    private String getLocationName(QueryConditionDto queryParam, String locationId) {
        // Returns the value of the first ext-param key, in map iteration order, that contains
        // locationId. The value is cast to String, so a non-string value throws
        // ClassCastException.
        Map<String, Object> extParam = queryParam.getExtParam();
        if (null == extParam) {
            return "";
        }
        for (Map.Entry<String, Object> entryExtMap : extParam.entrySet()) {
            if (entryExtMap.getKey().contains(locationId)) {
                return (String) entryExtMap.getValue();
            }
        }
        return "";
    }


    /**
     * 构建过滤条件
     */
    private void constructFilter(RptUsrBaseVal tmpBaseVal, StringBuffer criteria, MapInvFilter invFilter, List<MapInvCondition> condList) {
        // Adds nothing when the operator is unsupported or when a "1006" condition is already
        // present. Otherwise the new conditions are appended in parentheses, joined with " and ",
        // e.g. "(1007_l_m)" becomes "(1007_l_m) and (1011_l_m)".
        if (!isTheSlectOperSupport(tmpBaseVal.getOpertor())) {
            return;
        }
        if (criteria.toString().contains("1006" + L_M)) {
            return;
        }
        if (criteria.length() != 0) {
            criteria.append(" and ");
        }
        criteria.append('(');
        try {
            formatPConditon(tmpBaseVal, criteria, invFilter, condList);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: constructFilter error {}", e.getMessage());
        }
        criteria.append(')');
    }

    /**
     * 查询条件中是否存在指定的groupId,如果存在,返回true,否则返回false。
     *
     * @param condList 查询条件
     * @param groupId  groupId
     * @return true，false
     */
    private boolean isExistGroup(List<MapInvCondition> condList, String groupId) {
        // Matches by substring, so groupId "1007" finds the condition named "1007_l_m".
        for (MapInvCondition it : condList) {
            if (it.getId().contains(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses conditions by groupId and by the base value's ID. Matching branches add the base
     * value's own filter and fill tmpBaseValTmp with a synthesized "dimension = group value"
     * condition. At the end that synthesized condition is added only if no existing condition name
     * contains groupId yet. With several matching branches, the last addTmpBaseValTmp call decides
     * the dimension.
     */
    private void constructExpandFilter(RptUsrBaseVal tmpBaseVal, StringBuffer criteria, MapInvFilter invFilter,
                                       List<MapInvCondition> condList, Map<String, String> params) {
        RptUsrBaseVal tmpBaseValTmp = new RptUsrBaseVal();
        // For NUM_5012 grouped by "1006", the base value is kept and the expansion condition is
        // named "city".
        if (tmpBaseVal.getResTypeId() == NUM_5012 && "1006".equals(params.get(GROUP_ID))) {
            constructFilter(tmpBaseVal, criteria, invFilter, condList);
            addTmpBaseValTmp(tmpBaseValTmp, NUM_1006, "city", tmpBaseVal, params.get(GROUP_FIELD_VALUE));
        }

        if ("1010".equals(params.get(GROUP_ID))) {
            // 分站扩展,过滤条件是地区
            if ("1007".equals(String.valueOf(tmpBaseVal.getId()))) {
                addTmpBaseValTmp(tmpBaseValTmp, NUM_1010, "locationName", tmpBaseVal, params.get(GROUP_FIELD_VALUE));
                // 如果已经设置过地区的过滤条件,则不再重设这个过滤条件。
                if (!criteria.toString().contains("1007" + L_M)) {
                    constructFilter(tmpBaseVal, criteria, invFilter, condList);
                }
            } else {
                constructFilter(tmpBaseVal, criteria, invFilter, condList);
            }
        }

        // Grouping by "1007" handles only base value 1011, keeping it and expanding by "city".
        if ("1007".equals(params.get(GROUP_ID)) && "1011".equals(String.valueOf(tmpBaseVal.getId()))) {
            constructFilter(tmpBaseVal, criteria, invFilter, condList);
            addTmpBaseValTmp(tmpBaseValTmp, NUM_1007, "city", tmpBaseVal, params.get(GROUP_FIELD_VALUE));
        }
        // Grouping by "1011" handles base values 1007 and 1010, keeping them and expanding by
        // "pipeType".
        boolean temp = "1011".equals(params.get(GROUP_ID)) && ("1007".equals(String.valueOf(tmpBaseVal.getId())) || "1010".equals(String.valueOf(tmpBaseVal.getId())));

        if (temp) {
            constructFilter(tmpBaseVal, criteria, invFilter, condList);
            addTmpBaseValTmp(tmpBaseValTmp, NUM_1011, "pipeType", tmpBaseVal, params.get(GROUP_FIELD_VALUE));
        }

        // 查询条件中尚无该groupId时,追加展开维度的过滤条件
        if (!isExistGroup(condList, params.get(GROUP_ID))) {
            constructFilter(tmpBaseValTmp, criteria, invFilter, condList);
        }
    }

    /**
     * 按省，市，区逐级展开时设置源条件对象
     */
    private void addTmpBaseValTmp(RptUsrBaseVal tmpBaseValTmp, int resId, String resName, RptUsrBaseVal tmpBaseVal, String groupfieldVale) {
        String label = "LocationPipe." + resName;
        tmpBaseValTmp.setId(resId);
        tmpBaseValTmp.setName(resName);
        tmpBaseValTmp.setStrLable(label);
        tmpBaseValTmp.getValCondition().setOprator("=");
        tmpBaseValTmp.getValCondition().setLeftObjVal(tmpBaseVal.getValCondition().getLeftObjVal());
        tmpBaseValTmp.getValCondition().setRightObjVal(groupfieldVale);
    }


    /**
     * Customer-pipe mode holds only for resource type "5003" with an ext-param map present.
     */
    boolean isCustomerPipeExpand(QueryConditionDto queryParam, String resTypeID) {
        return "5003".equals(resTypeID) && queryParam.getExtParam() != null;
    }

    /**
     * 租户按照逐级展开时，设置源条件对象
     */
    private RptUsrBaseVal getCustomerRptUsr(String groupfieldVale, RptUsrBaseVal tmpBaseVal, int customerId) {
        RptUsrBaseVal tmpBaseValTmp = new RptUsrBaseVal();
        tmpBaseValTmp.setId(customerId);
        tmpBaseValTmp.setName("Customer");
        tmpBaseValTmp.setStrLable("CustomerPipe.Customer");
        tmpBaseValTmp.getValCondition().setOprator("=");
        tmpBaseValTmp.getValCondition().setLeftObjVal(tmpBaseVal.getValCondition().getLeftObjVal());
        tmpBaseValTmp.getValCondition().setRightObjVal(groupfieldVale);
        return tmpBaseValTmp;
    }

    /**
     * 省分按照逐级展开时,设置源条件对象
     */
    private RptUsrBaseVal getRegionRptUsr(String groupfieldVale, RptUsrBaseVal tmpBaseVal, int cityId) {
        RptUsrBaseVal tmpBaseValTmp = new RptUsrBaseVal();
        tmpBaseValTmp.setId(cityId);
        tmpBaseValTmp.setName("city");
        tmpBaseValTmp.setStrLable("LocationPipe.city");
        tmpBaseValTmp.getValCondition().setOprator("=");
        tmpBaseValTmp.getValCondition().setLeftObjVal(tmpBaseVal.getValCondition().getLeftObjVal());
        tmpBaseValTmp.getValCondition().setRightObjVal(groupfieldVale);
        return tmpBaseValTmp;
    }


    /**
     * Runs only when resTypeID equals CITY_RES exactly, so it also decides whether the request
     * gets an order.
     */
    private void constructAreaFilter(QueryConditionDto queryParam, String resTypeID, DBOperObjIDStorer dbOpObjStorer, MapDataReq result) {
        if ((CITY_RES + "").equals(resTypeID)) {
            MapFilter invFilter = CustomizationRelativeQry.getInstance().getPtnQryFiterByExtParam(queryParam, dbOpObjStorer.getGroupByIDLst());

            if (invFilter != null && !invFilter.getInvFilter().getCondList().isEmpty()) {
                //合并过滤条件
                MapInvFilter extInvFilter = invFilter.getInvFilter();
                // When a filter with criteria already exists, the criteria are combined as
                // "(previous) and extra" and the extra conditions are appended to the existing
                // list. Example: "A and B" plus "C" becomes "(A and B) and C". Otherwise the area
                // filter replaces whatever filter is present.
                if (result.getFilter() != null && result.getFilter().getInvFilter() != null
                        && StringUtils.isNotEmpty(result.getFilter().getInvFilter().getCriteria())) {
                    MapInvFilter preInvFilter = result.getFilter().getInvFilter();
                    preInvFilter.setCriteria("(" + preInvFilter.getCriteria() + ")" + " and " + extInvFilter.getCriteria());
                    preInvFilter.getCondList().addAll(extInvFilter.getCondList());
                } else {
                    result.setFilter(invFilter);
                }
            }

            //只按一个字段排序
            MapOrder order = dealOrder(queryParam.getOrders());
            LOGGER.warn("begin to deal order");

            if (null != order) {
                result.setOrder(order);
            }
        }
    }

    /**
     * Stats are added in the order sum, avg, max, then plain select, each named by its own ID; a
     * null list is skipped. The stat list is always set, and when it is empty doRestRequest sends
     * no request.
     */
    private void construtStas(String resTypeID, DBOperObjIDStorer dbOpObjStorer, MapDataReq result) throws ServiceException {
        List<HashMap<String, String>> stats = new ArrayList<>();
        if (dbOpObjStorer.getSumIDLst() != null) {
            for (String tmpSumID : dbOpObjStorer.getSumIDLst()) {
                String strName = tmpSumID;
                stats.add(formatXConditon(strName, resTypeID, tmpSumID, "Sum"));
            }
        }
        if (dbOpObjStorer.getAvgIDLst() != null) {
            for (String tmpAvgID : dbOpObjStorer.getAvgIDLst()) {
                String strName = tmpAvgID;
                stats.add(formatXConditon(strName, resTypeID, tmpAvgID, "Avg"));
            }
        }

        if (dbOpObjStorer.getMaxIDLst() != null) {
            for (String tmpMaxID : dbOpObjStorer.getMaxIDLst()) {
                String strName = tmpMaxID;
                stats.add(formatXConditon(strName, resTypeID, tmpMaxID, "Max"));
            }
        }

        if (dbOpObjStorer.getSlctIDLst() != null) {
            for (String tmpSlctID : dbOpObjStorer.getSlctIDLst()) {
                String strName = tmpSlctID;
                stats.add(formatSlctConditon(strName, resTypeID, tmpSlctID));
            }
        }
        result.setStat(stats);
    }


    /**
     * Returns an order on the first non-null sort entry that has an inventory PID, typed as an
     * INVENTORY column. Entries without a PID are skipped, and null is returned when none
     * qualifies.
     */
    private MapOrder dealOrder(List<SortOrders> sortOrders) {
        if (CollectionUtils.isEmpty(sortOrders)) {
            LOGGER.warn("sortOrders is empty .");
            return null;
        }
        for (SortOrders sortOrder : sortOrders) {
            if (sortOrder != null) {
                MapOrder order = new MapOrder();
                order.setType(getOrderyType(sortOrder));
                MapColumn column = new MapColumn();
                boolean isIndicator = Util.isNullOrEmpty(sortOrder.getPID());
                //没有Inventory字段的排序项跳过
                if (isIndicator) {
                    continue;
                }
                column.setName(sortOrder.getPID());
                column.setType(ColumnType.INVENTORY.toString());
                order.setColumn(column);
                return order;
            }
        }
        LOGGER.warn("is not need to sort by inventory");
        return null;
    }

    /**
     * Uses only the first sort entry, ordering by its IID as a "data" column; null or empty input
     * gives null.
     */
    public MapOrder getMapOrder(List<SortOrders> sortOrders) {
        if (null != sortOrders && !sortOrders.isEmpty()) {
            //当前只能按第一个指标排序
            SortOrders sortOrder = sortOrders.get(0);
            MapOrder mapOrder = new MapOrder();
            mapOrder.setType(getOrderyType(sortOrder));
            MapColumn column = new MapColumn();
            column.setName(sortOrder.getIID());
            column.setType("data");
            mapOrder.setColumn(column);
            return mapOrder;
        } else {
            return null;
        }
    }

    /**
     * -1 means no limit and gives null; otherwise the range runs from 1 to topN, e.g. topN 10
     * gives rows 1 to 10.
     */
    public MapRange getRange(int topN) {
        if (-1 == topN) {
            return null;
        }
        MapRange recordRange = new MapRange();
        recordRange.setEnd(topN);
        recordRange.setStart(1);
        return recordRange;
    }

    /**
     * Only "A", in any case, gives ascending; any other key, including null, gives descending.
     */
    public String getOrderyType(SortOrders reportOrder) {
        if ("A".equalsIgnoreCase(reportOrder.getOrderkey())) {
            return OrderType.ASCEND.toString();
        } else {
            return OrderType.DESCEND.toString();
        }
    }
}
