package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;

import java.util.List;
import java.util.Map;

/**
 * 报表模板界面接口
 */
@Path("/reportframework/v1/report")
public interface ReportTemplateResourceDelegate {
    /**
     * 查询报表模板
     *
     * @param context 调用上下文
     * @param path 报表路径
     * @param name 名称
     * @param dsName 数据源名称
     * @param modelType 模型类型
     * @return 报表模板，按ID索引
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/templates")
    @Produces("application/json")
    Map<String, ReportTemplateNew> getReportTemplate(HttpContext context, @QueryParam("path") String path,
        @QueryParam("name") String name, @QueryParam("dsName") String dsName, @QueryParam("modelType") String modelType)
        throws ServiceException;

    /**
     * 按请求体中的路径和名称查询报表模板
     *
     * @param context 调用上下文
     * @param requestBody 查询条件（JSON，含path和name）
     * @return 报表模板，按ID索引
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/templates")
    @Consumes("application/json")
    @Produces("application/json")
    Map<String, ReportTemplateNew> getReportTemplatePost(HttpContext context, String requestBody)
        throws ServiceException;

    /**
     * 保存报表分组信息
     *
     * @param context 调用上下文
     * @param reportId 报表ID
     * @param groupInfo 分组信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/groupinfo")
    @Consumes("application/json")
    @Produces("application/json")
    Boolean saveGroupInfo(HttpContext context, @QueryParam("reportId") String reportId, String groupInfo)
        throws ServiceException;

    /**
     * 查询所有报表模板
     *
     * @param context 调用上下文
     * @return 报表模板列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/alltemplates")
    @Produces("application/json")
    List<String> getAllReportTemplates(HttpContext context) throws ServiceException;

    /**
     * 查询自定义报表模板
     *
     * @param context 调用上下文
     * @param period 周期
     * @param domain 域
     * @param modelType 模型类型
     * @param userdefineFlag 自定义报表标志
     * @return 报表模板，按ID索引
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/customtemplates")
    @Produces("application/json")
    Map<String, ReportTemplateNew> getCustomReportTemplates(HttpContext context, @QueryParam("period") String period,
        @QueryParam("domain") String domain, @QueryParam("modelType") String modelType,
        @QueryParam("userdefineFlag") String userdefineFlag) throws ServiceException;

    /**
     * 创建报表模板，模板内容由实现从请求体读取
     *
     * @param context 调用上下文
     * @param path 报表路径
     * @param name 名称
     * @param type 报表类型
     * @param ds 数据源
     * @param dsbasicurl 数据源基础URL
     * @param modelType 模型类型
     * @param userdefineFlag 自定义报表标志
     * @return 创建结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/template")
    @Produces("application/json")
    String createReportTemplate(HttpContext context, @QueryParam("path") String path, @QueryParam("name") String name,
        @QueryParam("type") int type, @QueryParam("ds") String ds, @QueryParam("dsbasicurl") String dsbasicurl,
        @QueryParam("modelType") String modelType, @QueryParam("userdefineFlag") String userdefineFlag)
        throws ServiceException;

    /**
     * 导出报表模板，结果由实现写入响应
     *
     * @param context 调用上下文
     * @return 总为null，文件已写入响应
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/template/export")
    @Produces("application/json")
    String export(HttpContext context) throws ServiceException;

    /**
     * 删除报表模板
     *
     * @param context 调用上下文
     * @param ids 报表模板ID列表，逗号分隔
     * @return 0表示成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/template/delete")
    @Produces("application/json")
    Integer delTemplateContent(HttpContext context, @QueryParam("ids") String ids) throws ServiceException;

    /**
     * 查询指定路径下的报表模板和子路径
     *
     * @param context 调用上下文
     * @param pathName 路径名称
     * @return 报表模板和路径
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/pathtemplates")
    @Produces("application/json")
    Map<String, String> getReportTemplatesAndSpecPaths(HttpContext context, @QueryParam("pathName") String pathName)
        throws ServiceException;

    /**
     * 查询指定路径
     *
     * @param context 调用上下文
     * @param name 名称
     * @return 路径列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/specpaths")
    @Produces("application/json")
    List<String> getSpecPath(HttpContext context, @QueryParam("name") String name) throws ServiceException;

    /**
     * 将报表移动到指定路径
     *
     * @param context 调用上下文
     * @param pathName 路径名称
     * @param reportIDs 报表ID列表
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/movetopath")
    @Consumes("application/json")
    void moveReportToPath(HttpContext context, @QueryParam("pathName") String pathName, List<String> reportIDs)
        throws ServiceException;

    /**
     * 查询报表模板内容
     *
     * @param context 调用上下文
     * @param id 报表模板ID
     * @return 报表模板内容
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/templatecontent/{id}")
    @Produces("application/json")
    Map<String, String> getTemplateContent(HttpContext context, @PathParam("id") String id) throws ServiceException;

    /**
     * 修改报表模板内容，模板内容由实现从请求体读取
     *
     * @param context 调用上下文
     * @param id 报表模板ID
     * @param name 报表名称
     * @return 修改结果
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/templatecontent/{id}")
    @Produces("application/json")
    String modifyTemplateContent(HttpContext context, @PathParam("id") String id, @QueryParam("name") String name)
        throws ServiceException;

    /**
     * 查询所有可见报表
     *
     * @param context 调用上下文
     * @param dataSource 数据源
     * @param modelType 模型类型
     * @return 域报表列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/showAllReport")
    @Produces("application/json")
    List<DomainReport> showAllReport(HttpContext context, @QueryParam("dataSource") String dataSource,
        @QueryParam("modelType") String modelType) throws ServiceException;

    /**
     * 更新报表可见性
     *
     * @param context 调用上下文
     * @param requestBody 域报表列表（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/updateAllReport")
    @Consumes("application/json")
    @Produces("application/json")
    Boolean updateAllReport(HttpContext context, String requestBody) throws ServiceException;

    /**
     * 更新列宽
     *
     * @param context 调用上下文
     * @param requestBody 列宽信息（JSON）
     * @return true或false
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/columnWidth")
    @Consumes("application/json")
    @Produces("application/json")
    String updateColumnWidth(HttpContext context, String requestBody) throws ServiceException;

    /**
     * 查询所有列宽
     *
     * @param context 调用上下文
     * @return 列宽列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/columnWidth")
    @Produces("application/json")
    List<ColumnWidth> queryColumnWidth(HttpContext context) throws ServiceException;
}
