/*
 * Wraps the remote report-framework REST endpoints for report templates, directory paths,
 * domain-to-report relations, column widths and import data. Each public method calls one
 * endpoint, except queryColumnWidth, which picks between two. Every call builds a fresh
 * RestfulParametes and a fresh RestAdapter over RestfulBackendProxy.getRestful(), then sends a
 * GET, POST or PUT and maps the reply. Boolean writes are true only on HTTP 200, and queries are
 * parsed from the JSON body with JsonUtil. All methods but addReportTemplate catch
 * ServiceException, log it, and return an empty list, false, null or FAIL instead of throwing. The
 * class holds only constants, so its calls need no particular order.
 */
package com.ralledor.app.sbf.report.dao;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.io.EofException;

/**
 *    类功能:报表模板--请求管理层接口
 **/
public class ReportTemplateReqDao{
    public static final String SUCCESS = "success";

    /**
     * Returned by changeImportData when the response or its body is null, or when the call throws
     * ServiceException.
     */
    public static final String FAIL = "fail";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTemplateReqDao.class);

    /**
     * Used as the Content-Type header value only by the methods that send a whole JSON document as
     * the raw body. Methods that pass values through put() leave the header unset.
     */
    private static final String DATA_CODE_TYPE = "application/json;charset=UTF-8";

    private static final String HEADER_CONTENT = "Content-Type";

    /**
     * 这个函数是增加报表模板
     *
     * @param report 与前端交互的实体
     * @return boolean true, 增加成功, false, 增加失败
     */
    public boolean addReportTemplate(final ReportTemplateNew report)
        throws ServiceException, EofException {
        // Unlike the other methods, this one has no try/catch, so a ServiceException from the
        // adapter reaches the caller instead of becoming false.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
        // The whole template is serialized to JSON and sent as the raw request body, so the field
        // names on the wire follow ReportTemplateNew's JSON mapping.
        restfulParametes.setRawData(JsonUtil.toJson(report));
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/addReportTemplate", restfulParametes);

        // Only status 200 counts as success. Any other code gives false, including other 2xx codes
        // such as 201 or 204.
        if(response.getStatus() != 200){
            return false;
        }else {
            return true;
        }
    }

    /**
     * 这个函数是获取自定义报表模板
     *
     * @return 报表模板列表, 失败时为空列表
     */
    public List<ReportTemplateNew> getCustomReportTemplates(String domain, String modelType, String userdefineFlag)
        throws ServiceException {
        try {
            LOGGER.warn("[Begin] : getCustomReportTemplates is begin, " +
                    "the request is domain={} &modelType={}&userdefineFlag={}",
                    domain, modelType, userdefineFlag);

            // The three filters below are sent as separate named parameters on a GET, with no JSON
            // body and no Content-Type header.
            String url = "/rest/reportframework/v1/srv/report/getCustomReportTemplates";
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("domain", domain);
            restfulParametes.put("modelType", modelType);
            restfulParametes.put("userdefineFlag", userdefineFlag);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url,restfulParametes);
            // A null response and a non-200 status are handled the same way: a log line and a new
            // empty list. This path never returns null.
            if (null ==response|| response.getStatus() != 200) {
                LOGGER.error("[Response] : getCustomReportTemplates response error.");
                return new ArrayList<ReportTemplateNew>();
            }
            String responseContent = response.getResponseContent();
            List<ReportTemplateNew> rsp = JsonUtil.jsonToList(responseContent, ReportTemplateNew.class);
            // An empty parsed list is logged together with the raw body and replaced by a fresh
            // empty list. A reply of [] therefore looks the same to the caller as a failed call.
            if (rsp.isEmpty()) {
                LOGGER.warn("[ResponseObj] : getCustomReportTemplates req is null, content is {}",
                        response.getResponseContent());
                return new ArrayList<ReportTemplateNew>();
            }
            // The result is serialized to JSON a second time only for this log line, which adds a
            // full serialization pass for large lists.
            LOGGER.warn("[end] : getCustomReportTemplates is end, the rsp is {}", JsonUtil.toJson(rsp));
            return rsp;
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : getCustomReportTemplates failed, msg is {}", e.getMessage());
            return new ArrayList<ReportTemplateNew>();
        }
    }

    /**
     * 这个函数是获取报表模板
     *
     * @return 报表模板列表, 失败时为空列表
     */
    public List<ReportTemplateNew> getReportTemplates()
            throws ServiceException {
        try {
            LOGGER.warn("[Begin] : getReportTemplates is begin");

            // No parameters are added, so the endpoint is called without the domain, modelType and
            // userdefineFlag filters used by getCustomReportTemplates.
            RestfulParametes restfulParametes = new RestfulParametes();

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/getReportTemplates",restfulParametes);
            if (null ==response|| response.getStatus() != 200) {
                LOGGER.error("[Response] : getReportTemplates response error.");
                return new ArrayList<ReportTemplateNew>();
            }
            String strReturn = response.getResponseContent();
            List<ReportTemplateNew> rsp = JsonUtil.jsonToList(strReturn, ReportTemplateNew.class);
            // Same empty-result handling as getCustomReportTemplates: an empty parse is logged
            // with the raw body and a new empty list is returned.
            if (rsp.isEmpty()) {
                LOGGER.warn("[ResponseObj] : getReportTemplates req is null, content is {}",
                        response.getResponseContent());
                return new ArrayList<ReportTemplateNew>();
            }
            LOGGER.warn("[end] : getReportTemplates is end, the rsp is {}", JsonUtil.toJson(rsp));
            return rsp;
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : getReportTemplates failed, msg is {}", e.getMessage());
            return new ArrayList<ReportTemplateNew>();
        }
    }


    /**
     * 这个函数是取得所有的报表模板
     * @return list List的报表
     */
    public List<ReportTemplateNew> getAllReportTemplates() {
        try {
            LOGGER.warn("[Begin] : getAllReportTemplates is begin");

            RestfulParametes restfulParametes = new RestfulParametes();

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/getAllReportTemplates",restfulParametes);
            if (null ==response|| response.getStatus() != 200) {
                // The conditional expression keeps the log argument from dereferencing a null
                // response. getResponseContent() is called only when a response object exists.
                LOGGER.warn("[Response] : getReportTemplates req is null, content is {}", (null == response ? "" : response.getResponseContent()));
                return new ArrayList<ReportTemplateNew>();
            }
            // Unlike getReportTemplates, the parsed list is returned as it is, even when it is
            // empty, with no extra warning.
            List<ReportTemplateNew> rsp = JsonUtil.jsonToList(response.getResponseContent(), ReportTemplateNew.class);
            LOGGER.warn("[End] : getAllReportTemplates is end");
            return rsp;
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : getAllReportTemplates failed, msg is {}", e.getMessage());
            return new ArrayList<ReportTemplateNew>();
        }
    }

    /**
     * 这个函数是用来删除报表模板
     *
     * @param reportId 删除报表的id
     * @return boolean true, 删除成功, false, 删除失败
     */
    public boolean delReportTemplate(String reportId) {
        LOGGER.warn("[Begin] : delReportTemplate is begin");
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The id goes as a single named parameter on a POST rather than as a JSON body, so no
            // Content-Type header is set here.
            restfulParametes.put("reportId", reportId);
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/delReportTemplate", restfulParametes);
            // Any status other than 200 is logged with the reportId and reported as false. The
            // reportId is also logged when the call throws.
            if(null== response || response.getStatus() != 200){
                LOGGER.error("[Response] : delete reporttemplate failed, reportId is: {}", reportId);
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : delete reporttemplate failed and get the catch, reportId is: {}",reportId);
            return false;
        }
    }

    /**
     * 这个函数是来修改报表模板
     *
     * @param report 报表模板修改内容
     * @return boolean true, 修改成功, false, 修改失败
     */
    public boolean modifyReportTemplate(ReportTemplateNew report) {
        LOGGER.warn("[Begin] : modifyReportTemplate is begin");
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
            // Sent the same way as addReportTemplate: the full JSON document as the raw body with
            // the JSON Content-Type header.
            restfulParametes.setRawData(JsonUtil.toJson(report));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/modifyReportTemplate", restfulParametes);
            if(null== response|| response.getStatus() != 200){
                // report.getName() is read on both failure paths, so report must be non-null for
                // the failure logging to work.
                LOGGER.error("[Response] : modifyReportTemplate failed. reprt is : {}", report.getName());
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : modifyReportTemplate failed and geet the catch. reprt is : {}",report.getName());
            return false;
        }

    }

    /**
     * 获取报表目录路径列表
     * @return 目录列表, 失败时为空列表
     */
    public List<DirectoryDto> getDirPaths(){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/getDirPaths",restfulParametes);
            if (null ==response|| response.getStatus() != 200) {
                LOGGER.error("[Response] : response of getDirPaths Error.");
                return new ArrayList<DirectoryDto>();
            }
            // The parsed directory list is returned directly, without the empty-list check that
            // the template queries apply.
            return JsonUtil.jsonToList(response.getResponseContent(), DirectoryDto.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: do getDirPaths failed.");
            return new ArrayList<DirectoryDto>();
        }
    }

    /**
     * 这个函数是用来修改报表模板的模板位置
     */
    public boolean modifyTemplatePath(List<ReportTemplateNew> templates) {
        LOGGER.warn("[Begin] : modifyTemplatePath is begin");

        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The whole list is encoded as one JSON array string under the single parameter name
            // templates, so every template moves in one request, in list order.
            restfulParametes.put("templates",JsonUtil.toJson(templates));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/modifyTemplatePath", restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("response of modifyTemplatePath Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("ServiceException: do modifyTemplatePath failed.");
            return false;
        }
    }

    /**
     * 这个函数主要是用来上传报表模板的上下文
     */
    public boolean updateTemplateContext(ReportTemplateNew report) {
        LOGGER.warn("[Begin] : updateTemplateContext is begin");
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
            // The template is sent whole as a raw JSON body, which is the same encoding as
            // modifyReportTemplate but a different endpoint.
            restfulParametes.setRawData(JsonUtil.toJson(report));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/updateTemplateContext", restfulParametes);

            if(null == response || response.getStatus() != 200){
                LOGGER.error("[response] : response of updateTemplateContext Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do updateTemplateContext failed.");
            return false;
        }
    }

    /**
     * 根据模板id，获取报表模板
     */
    public ReportTemplateNew selectTemplateById(String id) {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The template id is sent as the single named parameter id on a GET.
            restfulParametes.put("id",id);
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/selectTemplateById",restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of selectTemplateById Error.");
                // Failure returns null here, not an empty object, so callers must null-check the
                // result before reading fields from it.
                return null;
            }
            // fromJson binds the body to one ReportTemplateNew, unlike the list queries, which use
            // jsonToList.
            return JsonUtil.fromJson(response.getResponseContent(), ReportTemplateNew.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : ServiceException: do selectTemplateById failed.msg is {}",e.getMessage());
            return null;
        }
    }

    /**
     * 根据路径获取目录信息
     */
    public DirectoryDto getPathInfoByPath(String path) throws EofException {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The path is passed under the parameter name reportpath. Only ServiceException is
            // caught, so any other exception propagates to the caller.
            restfulParametes.put("reportpath",path);
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/getPathInfoByPath",restfulParametes);
            if (null ==response|| response.getStatus() != 200) {
                LOGGER.error("[response] : response of getPathInfoByPath Error.");
                // As with selectTemplateById, a null response or non-200 status yields null rather
                // than an empty DirectoryDto.
                return null;
            }
            return JsonUtil.fromJson(response.getResponseContent(), DirectoryDto.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : ServiceException: do getPathInfoByPath failed. msg is {}",e.getMessage());
            return null;
        }
    }

    /**
     * 增加目录路径
     */
    public boolean addDirPath(DirectoryDto dir) {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The directory is JSON-encoded into the one named parameter dir instead of being sent
            // as a raw body.
            restfulParametes.put("dir",JsonUtil.toJson(dir));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/addDirPath", restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of addDirPath Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do showAllReport failed.");
            return false;
        }

    }


    /**
     * 专用作展示的报表列表接口
     */
    public List<DomainReport> showAllReport() {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            // No parameters are sent. showAllAndUnVisibleReport reaches a separate endpoint for
            // the list that includes invisible entries.
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/showAllReport",restfulParametes);
            if(response.getStatus() != 200){
                return new ArrayList<DomainReport>();
            }
            // The body is parsed into DomainReport items and returned without an emptiness check.
            return JsonUtil.jsonToList(response.getResponseContent(),DomainReport.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do showAllReport failed. msg is {}",e.getMessage());
            return new ArrayList<DomainReport>();
        }
    }

    /**
     * 插入域跟报表的关系
     */
    public boolean insertDomianReport(DomainReport report) {
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // A single DomainReport is sent as a JSON string under the parameter name report.
            // updateAllReport uses the same encoding on another endpoint.
            restfulParametes.put("report",JsonUtil.toJson(report));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/insertDomianReport", restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of insertDomianReport Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do insertDomianReport failed.");
            return false;
        }
    }

    /**
     * 修改域跟报表的关系
     */
    public boolean updateAllReport(DomainReport report){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // Same encoding as insertDomianReport: one DomainReport as the JSON string parameter
            // report, but posted to the update endpoint.
            restfulParametes.put("report",JsonUtil.toJson(report));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/updateAllReport", restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of updateAllReport Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do updateAllReport failed.");
            return false;
        }

    }

    /**
     * 展示所有的报表模板和域间关系，包括不可见的
     */
    public List<DomainReport> showAllAndUnVisibleReport(){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            // A null response or non-200 status is logged and turned into a new empty list, as in
            // the other list queries.
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/showAllAndUnVisibleReport",restfulParametes);
            if(null ==response|| response.getStatus() != 200){
                LOGGER.error("[Response] : response of showAllAndUnVisibleReport Error.");
                return new ArrayList<DomainReport>();
            }
            return JsonUtil.jsonToList(response.getResponseContent(),DomainReport.class);
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do showAllAndUnVisibleReport failed.");
            return new ArrayList<DomainReport>();
        }
    }

    /**
     * 获取列宽
     */
    public List<ColumnWidth> queryColumnWidth(String id){
        // The parameters, adapter and response are declared before the try so that both branches
        // below can assign them and the shared status check can read them.
        RestfulParametes restfulParametes = new RestfulParametes();
        RestAdapter restAdapter;

        RestfulResponse response;
        try {
            // A non-null id selects the per-id endpoint and sends id as a parameter. Null selects
            // the general column-width endpoint with no parameters. An empty string is not null,
            // so "" still takes the per-id branch.
            if(null!= id){
                restfulParametes.put("id",id);
                restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
                response = restAdapter.get("/rest/reportframework/v1/srv/report/columnWidthById",restfulParametes);
            }else {
                restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
                response = restAdapter.get("/rest/reportframework/v1/srv/report/columnWidth",restfulParametes);
            }
            // Status 200 returns the parsed ColumnWidth list. Any other status is logged and
            // returns a new empty list.
            if(200==response.getStatus()){
                return JsonUtil.jsonToList(response.getResponseContent(),ColumnWidth.class);
            }else {
                LOGGER.error("[Response] : response of queryColumnWidth Error.");
                return new ArrayList<ColumnWidth>();
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do queryColumnWidth failed.");
            return new ArrayList<ColumnWidth>();
        }
    }

    /**
     * 插入列宽信息
     */
    public boolean insertColumnWidth(ColumnWidth columnWidth){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("columnWidth",JsonUtil.toJson(columnWidth));

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            // Insert sends PUT and update sends POST to the same column-width path, so the HTTP
            // verb alone tells the two operations apart.
            RestfulResponse response = restAdapter.put("/rest/reportframework/v1/srv/report/columnWidth",restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of insertColumnWidth Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do insertColumnWidth failed.");
            return false;
        }
    }

    /**
     * 更新列宽信息
     */
    public boolean updateColumnWidth(ColumnWidth columnWidth){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            // Encoded like insertColumnWidth, as one JSON string under columnWidth, but sent with
            // POST.
            restfulParametes.put("columnWidth",JsonUtil.toJson(columnWidth));

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.post("/rest/reportframework/v1/srv/report/columnWidth",restfulParametes);
            if(null == response || response.getStatus() != 200){
                LOGGER.error("[Response] : response of updateColumnWidth Error.");
                return false;
            }else {
                return true;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do updateColumnWidth failed.");
            return false;
        }
    }
    /**
     * Sends the import rows as a raw JSON array with PUT and returns the body text of the reply as
     * the method result.
     */
    public String changeImportData(List<ImportData> importDatas){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader(HEADER_CONTENT, DATA_CODE_TYPE);
            restfulParametes.setRawData(JsonUtil.toJson(importDatas));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());

            RestfulResponse response = restAdapter.put("/rest/reportframework/v1/srv/report/importDatas",restfulParametes);
            // Here the result depends on whether a body is present, not on the status code. Any
            // non-null content is returned to the caller as it is, whatever the status.
            if(null == response
                    || null == response.getResponseContent()){
                LOGGER.error("[Response] : response of changeImportData Error.");
                return FAIL;
            }else {
                return response.getResponseContent();
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do changeImportData failed.");
            return FAIL;
        }
    }

    /**
     * Reads the import rows with GET and binds them through TypeRef. It returns null, not an empty
     * list, when the response or its body is null or when ServiceException is thrown.
     */
    public List<ImportData> queryImportData(){
        try {
            RestfulParametes restfulParametes = new RestfulParametes();

            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            RestfulResponse response = restAdapter.get("/rest/reportframework/v1/srv/report/importDatas",restfulParametes);

            if(null == response
                    || null == response.getResponseContent()){
                LOGGER.error("[Response] : response of queryImportData Error.");
                return null;
            }else {
                // The TypeRef instance carries the full generic type List<ImportData>, so each
                // JSON array element is bound to an ImportData object and not to a plain map.
                return JsonUtil.fromJson(response.getResponseContent(),new TypeRef());
            }

        } catch (ServiceException e) {
            LOGGER.error("[ServiceException] : do queryImportData failed.");
            return null;
        }
    }

    /**
     * A named subclass of Jackson's TypeReference fixes List<ImportData> as its type argument. A
     * plain Class token cannot express that type, because generic parameters are erased at
     * runtime.
     */
    private static class TypeRef extends TypeReference<List<ImportData>>{

    }
}
