package com.huawei.clouddragon.utrafficreportservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.ralledor.app.sbf.report.bean.ImportData;

import java.util.List;

/**
 * 报表模板服务接口
 */
@Path("/reportframework/v1/srv/report")
public interface ReportTemplateDelegate {
    /**
     * 新增报表目录
     *
     * @param context 调用上下文
     * @param dir 目录信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/addDirPath")
    @Produces("application/json")
    Boolean addDirPath(HttpContext context, @QueryParam("dir") String dir) throws ServiceException;

    /**
     * 新增报表模板
     *
     * @param context 调用上下文
     * @param report 报表信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/addReportTemplate")
    @Consumes("application/json")
    @Produces("application/json")
    Boolean addReportTemplate(HttpContext context, String report) throws ServiceException;

    /**
     * 删除报表模板
     *
     * @param context 调用上下文
     * @param reportId 报表ID
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/delReportTemplate")
    @Produces("application/json")
    Boolean delReportTemplate(HttpContext context, @QueryParam("reportId") String reportId) throws ServiceException;

    /**
     * 查询所有报表模板
     *
     * @param context 调用上下文
     * @return 报表模板列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getAllReportTemplates")
    @Produces("application/json")
    List<ReportTemplateNew> getAllReportTemplates(HttpContext context) throws ServiceException;

    /**
     * 查询报表目录
     *
     * @param context 调用上下文
     * @return 报表目录列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getDirPaths")
    @Produces("application/json")
    List<DirectoryDto> getDirPaths(HttpContext context) throws ServiceException;

    /**
     * 按路径查询目录信息
     *
     * @param context 调用上下文
     * @param reportpath 报表路径
     * @return 目录信息
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getPathInfoByPath")
    @Produces("application/json")
    DirectoryDto getPathInfoByPath(HttpContext context, @QueryParam("reportpath") String reportpath)
        throws ServiceException;

    /**
     * 查询报表模板
     *
     * @param context 调用上下文
     * @return 报表模板列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getReportTemplates")
    @Produces("application/json")
    List<ReportTemplateNew> getReportTemplates(HttpContext context) throws ServiceException;

    /**
     * 查询自定义报表模板
     *
     * @param context 调用上下文
     * @param domain 域
     * @param modelType 模型类型
     * @param userdefineFlag 自定义报表标志
     * @return 报表模板列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/getCustomReportTemplates")
    @Produces("application/json")
    List<ReportTemplateNew> getCustomReportTemplates(HttpContext context, @QueryParam("domain") String domain,
        @QueryParam("modelType") String modelType, @QueryParam("userdefineFlag") String userdefineFlag)
        throws ServiceException;

    /**
     * 新增域报表
     *
     * @param context 调用上下文
     * @param report 报表信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/insertDomianReport")
    @Produces("application/json")
    Boolean insertDomianReport(HttpContext context, @QueryParam("report") String report) throws ServiceException;

    /**
     * 修改报表模板
     *
     * @param context 调用上下文
     * @param report 报表信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/modifyReportTemplate")
    @Consumes("application/json")
    @Produces("application/json")
    Boolean modifyReportTemplate(HttpContext context, String report) throws ServiceException;

    /**
     * 修改报表模板所在路径
     *
     * @param context 调用上下文
     * @param templates 报表模板列表（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/modifyTemplatePath")
    @Produces("application/json")
    Boolean modifyTemplatePath(HttpContext context, @QueryParam("templates") String templates) throws ServiceException;

    /**
     * 按ID查询报表模板
     *
     * @param context 调用上下文
     * @param id 报表模板ID
     * @return 报表模板
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/selectTemplateById")
    @Produces("application/json")
    ReportTemplateNew selectTemplateById(HttpContext context, @QueryParam("id") String id) throws ServiceException;

    /**
     * 查询所有报表（含不可见报表）
     *
     * @param context 调用上下文
     * @return 域报表列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/showAllAndUnVisibleReport")
    @Produces("application/json")
    List<DomainReport> showAllAndUnVisibleReport(HttpContext context) throws ServiceException;

    /**
     * 查询所有可见报表
     *
     * @param context 调用上下文
     * @param dir 目录（未使用）
     * @return 域报表列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/showAllReport")
    @Produces("application/json")
    List<DomainReport> showAllReport(HttpContext context, @QueryParam("dir") String dir) throws ServiceException;

    /**
     * 更新域报表
     *
     * @param context 调用上下文
     * @param report 报表信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/updateAllReport")
    @Produces("application/json")
    Boolean updateAllReport(HttpContext context, @QueryParam("report") String report) throws ServiceException;

    /**
     * 更新报表模板内容
     *
     * @param context 调用上下文
     * @param report 报表信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/updateTemplateContext")
    @Consumes("application/json")
    @Produces("application/json")
    Boolean updateTemplateContext(HttpContext context, String report) throws ServiceException;

    /**
     * 注册报表信息
     *
     * @param httpContext 调用上下文
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/registerReportInfo")
    void registerReportInfo(HttpContext httpContext) throws ServiceException;

    /**
     * 新增列宽
     *
     * @param context 调用上下文
     * @param columnWidth 列宽信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @PUT
    @Path("/columnWidth")
    @Produces("application/json")
    Boolean insertColumnWidth(HttpContext context, @QueryParam("columnWidth") String columnWidth)
        throws ServiceException;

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

    /**
     * 按ID查询列宽
     *
     * @param context 调用上下文
     * @param id 列宽ID
     * @return 列宽列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/columnWidthById")
    @Produces("application/json")
    List<ColumnWidth> columnWidthById(HttpContext context, @QueryParam("id") String id) throws ServiceException;

    /**
     * 更新列宽
     *
     * @param context 调用上下文
     * @param columnWidth 列宽信息（JSON）
     * @return 是否成功
     * @throws ServiceException 调用异常
     */
    @POST
    @Path("/columnWidth")
    @Produces("application/json")
    Boolean updateColumnWidth(HttpContext context, @QueryParam("columnWidth") String columnWidth)
        throws ServiceException;

    /**
     * 查询导入数据
     *
     * @param httpContext 调用上下文
     * @return 导入数据列表
     * @throws ServiceException 调用异常
     */
    @GET
    @Path("/importDatas")
    @Produces("application/json")
    List<ImportData> queryImportDatas(HttpContext httpContext) throws ServiceException;

    /**
     * 修改导入数据
     *
     * @param httpContext 调用上下文
     * @param importDatas 导入数据列表
     * @return 修改结果
     * @throws ServiceException 调用异常
     */
    @PUT
    @Path("/importDatas")
    @Consumes("application/json")
    @Produces("text/plain")
    String changeImportDatas(HttpContext httpContext, List<ImportData> importDatas) throws ServiceException;
}
