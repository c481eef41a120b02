package com.misara.app.report.groupanalysis.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.reportframeworkservice.dto.UserResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;
import com.misara.cbb.dataquery.history.group.GroupResponse;

import java.util.List;
import java.util.Map;

/**
 * 对象分组管理服务类
 *
 */
public interface IResGroupSrvService {
    /**
     * 删除对象分组
     *
     * @param viewId 视图ID
     * @param enableCheck 是否校验删除的对象组是否存在
     * @throws ServiceException 业务异常
     */
    public void deleteResGroup(String viewId, String enableCheck) throws ServiceException;

    /**
     * 获取所有对象分组
     * @param objIds 用户可见分组对象ID
     * @param limit 显示行数
     * @param offset 起始行
     * @throws ServiceException 业务异常
     * @return List<ResGroup> 列表
     */
    List<ResGroup> getAllResGroup(List<String> objIds, Integer limit, Integer offset) throws ServiceException;
    
    /**
     * 获取所有对象分组
     *
     * @param map 条件
     * @param limit 显示行数
     * @param offset 起始行
     * @throws ServiceException 业务异常
     * @return List<UserResGroup> 列表
     */
    List<UserResGroup> getGroupBySource(Map<String, String> map, Integer limit, Integer offset) throws ServiceException;
    

    /**
     * 获取树结构对象列表
     *
     * @param groupObjectRequest 请求信息
     * @throws ServiceException 业务异常
     * @return GroupResponse 树结构对象列表
     */
    GroupResponse getTreeObjectList(TreeObjectGroupRequest groupObjectRequest) throws ServiceException;
    
    /**
     * 获取汇聚视图，表格和柱状图数据
     *
     * @param groupRequest 请求信息
     * @throws ServiceException 业务异常
     * @return GroupResponse 汇聚数据
     */
    GroupResponse getAggregateDate(GroupRequest groupRequest) throws ServiceException;
    
    /**
     * 获取分组信息
     *
     * @param viewId 视图ID
     * @throws ServiceException 业务异常
     * @return ResGroup 分组信息
     */
    ResGroup getResGroup(String viewId) throws ServiceException;

    /**
     * 获取分组信息
     *
     * @param name 分组名称
     * @param isModel 是否模板
     * @throws ServiceException 业务异常
     * @return ResGroup 分组信息
     */
    ResGroup getResGroupByName(String name, String isModel) throws ServiceException;
     /**
     * 新增或修改对象分组
     *
     * @param resGroup 对象分组
     * @param enableCheck 是否校验名称是否存在
     * @throws ServiceException 业务异常
     */
    void saveOrUpdateResGroup(ResGroup resGroup, String enableCheck) throws ServiceException;

    /**
     * Counts the groups for the given visible object IDs, with no paging. It takes the same objIds
     * as getAllResGroup, which applies limit and offset on top.
     */
    int getAllResGroupTotal(List<String> objIds) throws ServiceException;
    
    /**
     * Counts groups for the source query, with no paging. Unlike getGroupBySource, which takes a
     * condition map, this takes the filter flag, name, template flag and view ID as separate
     * strings.
     */
    int getGroupBySourceTotal(String isFilter, String name, String isModel, String viewId) throws ServiceException;
}
