/*
 * Stores resource groups and their member objects in the configured database through MyBatis
 * mappers, and answers two kinds of remote queries about them. Create, update, read and delete go
 * through ResGroupMapper and GroupObjectMapper. A delete also removes the group ID from export
 * tasks. Saves and deletes first pass regex and whitelist checks, and updates and deletes of
 * "iweb" groups also need the owner or the admin. getTreeObjectList validates a tree request,
 * builds a filter condition and posts twice to an inventory service, once for a total and once for
 * a page of rows. getAggregateDate resolves a group's member IDs, queries an OLAP service in
 * batches of at most 500 IDs, merges batch statistics per time point and converts each row.
 */
package com.misara.app.report.groupanalysis.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.mybatis.session.MapperManager;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dto.UserResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.CalIndicator;
import com.huawei.clouddragon.utrafficreportservice.model.GroupObject;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.Order;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.SearchRule;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.reportservice.util.ResGroupUtil;
import com.misara.app.report.groupanalysis.db.GroupObjectMapper;
import com.misara.app.report.groupanalysis.db.ResGroupMapper;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.groupanalysis.tools.CharDecodeUtil;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.db.AutoExportTaskMapper;
import com.misara.app.report.util.Const;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.NameUtil;
import com.misara.cbb.dataquery.history.group.GroupResponse;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.dataquery.history.req.RequestWithOlap;
import com.misara.cbb.dataquery.history.req.StatFormula;
import com.misara.cbb.dataquery.history.resp.Response;
import com.misara.cbb.dataquery.history.resp.Result;
import com.misara.cbb.dataquery.history.resp.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

/**
 * 资源分组管理
 */

public class ResGroupSrvService implements IResGroupSrvService {
    /**
     * Upper bound on the objects one group may hold; checkGroupParams rejects an object list that
     * is empty or longer than 2000 entries.
     */
    private final static int MAX_SIZE = 2000;
    /**
     * Pattern for IDs and general fields: any characters except backslash, *, ?, double or single
     * quote, angle brackets, parentheses, |, $, %, &, carriage return and line feed. Because of
     * the trailing *, an empty string matches.
     */
    private static final String ILLEGAL_STRING = "^[^\\\\*\\?\"'><)(|\\$\\%\\&\r\n]*$";
    /**
     * Pattern for search keys and NE IDs: forbids backslash, *, ?, quotes, angle brackets, |, line
     * breaks and any whitespace, but allows parentheses, $, % and &.
     */
    private static final String SEARCH_KEY_STRING = "^[^\\\\*\\?\"'><|\r\n\\s]*$";
    /**
     * Pattern for search values: spaces and single quotes are allowed, but a colon is rejected
     * along with backslash, *, ?, double quote, angle brackets and |.
     */
    private static final String SEARCH_VALUE_STRING = "^[^\\\\*\\?\"><|:]*$";
    /**
     * Pattern for group names and remarks: no whitespace at all, so a name such as "core group"
     * fails, and no backslash, *, ?, angle brackets or |.
     */
    private static final String GROUPNAME_STRING = "^[^\\\\*\\?>|<\r\n\\s]*$";
    /**
     * OLAP endpoint that getQueryDataResp calls with an HTTP GET.
     */
    private static final String COMMON_QUERY_DATA_URL = "/rest/misara/svc-history/v1/datas/olap";
    /**
     * Header pair set on the inventory requests in getTreeObjectList, whose search rules travel as
     * a JSON body.
     */
    private static final String MEDIA_TYPE_JSON = "application/json;charset=UTF-8";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    // 统计时只计入大于该异常值的数据
    private static final int ERROR_CODE = -1870000000;
    /**
     * Passed to RestfulOptions.setRestTimeout for each OLAP query.
     */
    private static final int TENANT_OUT = 180000;
    /**
     * Maximum character length of one search value in checkSearchInfo.
     */
    private static final int MAX_LENGTH = 50;
    /**
     * Object IDs per OLAP request; more IDs than this switch getResponse to batched mode, e.g.
     * 1200 IDs become slices of 500, 500 and 200.
     */
    private static final int PACKAGE_NUM = 500;
    // 分批统计时为avg指标附加的有效值个数, 合并后去掉
    private static final String BATCH_COUNT_SUFFIX = "_batchcount";
    /**
     * Quota checked in insertResGroup: an insert fails once 200 groups already exist in the scope
     * being counted.
     */
    private static final int MAX_RES_GROUP_NUM = 200;
    //对象管理
    private static final int FEATURE_OBJECT_MANAGE = 2250;
    /**
     * Domain name passed with FEATURE_OBJECT_MANAGE to ResGroupUtil when counting groups for an
     * insert without a data source.
     */
    private static final String MOBILECARRIER = "mobilecarrier";
    private static final Logger LOGGER = OssLogFactory.getLogger(ResGroupSrvService.class);
    /**
     * User ID exempt from the per-owner checks on "iweb" groups; it also sees all such groups in
     * queries.
     */
    private static final String ADMIN_ID = "1";
    /**
     * Data source key passed to every getMapper call; stays null until setCfgDataSource is called.
     */
    private String cfgDataSource;
    /**
     * Mapper factory injected through setMapper; most public methods throw ServiceException while
     * it is still null.
     */
    private MapperManager mapper;


    /**
     * setter方法，设置成员变量mapper
     *
     * @param mapper MapperManager对象
     */
    public void setMapper(MapperManager mapper) {
        // Logs only the implementation class; a null argument fails here with a
        // NullPointerException before anything is assigned.
        LOGGER.info("set MapperManager : {}", mapper.getClass());
        this.mapper = mapper;
    }

    /**
     * 删除资源分组及其对象，并从自动导出任务中移除该分组
     */
    @Override
    public void deleteResGroup(String groupID, String userId) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null, return.");
        }

        // The ID must be non-empty and pass ILLEGAL_STRING before any lookup; the else branch
        // throws the same message used for an unknown group.
        if (checkNoNullString(groupID)) {
            ResGroupMapper resGroupMapper = mapper
                    .getMapper(ResGroupMapper.class, cfgDataSource);
            UserResGroup userResGroup = resGroupMapper.getResGroupByID(groupID);
            if (userResGroup == null) {
                LOGGER.error("delete failed:the groupID param is illegal");
                throw new ServiceException("delete failed:the groupID param is illegal");
            }
            // Ownership applies only to groups whose data source is exactly "iweb". A caller who
            // is neither the stored owner nor the admin is rejected, while a null userId skips the
            // check.
            if ("iweb".equals(userResGroup.getDataSource())) {
                if (userId != null && !userId.equals(userResGroup.getUserId()) && !ADMIN_ID.equals(userId)) {
                    throw new ServiceException("iweb need to authenticate user");
                }
            }
            // 删除资源组子表中的指定记录
            GroupObjectMapper groupObjectMapper = mapper
                    .getMapper(GroupObjectMapper.class, cfgDataSource);
            // Member rows are deleted first, then the group row, both by the same groupID.
            groupObjectMapper.deleteGroupObjectByGroupID(groupID);
            resGroupMapper.deleteResGroupByID(groupID);

            AutoExportTaskMapper exportTaskMapper = mapper.getMapper(AutoExportTaskMapper.class, cfgDataSource);
            // Loads the export task list returned for ID 0 and scans each task for references to
            // the deleted group.
            List<ExportReportInfo> exportReportInfos = exportTaskMapper.selectExportReportInfoById(0L);
            Iterator<ExportReportInfo> exportInfoList = exportReportInfos.iterator();
            while (exportInfoList.hasNext()) {
                ExportReportInfo next = exportInfoList.next();
                List<String> groupIds = next.getGroupIds();
                // Only tasks whose group ID list contains this ID are touched. Every matching
                // entry is removed through the iterator, so duplicates go too, and the task is
                // then written back with its groups value.
                if (CollectionUtils.isNotEmpty(groupIds) && groupIds.contains(groupID)) {
                    Iterator<String> iterator = groupIds.iterator();
                    while (iterator.hasNext()) {
                        String tmpKey = iterator.next();
                        if (groupID.equals(tmpKey)) {
                            iterator.remove();
                        }
                    }
                    exportTaskMapper.updateExportTaskByTaskId(next.getTaskId(), next.getGroups());
                }
            }
        } else {
            LOGGER.error("delete failed:the groupID param is illegal");
            throw new ServiceException("delete failed:the groupID param is illegal");
        }
    }

    /**
     * 查询多条资源分组记录
     */
    @Override
    public List<ResGroup> getAllResGroup(List<String> resourceIDs, Integer page, Integer size) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null,getAllResGroup return.");
        }
        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        // page and size go straight to the mapper; insertResGroup passes null for both when it
        // needs every group.
        return resGroupMapper.getAllResGroup(resourceIDs, page, size);

    }


    /**
     * Lists groups matching the dataSource, modelName and resTypeId entries of groupParams, paged
     * by page and size; dataSource and modelName must first pass checkSource.
     */
    @Override
    public List<UserResGroup> getGroupBySource(Map<String, String> groupParams,
                                               Integer page, Integer size) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null,getAllResGroup return.");
        }

        if (!checkSource(groupParams.get("dataSource"), groupParams.get("modelName"))) {
            LOGGER.error("getGroupBySource param is illegal");
            throw new ServiceException("getGroupBySource param is illegal");
        }


        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        String modelName = groupParams.get("modelName");
        String dataSource = groupParams.get("dataSource");
        String resTypeId = groupParams.get("resTypeId");
        String userId = groupParams.get("userId");
        // A non-admin user asking for "iweb" groups gets only their own: the userId is passed to
        // the query and the result also goes through ResGroupUtil.filterResGroupByUserID. Example:
        // userId "7" with dataSource "iweb" gives byUser true; userId "1" gives false, so null is
        // passed as user.
        boolean byUser = !ADMIN_ID.equals(userId) && "iweb".equals(dataSource);
        List<UserResGroup> userResGroups = resGroupMapper.getGroupBySource(dataSource, modelName, resTypeId,
                byUser ? userId : null, page, size);
        if (byUser) {
            userResGroups = ResGroupUtil.filterResGroupByUserID(userResGroups, userId);
        }
        return userResGroups;
    }

    /**
     * 根据资源分组ID查询分组
     */
    @Override
    public ResGroup getResGroup(String groupID) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null, getResGroup return.");
        }

        // Returns the group with its member objects attached from GroupObjectMapper; an invalid ID
        // and an unknown ID both throw the same message.
        if (checkNoNullString(groupID)) {
            ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
            ResGroup group = resGroupMapper.getResGroupByID(groupID);
            if (group != null) {
                GroupObjectMapper groupObjectMapper = mapper.getMapper(GroupObjectMapper.class, cfgDataSource);

                List<GroupObject> groupObjectList = groupObjectMapper.getGroupObjectByGroupID(groupID);
                group.setObjectList(groupObjectList);
                return group;
            } else {
                throw new ServiceException("the groupID param is illegal");
            }
        } else {
            throw new ServiceException("the groupID param is illegal");
        }
    }

    /**
     * 根据分组名称和资源ID查询资源分组
     */
    @Override
    public ResGroup getResGroupByName(String groupName, String resID) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null, getResGroupByName return.");
        }

        // The name must be non-empty and match GROUPNAME_STRING, and resID must pass
        // checkNoNullString. A valid pair with no match returns null rather than throwing, and
        // with several matches the first is returned.
        if (checkGroupName(groupName) && checkNoNullString(resID)) {
            ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
            Map<String, Object> map = new HashMap<>();
            map.put("groupName", groupName);
            map.put("resID", resID);
            List<ResGroup> group = resGroupMapper.getResGroup(map);
            if (group != null && !group.isEmpty()) {
                return group.get(0);
            } else {
                return null;
            }
        } else {
            throw new ServiceException("the groupID param is illegal");
        }
    }

    /**
     * 1、分组ID为空时插入一条新的分组 2、否则更新指定的分组
     */
    @Override
    public void saveOrUpdateResGroup(ResGroup group, String userId) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null, return.");
        }

        // checkResGroup also enforces name uniqueness within a resID, so inserting under an
        // existing name fails here before any write.
        if (checkResGroup(group)) {
            // A non-empty groupID means update. The same owner-or-admin rule as in deleteResGroup
            // applies to stored "iweb" groups, and a missing stored row is left to updataGroupInfo
            // to reject.
            if (StringUtils.isNotEmpty(group.getGroupID())) {
                UserResGroup oldGroup = mapper.getMapper(ResGroupMapper.class, cfgDataSource)
                        .getResGroupByID(group.getGroupID());
                if (oldGroup != null && "iweb".equals(oldGroup.getDataSource()) && userId != null
                        && !userId.equals(oldGroup.getUserId()) && !ADMIN_ID.equals(userId)) {
                    throw new ServiceException("iweb need to authenticate user");
                }
                updataGroupInfo(group);
            } else {
                // A null or empty groupID means insert; insertResGroup assigns a fresh UUID.
                insertResGroup(group, userId);
            }
        } else {
            LOGGER.error("the group param is illegal");
            throw new ServiceException("the group param is illegal");
        }
    }

    /**
     * 插入资源分组
     *
     * @param group 资源分组
     * @throws ServiceException 分组数量超限时抛出
     */
    private void insertResGroup(ResGroup group, String userId) throws ServiceException {
        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        // 子项组限制数量
        // 校验数据源
        List<UserResGroup> resGroups = null;
        // The quota scope depends on the data source. With none, the count covers all groups under
        // the resource IDs ResGroupUtil resolves for this domain and feature. Otherwise it covers
        // groups with the same dataSource, modelName and resID. In both cases a count of 200 or
        // more throws with code "100001".
        if (null == group.getDataSource() || group.getDataSource().isEmpty()) {
            List<String> resourceIDs = ResGroupUtil.getSelectDomainResID(MOBILECARRIER, FEATURE_OBJECT_MANAGE);
            List<ResGroup> resGroups1 = resGroupMapper.getAllResGroup(resourceIDs, null, null);
            if (resGroups1.size() >= MAX_RES_GROUP_NUM) {
                throw new ServiceException("exceeded.length.200", "100001");
            }
        } else {
            resGroups = resGroupMapper.getGroupBySource(group.getDataSource(), group.getModelName(), group.getResID(), null, null, null);
            if (resGroups.size() >= MAX_RES_GROUP_NUM) {
                throw new ServiceException("exceeded.length.200", "100001");
            }

        }

        // The group ID is generated here, after checkResGroup has already run on the empty ID.
        // Each member gets its own UUID and this group ID.
        group.setGroupID(UUID.randomUUID().toString());
        int objectNum = 0;
        GroupObjectMapper groupObjectMapper = mapper.getMapper(GroupObjectMapper.class, cfgDataSource);
        List<GroupObject> objectList = group.getObjectList();
        if (CollectionUtils.isNotEmpty(objectList)) {
            List<GroupObject> groupObjectList = new ArrayList<>();
            for (GroupObject object : objectList) {
                object.setObjectID(UUID.randomUUID().toString());
                object.setGroupID(group.getGroupID());
                // Members without a refObjectItem default to "res_ins_id".
                if (StringUtils.isEmpty(object.getRefObjectItem())) {
                    object.setRefObjectItem("res_ins_id");
                }
                groupObjectList.add(object);
            }
            // Member rows are inserted in one call before the group row, and objectNum records how
            // many were given; with no members it stays 0.
            groupObjectMapper.insertGroupObject(groupObjectList);
            objectNum = objectList.size();
        }
        group.setObjectNum(objectNum);
        // The default data source is applied after the quota check, so the quota branch above
        // still sees the empty value.
        if (null == group.getDataSource() || group.getDataSource().isEmpty()) {
            group.setDataSource("Misara");
        }
        // The stored row carries the caller's userId as owner, which later "iweb" ownership checks
        // compare against.
        UserResGroup userResGroup = convert2UserResGroup(group, userId);
        resGroupMapper.insertResGroup(userResGroup);
    }

    /**
     * Copies a ResGroup into a UserResGroup by round-tripping through JSON. JsonUtil serialises
     * the group, fastjson parses it, a userId property is added, and fastjson maps the result onto
     * UserResGroup, so only properties whose names match on both sides survive.
     */
    private UserResGroup convert2UserResGroup(ResGroup group, String userID) {
        // 将resGroup对象的json转换成UserResGroup对象
        JSONObject resGroupJson = JSONObject.parseObject(JsonUtil.toJson(group));
        resGroupJson.put("userId", userID);
        // 将JsonObject转换成UserResGroup对象
        return JSONObject.parseObject(resGroupJson.toJSONString(), UserResGroup.class);
    }

    /**
     * 查询资源分组总数
     *
     * @return 资源分组总数
     * @throws ServiceException mapper为空时抛出
     */

    @Override
    public int getAllResGroupTotal(List<String> resourceIDs) throws ServiceException {

        if (null == mapper) {
            throw new ServiceException(
                    "MapperManager is null,getAllResGroupTotal return.");
        }
        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        // Counts all groups under the given resource IDs, without paging.
        return resGroupMapper.getAllResGroupTotal(resourceIDs);

    }

    /**
     * Counts groups for the same filter as getGroupBySource. Here "iweb" is matched ignoring case,
     * and for a non-admin user the count comes from getIwebGroupBySourceTotal with that userId.
     */
    @Override
    public int getGroupBySourceTotal(String dataSource, String modelName, String resTypeId, String userId)
            throws ServiceException {
        if (null == mapper) {
            throw new ServiceException(
                    "MapperManager is null,getAllResGroupTotal return.");
        }

        if (!checkSource(dataSource, modelName)) {
            LOGGER.error("getGroupBySource param is illegal");
            throw new ServiceException("getGroupBySourceTotal param is illegal");
        }

        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        if ("iweb".equalsIgnoreCase(dataSource) && !ADMIN_ID.equals(userId)) {
            return resGroupMapper
                    .getIwebGroupBySourceTotal(dataSource, modelName, resTypeId, userId);
        } else {
            return resGroupMapper.getGroupBySourceTotal(dataSource, modelName, resTypeId);
        }

    }

    /**
     * 更新指定的记录
     */
    private void updataGroupInfo(ResGroup group) throws ServiceException {
        // Works on the stored row, not the request. Only groupName, remark and content are copied
        // over, so resID, dataSource and the other stored fields keep their saved values.
        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        ResGroup resGroup = resGroupMapper.getResGroupByID(group.getGroupID());
        if (null == resGroup) {
            throw new ServiceException("the group param is illegal");
        } else {
            resGroup.setGroupName(group.getGroupName());
            resGroup.setRemark(group.getRemark());
            resGroup.setContent(group.getContent());
            int objectNum = 0;
            GroupObjectMapper groupObjectMapper = mapper.getMapper(GroupObjectMapper.class, cfgDataSource);
            // Members are replaced wholesale: all existing rows for the group are deleted and the
            // request's list is re-inserted with new object UUIDs, so object IDs change on every
            // update. objectNum is then recomputed from the new list.
            groupObjectMapper.deleteGroupObjectByGroupID(group.getGroupID());
            List<GroupObject> objectList = group.getObjectList();
            if (CollectionUtils.isNotEmpty(objectList)) {
                List<GroupObject> groupObjectList = new ArrayList<>();
                for (GroupObject object : objectList) {
                    object.setObjectID(UUID.randomUUID().toString());
                    object.setGroupID(group.getGroupID());
                    if (StringUtils.isEmpty(object.getRefObjectItem())) {
                        object.setRefObjectItem("res_ins_id");
                    }
                    groupObjectList.add(object);
                }
                groupObjectMapper.insertGroupObject(groupObjectList);
                objectNum = objectList.size();
            }
            resGroup.setObjectNum(objectNum);
            resGroupMapper.updateResGroup(resGroup);
        }
    }

    /**
     * 从库存分析服务分页查询对象树
     *
     * @param request 查询请求
     * @return 查询结果
     * @throws ServiceException 参数非法或调用失败时抛出
     */
    @Override
    public GroupResponse getTreeObjectList(TreeObjectGroupRequest request) throws ServiceException {
        if (null == mapper) {
            throw new ServiceException("MapperManager is null, return.");
        }
        // Search values are decoded with CharDecodeUtil before validation, so
        // checkTreeObjectGroupRequest and the log both see the decoded text.
        List<SearchRule> searchRuleList = request.getSearchInfo();
        for (SearchRule searchRule : searchRuleList) {
            if (StringUtils.isNotEmpty(searchRule.getSearchValue())) {
                searchRule.setSearchValue(CharDecodeUtil.charDecode(searchRule.getSearchValue()));
            }
        }
        LOGGER.warn("request is {}", JsonUtil.toJson(request));
        // Besides the field checks, a non-empty resourceId is required here, since checkString
        // alone accepts null.
        if (!checkTreeObjectGroupRequest(request) || !StringUtils.isNotEmpty(request.getResourceId())) {
            throw new ServiceException("failed:the request param is illegal");
        }

        String resourceID = request.getResourceId();
        String conditions = null;
        String condition = "";
        // The NE condition is built only when an NE list is given; setDomainCondition may then add
        // a like filter. Example: resourceId "1010" with neList ["a","b"] gives "r1010_p1004
        // in(a,b)and r1010_p1104 like '%ip%'".
        if (CollectionUtils.isNotEmpty(request.getNeList())) {
            conditions = getNeIdCondition(resourceID, request.getNeList());
        }
        condition = setDomainCondition(request.getResourceId(), conditions);

        // Query parameters for both inventory calls; the search rules travel as the raw JSON body.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("resourceID", resourceID);
        paramMap.put("searchKey", "searchInfo");
        paramMap.put("searchFormula", "searchInfo");
        paramMap.put("condition", condition);
        RestfulParametes parametes = new RestfulParametes();
        parametes.setParamMap(paramMap);
        parametes.setRawData(JSON.toJSONString(searchRuleList));
        GroupResponse response = new GroupResponse();

        //根据groupId获取对象组的关联的数据
        final String begin = String.valueOf(request.getBegin());
        final String pageSize = String.valueOf(request.getPageSize());
        parametes.putHttpContextHeader(CONTENT_TYPE_HEADER, MEDIA_TYPE_JSON);
        setGroupResponse(response, parametes, begin, pageSize);
        return response;
    }

    /**
     * Maps a resource ID to the column used for its NE IDs and builds an IN clause from the list
     * as given. Example: "2010" with ["x","y"] gives "r2010_p1014 in(x,y)". Values are joined with
     * commas and are not quoted. Any other resource ID logs a warning and yields an empty string.
     */
    private String getNeIdCondition(String resourceID, List<String> neList) {
        String condition = "";
        String valueList = "(".concat(String.join(",", neList)).concat(")");
        if ("2080".equals(resourceID)) {
            // MCS网元：r2080_p1015
            condition = "r2080_p1015 in".concat(valueList);
        } else if ("1010".equals(resourceID)) {
            // MGW网元：r1010_p1004
            condition = "r1010_p1004 in".concat(valueList);
        } else if ("1030".equals(resourceID)) {
            // NGMISC网元：r1030_p1021
            condition = "r1030_p1021 in".concat(valueList);
        } else if ("1060".equals(resourceID)) {
            // SGSN网元：r1060_p1025
            condition = "r1060_p1025 in".concat(valueList);
        } else if ("2010".equals(resourceID)) {
            // MSS网元：r2010_p1014
            condition = "r2010_p1014 in".concat(valueList);
        } else if ("2020".equals(resourceID)) {
            // ENBIS网元：r2020_p1011
            condition = "r2020_p1011 in".concat(valueList);
        } else {
            LOGGER.warn("the resourceID {} is not need to deal .", resourceID);
        }
        return condition;
    }

    /**
     * For resources 1010, 1030 and 1060, a "like '%ip%'" filter on the resource's p1104 column is
     * added. It is appended with "and" to an existing condition or used alone. Any other resource
     * ID returns the input unchanged, which is null when no NE list was given.
     */
    private String setDomainCondition(String resourceID, String conditions) {
        if ("1010".equals(resourceID) || "1030".equals(resourceID) || "1060".equals(
                resourceID)) {
            if (StringUtils.isNotEmpty(conditions)) {
                return conditions.concat("and r" + resourceID + "_p1104 like '%ip%'");
            } else {
                return "r" + resourceID + "_p1104 like '%ip%'";
            }
        }
        return conditions;
    }

    /**
     * Two POSTs share one RestfulParametes. The first returns the total as a plain integer body
     * parsed with Integer.parseInt, so a non-numeric body throws NumberFormatException. begin and
     * pageSize are added, and the page fetched, only when the total is non-zero.
     */
    private void setGroupResponse(GroupResponse response, RestfulParametes parametes, String begin, String pageSize)
            throws ServiceException {
        // 获取总数
        RestfulResponse urlresponse = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                "/rest/perfinvolapanlyservice/v1/analyzer/inventory/group/getTotalTreeObject", parametes);
        int total = Integer.parseInt(urlresponse.getResponseContent());
        response.setTotal(total);
        LOGGER.warn("total of inventory is {}", total);
        if (total != 0) {
            parametes.put("begin", begin);
            parametes.put("pageSize", pageSize);

            RestfulResponse urlresponsetree = new RestAdapter(RestfulBackendProxy.getRestful()).post(
                    "/rest/perfinvolapanlyservice/v1/analyzer/inventory/group/getTreeObjectList", parametes);

            // The page body is a JSON array of objects, and each becomes a Row. success is set
            // true on every path that returns normally, including a total of 0.
            List<Map<String, Object>> result = (List<Map<String, Object>>) JsonUtil
                    .fromJson(urlresponsetree.getResponseContent(), List.class);
            //设置返回信息
            if (result != null && !result.isEmpty()) {
                for (Map<String, Object> item : result) {
                    response.addRows(convertRow(item));
                }
            }

        }
        response.setSuccess(true);
    }

    /**
     * Sorts each column into inventory or data. Names that NameUtil recognises as inventory or
     * data columns are stored under the second part returned by its parse method. Names like
     * "r1010_i5_sum", the stat names from requestProcessing, go to data under the full key.
     * Everything else is kept as inventory text. A recognised name that fails to parse throws
     * ServiceException.
     */
    private Row convertRow(Map<String, Object> item) throws ServiceException {
        Row row = new Row();
        Iterator<Map.Entry<String, Object>> entryIterator = item.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, Object> entryObj = entryIterator.next();
            String strKey = entryObj.getKey();
            Object objValue = entryObj.getValue();

            if (NameUtil.isInvColName(strKey)) {
                String[] ss = NameUtil.parseInvColName(strKey);
                if (ss != null) {
                    row.addInventory(ss[1], (objValue == null) ? null : objValue.toString());
                } else {
                    LOGGER.error("The inventory column name is wrong. current name is {}", strKey);
                    throw new ServiceException(getClass().getName());
                }
            } else if (NameUtil.isDataColName(strKey)) {
                String[] ss = NameUtil.parseDataColName(strKey);
                if (ss != null) {
                    // Non-numeric values, including null, become -1 through convertNumberToDouble.
                    row.addData(ss[1], convertNumberToDouble(objValue));
                } else {
                    LOGGER.error("The data column name is wrong. current name is {}", strKey);
                    throw new ServiceException(getClass().getName());
                }
            } else if (strKey.matches("^R[0-9]+_I[0-9]+_[a-z]+|^r[0-9]+_i[0-9]+_[a-z]+")) {
                row.addData(strKey, convertNumberToDouble(objValue));
            } else {
                row.addInventory(strKey, (objValue == null) ? null : objValue.toString());
            }
        }
        return row;
    }

    /**
     * 根据资源分组id进行分解性能统计
     *
     * @param request 统计请求
     * @return 统计结果
     * @throws ServiceException 参数非法或查询失败时抛出
     */
    @Override
    public GroupResponse getAggregateDate(GroupRequest request) throws ServiceException {
        // Besides checkGroupRequest, groupID, resourceID and period must be non-empty and
        // calIndicators non-null; an empty indicator list still passes.
        boolean flag = checkGroupRequest(request) && StringUtils.isNotEmpty(request.getGroupID()) &&
                StringUtils.isNotEmpty(request.getResourceID());
        if (!flag || !StringUtils.isNotEmpty(request.getPeriod()) || request.getCalIndicators() == null) {
            LOGGER.error("failed:the request param is illegal");
            throw new ServiceException("failed:the request param is illegal");
        }
        String groupID = request.getGroupID();
        GroupObjectMapper objectMapper = mapper.getMapper(GroupObjectMapper.class, cfgDataSource);
        // The members' reference IDs are what the OLAP inventory filter matches against.
        List<String> objectIDs = objectMapper.getRefObjectIDsByGroupID(groupID);

        // 获取所需数据列
        Response response = getResponse(request, objectIDs);
        // Each result time becomes one map holding time_id plus the merged data columns.
        List<Map<String, Object>> result = getResultMaps(response);
        GroupResponse groupResponse = new GroupResponse();
        if (!result.isEmpty()) {
            // total starts at the map count and is reduced by one for each null map that is
            // skipped.
            groupResponse.setTotal(result.size());
            for (Map<String, Object> item : result) {
                if (item == null) {
                    groupResponse.setTotal(groupResponse.getTotal() - 1);
                    continue;
                }
                groupResponse.addRows(convertRow(item));
            }
        } else {
            groupResponse.setTotal(0);
        }
        return groupResponse;
    }


    /**
     * Flattens each Result into one map: time_id plus the data maps of all its rows, with later
     * rows overwriting equal keys. Only data values are copied from the rows.
     */
    private List<Map<String, Object>> getResultMaps(Response response) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (response.getResultSet() != null && response.getResultSet().size() > 0) {
            for (Result resultSet : response.getResultSet()) {
                Map<String, Object> newRowMap = new HashMap<>();
                long time = resultSet.getTime();
                newRowMap.put("time_id", time);
                List<Row> rows = resultSet.getRows();
                for (Row row : rows) {
                    Map<String, Double> oldRowMap = row.getData();
                    for (Map.Entry<String, Double> entry : oldRowMap.entrySet()) {
                        String key = entry.getKey();
                        Double value = entry.getValue();
                        newRowMap.put(key, value);
                    }
                }
                result.add(newRowMap);
            }
        }
        return result;
    }


    /**
     * A list of at most 500 IDs, or none, is sent in one request. Larger lists are split into
     * consecutive slices of 500, each queried separately, and results with the same time are
     * folded into one Row per time, kept in order of first appearance. Example: 1200 IDs give
     * subLists 0 to 500, 500 to 1000 and 1000 to 1200.
     */
    private Response getResponse(GroupRequest request, List<String> objectIds) throws ServiceException {
        RequestWithOlap req;
        Response response = new Response();
        if (CollectionUtils.isNotEmpty(objectIds) && objectIds.size() > PACKAGE_NUM) {
            int count = objectIds.size();
            LOGGER.warn("the size {} of objectIds is greater than {}", count, PACKAGE_NUM);
            List<Result> results = new ArrayList<>();
            Map<Long, Row> rowsByTime = new HashMap<>();
            for (int i = 0; i < count; ) {
                int toIndex = Math.min(i + PACKAGE_NUM, count);
                List<String> paramCsn = objectIds.subList(i, toIndex);
                i = toIndex;
                req = requestProcessing(request, paramCsn);
                // avg需各批次的有效值个数才能合并为整组的平均值
                for (CalIndicator calIndicator : request.getCalIndicators()) {
                    if ("avg".equalsIgnoreCase(calIndicator.getCalMethod())) {
                        String name = "r" + request.getResourceID() + "_i" + calIndicator.getIndicator();
                        StatFormula stat = new StatFormula();
                        stat.setName(name + BATCH_COUNT_SUFFIX);
                        stat.setFormula("count(" + name + ")filter(where " + name + " > " + ERROR_CODE + ")");
                        req.getStat().add(stat);
                    }
                }
                // 调用PerfOlap
                Response resp = getQueryDataResp(req);
                // 各批次同一时间的统计值合并为一行, 得到整组的统计值
                for (Result result : resp.getResultSet()) {
                    // The first batch that reports a time creates that time's total Row and its
                    // Result; later batches fold into the same Row through mergeBatchData.
                    Row total = rowsByTime.get(result.getTime());
                    if (total == null) {
                        total = new Row();
                        rowsByTime.put(result.getTime(), total);
                        List<Row> rows = new ArrayList<>();
                        rows.add(total);
                        Result timeResult = new Result();
                        timeResult.setTime(result.getTime());
                        timeResult.setRows(rows);
                        results.add(timeResult);
                    }
                    for (Row row : result.getRows()) {
                        mergeBatchData(total.getData(), row.getData());
                    }
                }
            }
            // Helper count columns are removed only after all batches are merged, because
            // mergeBatchData reads them across batches.
            for (Row row : rowsByTime.values()) {
                row.getData().keySet().removeIf(key -> key.endsWith(BATCH_COUNT_SUFFIX));
            }
            // total is the number of distinct times, not the number of objects.
            response.setResultSet(results);
            response.setTotal(results.size());

        } else {
            LOGGER.warn("the size of objectIds is less than {}", PACKAGE_NUM);
            // With 500 or fewer IDs the OLAP response is returned as received; with a null or
            // empty list requestProcessing adds no inventory filter.
            req = requestProcessing(request, objectIds);
            response = getQueryDataResp(req);
        }
        return response;
    }

    /**
     * 把一个批次的统计值并入整组的统计值: max/min取极值, avg按有效值个数加权, 其余(sum/count)相加
     *
     * @param total 整组的统计值
     * @param batch 该批次的统计值
     */
    private void mergeBatchData(Map<String, Double> total, Map<String, Double> batch) {
        for (Map.Entry<String, Double> entry : batch.entrySet()) {
            String key = entry.getKey();
            Double value = entry.getValue();
            Double old = total.get(key);
            // Count keys are skipped here and summed in the second loop, so while averaging, total
            // still holds the counts of earlier batches only.
            if (key.endsWith(BATCH_COUNT_SUFFIX)) {
                continue;
            }
            // The first value for a key is taken as is, which is how the first batch fills an
            // empty total; a null batch value never replaces an existing one.
            if (old == null) {
                total.put(key, value);
                continue;
            }
            if (value == null) {
                continue;
            }
            // The method is the text after the last underscore: "r1010_i5_avg" gives name
            // "r1010_i5" and method "avg", whose count key is "r1010_i5_batchcount".
            String name = key.substring(0, key.lastIndexOf('_'));
            String method = key.substring(key.lastIndexOf('_') + 1).toLowerCase(Locale.US);
            if ("max".equals(method)) {
                total.put(key, Math.max(old, value));
            } else if ("min".equals(method)) {
                total.put(key, Math.min(old, value));
            } else if ("avg".equals(method)) {
                Double oldCount = total.get(name + BATCH_COUNT_SUFFIX);
                Double count = batch.get(name + BATCH_COUNT_SUFFIX);
                // Weighted mean: old 10 over 3 values and batch 20 over 1 value give (10*3 +
                // 20*1)/4 = 12.5. If either count is missing or both are 0, the earlier average is
                // kept.
                if (oldCount != null && count != null && oldCount + count > 0) {
                    total.put(key, (old * oldCount + value * count) / (oldCount + count));
                }
            } else {
                // Any other method, such as sum or count, is added: 7 plus 5 gives 12.
                total.put(key, old + value);
            }
        }
        // Counts accumulate only after the averages are updated, e.g. 3 then 1 leaves 4 for the
        // next batch.
        for (Map.Entry<String, Double> entry : batch.entrySet()) {
            if (entry.getKey().endsWith(BATCH_COUNT_SUFFIX) && entry.getValue() != null) {
                total.merge(entry.getKey(), entry.getValue(), Double::sum);
            }
        }
    }

    /**
     * Builds one OLAP request. Each indicator gets a stat named
     * "r<resourceID>_i<indicator>_<method>" whose formula filters on ERROR_CODE. Example: resource
     * "1010", indicator "5", method "max" gives "max(r1010_i5)filter(where r1010_i5 >
     * -1870000000)". Results are grouped by time_id only.
     */
    private RequestWithOlap requestProcessing(GroupRequest request, List<String> objectIDs) {
        List<CalIndicator> calIndicators = request.getCalIndicators();
        List<String> indicators = new ArrayList<>(calIndicators.size());
        List<StatFormula> statList = new ArrayList<>(calIndicators.size());
        String resourceID = request.getResourceID();
        for (CalIndicator calIndicator : calIndicators) {
            String indicator = calIndicator.getIndicator();
            indicators.add(indicator);
            StatFormula stat = new StatFormula();
            String name = "r" + resourceID + "_i" + indicator;
            stat.setName(name + "_" + calIndicator.getCalMethod());
            String formula = calIndicator.getCalMethod()
                    + "(" + name + ")";
            formula += "filter(where " + name + " > " + ERROR_CODE + ")";
            stat.setFormula(formula);
            statList.add(stat);
        }

        RequestWithOlap req = new RequestWithOlap();
        req.setStartTime(request.getStartTime());
        req.setEndTime(request.getEndTime());
        // The period string is parsed and multiplied by 60, e.g. "15" becomes 900; a non-numeric
        // value throws NumberFormatException.
        req.setPeriod(Integer.parseInt(request.getPeriod()) * 60);
        req.setOrder(null);
        req.setRange(null);

        // The inventory filter is one IN expression with id "1004_uuid". Each ID is quoted and
        // followed by ", ", then the text after the last comma is cut and ")" appended, so IDs a
        // and b give "('a', 'b')". Data and extra filters share one empty condition.
        if (objectIDs != null && !objectIDs.isEmpty()) {
            Filter filter = new Filter();
            Condition olapInvFilter = new Condition();
            olapInvFilter.setCriteria("");
            List<Expression> olapCondList = new ArrayList<>(1);
            Expression expression = new Expression();
            expression.setId("1004_uuid");
            expression.setName("1004");
            expression.setOperator("in");
            StringBuffer sb = new StringBuffer();
            sb.append('(');
            for (String objectID : objectIDs) {
                sb.append('\'');
                sb.append(objectID);
                sb.append("', ");
            }
            expression.setValue(sb.substring(0, sb.lastIndexOf(",")) + ")");
            olapCondList.add(expression);
            olapInvFilter.setCondList(olapCondList);
            olapInvFilter.setCriteria("1004_uuid");
            filter.setInvFilter(olapInvFilter);
            Condition condition = new Condition();
            List<Expression> condList = new ArrayList<>(0);
            condition.setCondList(condList);
            filter.setDataFilter(condition);
            filter.setExtFilter(condition);
            req.setFilter(filter);
        }
        req.setStat(statList);
        List<String> properties = new ArrayList<>();
        properties.add("time_id");
        req.setProperties(properties);
        req.setIndicators(indicators);
        // The request type is the resource ID, the same one used in the stat names.
        req.setType(request.getResourceID());
        req.setGroupBy(properties);
        return req;
    }

    /**
     * Queries the statistics data from perfolap.
     *
     * @param req the olap request
     * @return the olap response
     */
    private Response getQueryDataResp(RequestWithOlap req) throws ServiceException {
        // Each query is a GET carrying the serialised request as query parameter "request", with
        // TENANT_OUT as timeout.
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(TENANT_OUT);
        RestfulParametes parametes = new RestfulParametes();
        parametes.put("request", JsonUtil.toJson(req));
        LOGGER.warn("[CommonInfo]: the request to PerfOlap is {}", JsonUtil.toJson(req));

        RestfulResponse response = null;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(COMMON_QUERY_DATA_URL, parametes,
                    options);
        } catch (ServiceException e) {
            LOGGER.error("GetData error {}", e.getMessage());
            throw e;
        }
        // Any status other than 200 throws, with the response body as the second argument.
        if (response.getStatus() != HttpStatus.OK.value()) {
            throw new ServiceException("[CommonError] : get data from perfOLAP failed", response.getResponseContent());
        }
        return (Response) JsonUtil.fromJson(response.getResponseContent(), Response.class);
    }


    /**
     * Checks run in order: source whitelist, then field patterns (groupID may be null or empty,
     * while name, resID and resName are required), then remark, then members and name uniqueness
     * in checkGroupParams.
     */
    private boolean checkResGroup(ResGroup group) {
        if (group == null) {
            return false;
        } else {
            if (!checkSource(group.getDataSource(), group.getModelName())) {
                return false;
            }
            boolean result = checkString(group.getGroupID()) && checkGroupName(group.getGroupName()) &&
                    checkNoNullString(group.getResID()) &&
                    checkNoNullString(group.getResName());
            if (result && checkRemark(group.getRemark())) {
                List<GroupObject> objectList = group.getObjectList();
                return checkGroupParams(group, objectList);
            } else {
                LOGGER.warn("check resgroup failed");
                return false;
            }
        }
    }

    private boolean checkGroupParams(ResGroup group, List<GroupObject> objectList) {
        if (objectList == null || objectList.isEmpty() || objectList.size() > MAX_SIZE) {
            LOGGER.error("objectList is error");
            return false;
        }
        for (GroupObject object : objectList) {
            if (!checkGroupObject(object)) {
                LOGGER.error("check resgroup object failed");
                return false;
            }
        }
        // Name uniqueness within a resID: if a group with this name exists, the request must be an
        // update of that same group. An insert with an empty ID or a rename onto another group's
        // name is rejected, e.g. existing "g1" with ID A and a request for "g1" with ID B fails.
        ResGroup resGroup = getResGroup(group.getGroupName(), group.getResID());
        if (resGroup != null) {
            //getGroupId判断
            if (StringUtils.isEmpty(group.getGroupID())) {
                LOGGER.error("gGroupId is null");
                return false;
            } else if (!resGroup.getGroupID().equals(group.getGroupID())) {
                LOGGER.error("check groupId failed resgroupId {} groupId {}", resGroup.getGroupID(), group.getGroupID());
                return false;
            }
        }
        return true;
    }

    private boolean checkRemark(String remark) {
        // A null remark passes, and so does an empty one, because the pattern accepts an empty
        // string.
        return remark == null || remark.matches(GROUPNAME_STRING);
    }

    private boolean checkGroupName(String groupName) {
        if (groupName == null || groupName.isEmpty()) {
            return false;
        } else {
            return groupName.matches(GROUPNAME_STRING);
        }
    }

    /**
     * Empty values pass. A non-empty dataSource must be in Const.DATA_SOURCE_LIST, and a non-empty
     * modelType must be in Const.MODEL_TYPE_LIST.
     */
    private boolean checkSource(String dataSource, String modelType) {
        boolean flag = true;
        if (StringUtils.isNotEmpty(dataSource) && !Const.DATA_SOURCE_LIST.contains(dataSource)) {
            flag = false;
        } else if (StringUtils.isNotEmpty(modelType) && !Const.MODEL_TYPE_LIST.contains(modelType)) {
            flag = false;
        }
        return flag;
    }

    /**
     * objectID may be null or empty, since insert and update assign a UUID. refObjectID must be
     * non-empty and pattern-valid. objectName only needs to be non-empty.
     */
    private boolean checkGroupObject(GroupObject groupObject) {
        boolean isCheckGroup;
        if (!checkString(groupObject.getObjectID())) {
            // objectID
            isCheckGroup = false;
        } else if (!checkNoNullString(groupObject.getRefObjectID())) {
            // RefObjectID
            isCheckGroup = false;
        } else if (!StringUtils.isNotEmpty(groupObject.getObjectName())) {
            // objectName
            isCheckGroup = false;
        } else {
            isCheckGroup = true;
        }
        return isCheckGroup;
    }

    /**
     * Same lookup as getResGroupByName, without validation or the null-mapper check: returns the
     * first match or null.
     */
    private ResGroup getResGroup(String groupName, String resID) {
        ResGroupMapper resGroupMapper = mapper.getMapper(ResGroupMapper.class, cfgDataSource);
        Map<String, Object> map = new HashMap<>();
        map.put("groupName", groupName);
        map.put("resID", resID);
        List<ResGroup> resGroups = resGroupMapper.getResGroup(map);
        if (resGroups == null || resGroups.isEmpty()) {
            return null;
        } else {
            return resGroups.get(0);
        }
    }

    /**
     * Null fields pass, and only present values are pattern-checked. The order type must be "asc"
     * or "desc" after lowercasing with Locale.US.
     */
    private boolean checkGroupRequest(GroupRequest request) {
        if (request == null) {
            return false;
        }
        if (!checkString(request.getGroupID()) || !checkString(request.getResourceID())
                || !checkString(request.getPeriod())
                || !checkSearchKey(request.getSearchKey())
                || !checkString(request.getGroupBy())) {
            return false;
        }
        if (request.getCalIndicators() != null && request.getCalIndicators().size() != 0) {
            //calindicator
            for (CalIndicator calIndicator : request.getCalIndicators()) {
                if (!checkNoNullString(calIndicator.getIndicator())
                        || !checkNoNullString(calIndicator.getCalMethod())) {
                    return false;
                }
            }
        }

        Order order = request.getOrder();
        //order
        if (order != null) {
            if (order.getType() != null) {
                if (!"asc".equals(order.getType().toLowerCase(Locale.US)) && !"desc"
                        .equals(order.getType().toLowerCase(Locale.US))) {
                    return false;
                }
            }
            //column
            if (order.getColumn() != null) {
                // When a column is given, its name decides the result; nothing else remains to be
                // checked.
                return checkNoNullString(order.getColumn().getName());
            }
        }
        return true;
    }

    /**
     * Checks run in order: search values, fixed fields, indicators, NE IDs, then order; the first
     * failure returns false.
     */
    private boolean checkTreeObjectGroupRequest(TreeObjectGroupRequest request) {
        if (request == null) {
            return false;
        }

        if (!checkSearchInfo(request)) {
            return false;
        }

        if (!checkString(request.getGroupId())
                || !checkString(request.getResourceId())
                || !checkString(request.getPeriod())
                || !checkString(request.getGroupBy())) {
            LOGGER.warn("checkString failed. {} {} {} {} ",
                    new Object[]{request.getGroupId(), request.getResourceId(), request.getPeriod(),
                            request.getGroupBy()});
            return false;
        }

        if (!checkCalIndicators(request)) {
            return false;
        }

        if (!checkNeList(request.getNeList())) {
            return false;
        }

        Order order = request.getOrder();
        if (order == null) {
            return true;
        } else {
            return checkOrder(order);
        }
    }

    /**
     * 对搜索条件进行校验
     *
     * @param request 请求参数
     * @return true： 校验成功；false：校验失败
     */
    private boolean checkSearchInfo(TreeObjectGroupRequest request) {
        List<SearchRule> searchInfos = request.getSearchInfo();
        if (CollectionUtils.isNotEmpty(searchInfos)) {
            for (SearchRule searchInfo : searchInfos) {
                if (searchInfo == null) {
                    continue;
                }
                if (!StringUtils.isEmpty(searchInfo.getSearchValue())) {
                    String searchValue = searchInfo.getSearchValue();
                    // Values are checked after decoding, so a decoded value of 51 characters fails
                    // even if valid by pattern.
                    if (searchValue.length() > MAX_LENGTH || !checkSearchValue(searchValue)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 验证搜索值，可以包含空格
     *
     * @param searchValue 搜索的值
     * @return true 合法；false 不合法
     */
    private boolean checkSearchValue(String searchValue) {
        return searchValue == null || searchValue.matches(SEARCH_VALUE_STRING);
    }

    /**
     * 验证请求过来的参数order是否合法
     *
     * @param order 排序信息
     * @return true:合法；false：不合法
     */
    private boolean checkOrder(Order order) {
        // Same rule as the order check in checkGroupRequest, with lowercasing done in Locale.ROOT.
        if (order.getType() != null && !"asc".equals(order.getType().toLowerCase(Locale.ROOT))
                && !"desc".equals(order.getType().toLowerCase(Locale.ROOT))) {
            LOGGER.warn("checkOrder failed {}, {}", order.getType(), order.getColumn());
            return false;
        }

        if (order.getColumn() != null) {
            return checkNoNullString(order.getColumn().getName());
        }
        return true;
    }

    /**
     * 校验计算指标
     *
     * @param request 请求过来的参数
     * @return true： 验证成功；false： 验证失败
     */
    private boolean checkCalIndicators(TreeObjectGroupRequest request) {
        if (request.getCalIndicators() != null && request.getCalIndicators().size() != 0) {
            for (CalIndicator calIndicator : request.getCalIndicators()) {
                if (!checkNoNullString(calIndicator.getIndicator())
                        || !checkNoNullString(calIndicator.getCalMethod())) {
                    LOGGER.warn("checkCalIndicators failed {}, {}", calIndicator.getIndicator(),
                            calIndicator.getCalMethod());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null or empty list passes. Each ID must be non-empty, pass ILLEGAL_STRING and also pass
     * SEARCH_KEY_STRING, so it may contain no whitespace.
     */
    private boolean checkNeList(List<String> neList) {
        if (CollectionUtils.isEmpty(neList)) {
            return true;
        }
        for (String neId : neList) {
            if (!checkNoNullString(neId) || !checkSearchKey(neId)) {
                LOGGER.warn("checkNeList failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Strict check: null and empty strings are rejected; otherwise the value must match
     * ILLEGAL_STRING.
     */
    private boolean checkNoNullString(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        } else {
            return value.matches(ILLEGAL_STRING);
        }
    }

    /**
     * Lenient check: null and "" both pass.
     */
    private boolean checkString(String value) {
        return value == null || value.matches(ILLEGAL_STRING);
    }

    /**
     * A null key passes; otherwise it must match SEARCH_KEY_STRING.
     */
    private boolean checkSearchKey(String searchKey) {
        return searchKey == null || searchKey.matches(SEARCH_KEY_STRING);
    }

    /**
     * Any Number is widened to double. Anything else, including null or a numeric string such as
     * "12", gives -1.
     */
    private double convertNumberToDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return -1;
    }

    /**
     * Sets the data source key used in every getMapper call of this service.
     */
    public void setCfgDataSource(String cfgDataSource) {
        this.cfgDataSource = cfgDataSource;
    }

}
