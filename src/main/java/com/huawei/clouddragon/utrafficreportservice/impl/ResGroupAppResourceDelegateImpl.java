/*
 * Forwards resource-group requests to the injected IResGroupAppService without transforming them.
 * Operations that depend on the caller (delete, list all, list by source, save or update) first
 * resolve the user id from the HttpContext and pass it along. Delete, export and save also hand
 * over the servlet request itself. The other lookups forward only their request objects or ids.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ResGroupAppResourceDelegate;
import com.huawei.clouddragon.utrafficreportservice.model.ExportQueryDataReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.GroupResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroupData;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;
import com.misara.app.report.groupanalysis.service.inf.IResGroupAppService;
import com.misara.cbb.common.util.HttpContextUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResGroupAppResourceDelegateImpl implements ResGroupAppResourceDelegate
{
    @Autowired
    private IResGroupAppService iResGroupAppService;

    /**
     * Public accessor and mutator for the Spring-injected service, so it can be read or replaced
     * after construction.
     */
    public IResGroupAppService getiResGroupAppService()
    {
        return iResGroupAppService;
    }

    public void setiResGroupAppService(IResGroupAppService iResGroupAppService)
    {
        this.iResGroupAppService = iResGroupAppService;
    }

    @Override
    public GroupResponse deleteResGroup(HttpContext context, String groupID) throws ServiceException
    {
        // The user id is resolved from the context, so the service receives the caller together
        // with the group id and the request.
        String userId = HttpContextUtil.getUserID(context);
        return iResGroupAppService.deleteResGroup(context.getHttpServletRequest(), groupID, userId);
    }

    @Override
    public String exportQueryData(HttpContext context, ExportQueryDataReq exportQueryDataReq) throws ServiceException
    {
        // Export hands the servlet request and the export request to the service; no user id is
        // passed.
        return iResGroupAppService.exportQueryData(context.getHttpServletRequest(), exportQueryDataReq);
    }

    /**
     * 获取聚合数据
     */
    @Override
    public GroupResponse getAggregateDate(HttpContext context, GroupRequest groupRequest) throws ServiceException 
    {
        return iResGroupAppService.getAggregateDate(groupRequest);
    }

    
    @Override
    public ResGroupData getAllGroup(HttpContext context, int page, int size) throws ServiceException
    {
        // Page and size are forwarded unchanged with the caller's user id; no range checks happen
        // here.
        String userId = HttpContextUtil.getUserID(context);
        return iResGroupAppService.getAllResGroup(page, size, userId);
    }

    @Override
    public ResGroupData getGroupBySource(HttpContext context, GroupBySourceReq groupBySourceReq) throws ServiceException
    {
        String userId = HttpContextUtil.getUserID(context);
        return iResGroupAppService.getGroupBySource(groupBySourceReq, userId);
    }

    @Override
    public ResGroup getResGroup(HttpContext context, String groupID) throws ServiceException
    {
        // Not scoped by user: only the group id is forwarded.
        return iResGroupAppService.getResGroup(groupID);
    }

    /**
     * 按名称查询分组
     *
     * @param groupName 组名
     * @param resID     组id
     * @return ResGroup
     */
    @Override
    public ResGroup getResGroupByName(HttpContext context, String groupName, String resID) throws ServiceException
    {
        return iResGroupAppService.getResGroupByName(groupName, resID);
    }

    /**
     * 获取资源列表
     *
     * @return GroupResponse
     */
    @Override
    public GroupResponse getTreeObjectList(HttpContext context, TreeObjectGroupRequest groupRequest) throws ServiceException
    {
        return iResGroupAppService.getTreeObjectList(groupRequest);
    }

    @Override
    public GroupResponse saveOrUpdateResGroup(HttpContext context, ResGroup resGroup) throws ServiceException
    {
        // The user id is resolved before the null check, so it is looked up even when the group is
        // null and the call then throws.
        String userId = HttpContextUtil.getUserID(context);
        if (null != resGroup)
        {
            return iResGroupAppService.saveOrUpdateResGroup(context.getHttpServletRequest(), resGroup, userId);
        }
        else
        {
            throw new ServiceException("the inputStream is null.");
        }
    }

}
