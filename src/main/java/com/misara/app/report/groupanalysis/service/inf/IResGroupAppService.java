package com.misara.app.report.groupanalysis.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ExportQueryDataReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupBySourceReq;
import com.huawei.clouddragon.utrafficreportservice.model.GroupRequest;
import com.huawei.clouddragon.utrafficreportservice.model.GroupResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroupData;
import com.huawei.clouddragon.utrafficreportservice.model.TreeObjectGroupRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * 对象分组管理服务类
 *
 */
public interface IResGroupAppService {
    
    /**
     * 删除对象分组
     *
     * @param request HttpServletRequest
     * @param resGroupId 分组ID
     * @param enableCheck 是否校验删除的对象组是否存在
     * @throws ServiceException 业务异常
     * @return GroupResponse 删除结果
     */
    GroupResponse deleteResGroup(HttpServletRequest request, String resGroupId,
        String enableCheck) throws ServiceException;

    /**
     * 获取所有对象分组
     *
     * @param limit 显示行数
     * @param offset 起始行
     * @param viewId 视图ID
     * @throws ServiceException 业务异常
     * @return ResGroupData 分组数据
     */
    ResGroupData getAllResGroup(int limit, int offset, String viewId) throws ServiceException;
    
    /**
    * 获取所有对象分组组件查询
    *
    * @param groupBySourceReq 查询条件
    * @param isFilter 是否过滤
    * @throws ServiceException 业务异常
    * @return ResGroupData 分组数据
    */
    ResGroupData getGroupBySource(GroupBySourceReq groupBySourceReq, String isFilter) throws ServiceException;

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
     * 新增或修改对象分组
     *
     * @param request HttpServletRequest
     * @param resGroup 对象分组
     * @param enableCheck 是否校验名称是否存在
     * @throws ServiceException 业务异常
     * @return GroupResponse 保存结果
     */
    GroupResponse saveOrUpdateResGroup(HttpServletRequest request, ResGroup resGroup,
        String enableCheck) throws ServiceException;

    /**
     * 获取分组信息
     *
     * @param viewId 视图ID
     * @throws ServiceException 业务异常
     * @return ResGroup 分组信息
     */
    ResGroup getResGroup(String viewId) throws ServiceException;

    /**
     * 获取分组名称信息
     *
     * @param name 分组名称
     * @param isModel 是否模板
     * @throws ServiceException 业务异常
     * @return ResGroup 分组信息
     */
    ResGroup getResGroupByName(String name, String isModel) throws ServiceException;
   

    /**
     * Exports query data. Like deleteResGroup and saveOrUpdateResGroup, it takes the
     * HttpServletRequest as well as the request body. Business failures surface as
     * ServiceException.
     */
    String exportQueryData(HttpServletRequest request, ExportQueryDataReq exportQueryDataReq)
            throws ServiceException;
        
}
