/*
 * Exposes report resource-group operations by turning JSON or model arguments into calls on the
 * autowired IResGroupSrvService and turning its results back into JSON strings. Deletes and saves
 * are scoped by the "userId" request header. The paged listings first ask the service for a total
 * count, then fetch one page, and wrap both in a ResGroupData so the caller gets the page and the
 * total together. Methods that take a raw request string either reject null with a
 * ServiceException or, in getTreeObjectList, return null.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.reportframeworkservice.dto.UserResGroup;
import com.huawei.clouddragon.utrafficreportservice.delegate.ResGroupSrvResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroupData;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;
import com.huawei.nce.reportservice.util.ResGroupUtil;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.group.GroupResponse;
import com.misara.cbb.sdk.json.JSONParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
* @Title: ResGroupSrvResourceDelegateImpl
* 
* @Description: 报表资源组服务实现类
* 
*
*/
@Component
public class ResGroupSrvResourceDelegateImpl implements ResGroupSrvResourceDelegate
{
    
    /**
     *用户ID
     */
    private static final String USER_ID = "userId";
    
    /**
     * Injected by Spring; every method delegates its real work to this service and only adapts
     * input and output around it.
     */
    @Autowired
    private IResGroupSrvService resGroupSrvService;
    
    /**
     * Removes a group on behalf of the caller, passing the group ID and the header user ID in that
     * order to the service.
     */
    @Override
    public void deleteResGroup(HttpContext context, String groupID)
        throws ServiceException
    {
        
        // Per the servlet API, getHeader returns null when the header is absent, so a missing
        // "userId" reaches the service as null rather than failing here.
        String userId = context.getHttpServletRequest().getHeader(USER_ID);
        this.resGroupSrvService.deleteResGroup(groupID, userId);
    }
    
    /**
     * Parses the JSON body into a GroupRequest, asks the service for the matching tree data, marks
     * it successful and returns it as JSON.
     */
    @Override
    public String getAggregateDate(HttpContext context, String requeststring)
        throws ServiceException
    {
        String responsestring = null;
        // The null check covers only the reference; an empty or malformed string is handed
        // straight to the JSON parser.
        if (null != requeststring)
        {
            // 解析前端发送的JSON数据，得到GroupRequest对象
            GroupRequest request =
                (GroupRequest)JsonUtil.fromJson(requeststring, GroupRequest.class);
            
            // 查找到满足前端需求的树形数据，交由GroupResponse对象进行封装
            GroupResponse response = this.resGroupSrvService.getAggregateDate(request);
            // The success flag is set here, after the service call returns, so a response that
            // makes it to serialization always carries true; service failures surface as
            // exceptions instead.
            response.setSuccess(true);
            // 将GroupResponse对象转换为JSON数据，并交由前端
            responsestring = JsonUtil.toJson(response);
            
            return responsestring;
        }
        else
        {
            // Null input is reported as a ServiceException rather than an empty JSON result,
            // unlike getTreeObjectList.
            throw new com.huawei.bsp.remoteservice.exception.ServiceException("the inputStream is null.");
        }
    }
    
    /**
     * The body is a JSON array of resource IDs; the same list drives both the total count and the
     * paged query, so total and page describe the same set.
     */
    @Override
    public String getAllGroup(HttpContext context, int page, int size, String requeststring)
        throws ServiceException
    {
        
        // Null input is rejected below with the same message as getAggregateDate.
        if (null != requeststring)
        {
            // 解析前端发送的JSON数据，得到List<String>对象
            @SuppressWarnings("unchecked")
            List<String> resourceIDs = (List<String>)JsonUtil.fromJson(requeststring, List.class);
            // 该账户下全部资源组的数量
            int total = this.resGroupSrvService.getAllResGroupTotal(resourceIDs);
            
            // 查找该账号下全部资源组的数据
            List<ResGroup> resGroup =
                this.resGroupSrvService.getAllResGroup(resourceIDs, page, size);
            // The total is stored as text, so a count of 42 is sent as "42".
            ResGroupData resGroupData = new ResGroupData();
            resGroupData.setData(resGroup);
            // 将该账户下资源组的总数量交由前端
            resGroupData.setTotal(String.valueOf(total));
            // 将后台获取到的全部资源组信息转换为JSON数据交由前端
            return JsonUtil.toJson(resGroupData);
        }
        else
        {
            throw new com.huawei.bsp.remoteservice.exception.ServiceException("the inputStream is null.");
        }
    }
    
    /**
     * No user header is read for paging; page and size come from the request model, while the user
     * ID comes from the header and filters both the count and the page query.
     */
    @Override
    public String getGroupBySource(HttpContext context, GroupBySourceReq groupBySourceReq)
        throws ServiceException
    {
        
        // 数据源
        String dataSource = groupBySourceReq.getDataSource();
        // 模型
        String modelName = groupBySourceReq.getModelName();
        // 资源类型
        String resTypeId = groupBySourceReq.getResTypeId();
        
        // 当前页数
        int page = groupBySourceReq.getPage();
        // 每页显示的条数
        int size = groupBySourceReq.getSize();
        
        // userID
        String userId = context.getHttpServletRequest().getHeader(USER_ID);
        
        // 查询满足条件的资源组的条数
        int total = this.resGroupSrvService.getGroupBySourceTotal(dataSource, modelName, resTypeId, userId);
        
        // The count query takes the four filters as separate arguments, but the page query takes
        // them as a map, so both must be fed the same values to keep total and page consistent.
        Map<String, String> groupParams = new HashMap<String, String>();
        // 拼装组参数
        buildGroupParams(dataSource, modelName, resTypeId, userId, groupParams);
        
        // 根据条件查询资源组的数据
        List<UserResGroup> userResGroup =
            this.resGroupSrvService.getGroupBySource(groupParams, page, size);
        // 资源类型与前端交互的ResGroup类分离，故在此进行类型转换
        List<ResGroup> resGroups =
            JSONParser.create().readValue(
                JsonUtil.toJson(userResGroup),
                new ResGroupUtil.ResGroupTypeReference());
        
        // Pairs the converted page with the count computed earlier, as getAllGroup does.
        ResGroupData resGroupData = new ResGroupData();
        
        // 资源组数据
        resGroupData.setData(resGroups);
        
        // 满足条件的资源组数量
        resGroupData.setTotal(String.valueOf(total));
        // 将资源组数据及数量交由前端
        return JsonUtil.toJson(resGroupData);
    }
    
    /**
     * buildGroupParams(拼装组参数)
     * 
     * @param dataSource String
     * @param modelName String
     * @param resTypeId String
     * @param userId String
     * @param groupParams Map<String,String>
     */
    private void buildGroupParams(String dataSource, String modelName, String resTypeId,
        String userId, Map<String, String> groupParams)
    {
        // These key names are the contract with getGroupBySource in the service; renaming one
        // silently drops that filter from the page query while the count still uses it.
        groupParams.put("dataSource", dataSource);
        groupParams.put("modelName", modelName);
        groupParams.put("resTypeId", resTypeId);
        groupParams.put("userId", userId);
        
    }
    
    /**
     * Looks up one group by ID and serializes whatever the service returns; no header or user ID
     * is involved.
     */
    @Override
    public String getResGroup(HttpContext context, String groupID)
        throws ServiceException
    {
        ResGroup resroup = this.resGroupSrvService.getResGroup(groupID);
        
        return JsonUtil.toJson(resroup);
    }
    
    /**
     * Looks up by name and resource ID; the result is serialized as is, so a null lookup result
     * becomes JSON null.
     */
    @Override
    public String getResGroupByName(HttpContext context, String groupName, String resID)
        throws ServiceException
    {
        ResGroup resroup = this.resGroupSrvService.getResGroupByName(groupName, resID);
        return JsonUtil.toJson(resroup);
    }
    
    /**
     * Same parse, query and serialize flow as getAggregateDate, but without setting the success
     * flag.
     */
    @Override
    public String getTreeObjectList(HttpContext context, String requeststring)
        throws ServiceException
    {
        String responsestring = null;
        // Unlike the other string-taking methods here, null input does not throw: responsestring
        // stays null and is returned as is.
        if (null != requeststring)
        {
            // 解析前端发送的JSON数据，得到TreeObjectGroupRequest对象
            TreeObjectGroupRequest request =
                (TreeObjectGroupRequest)JsonUtil.fromJson(requeststring, TreeObjectGroupRequest.class);
            
            // 查找到满足前端需求的树形数据，交由GroupResponse对象进行封装
            GroupResponse response = this.resGroupSrvService.getTreeObjectList(request);
            // 将GroupResponse对象转换为JSON数据，并交由前端
            responsestring = JsonUtil.toJson(response);
        }
        return responsestring;
    }
    
    /**
     * Creates or updates a group for the user named in the "userId" header; whether it is a save
     * or an update is decided by the service.
     */
    @Override
    public void saveOrUpdateResGroup(HttpContext context, ResGroup resGroup)
        throws ServiceException
    {
        // Only a null resGroup is rejected; its fields are not checked here.
        if (null != resGroup)
        {
            String userId = context.getHttpServletRequest().getHeader(USER_ID);
            
            this.resGroupSrvService.saveOrUpdateResGroup(resGroup, userId);
        }
        else
        {
            throw new com.huawei.bsp.remoteservice.exception.ServiceException("the resGroup is null.");
        }
    }
    
}
