/*
 * Manages report templates kept behind several DAOs. It lists and filters them by directory, name,
 * period, data source and model type; creates, modifies, moves, deletes and imports them; exports
 * them to files; and keeps column widths and domain report display settings. Most reads load every
 * template from reportTemplateReqDao and filter in memory through convertIndexReportMap,
 * getReportDicContent and setRet, which drop invisible templates and key the result by template
 * id. Creation validates the JSON content, puts the path under "/Root", rejects duplicate names,
 * attaches a directory or a class object depending on the data source, and then inserts.
 * User-facing writes record a localized operation log on their success and failure paths, and
 * reportTemplateReqDao is set only through its setter, so that must run before templates are read
 * or written.
 */
package com.ralledor.app.sbf.report.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportPathDao;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportTemplateDao;
import com.huawei.clouddragon.reportframeworkservice.dao.inf.IReportModelsDao;
import com.huawei.clouddragon.utrafficreportservice.model.ColumnWidth;
import com.huawei.clouddragon.utrafficreportservice.model.DirectoryDto;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportBasicInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateWebsite;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.app.sbf.report.Constants;
import com.ralledor.app.sbf.report.bean.Condition;
import com.ralledor.app.sbf.report.bean.Ds;
import com.ralledor.app.sbf.report.bean.ICondition;
import com.ralledor.app.sbf.report.bean.ImportData;
import com.ralledor.app.sbf.report.bean.Namemap;
import com.ralledor.app.sbf.report.bean.OCondition;
import com.ralledor.app.sbf.report.bean.QueryCondition;
import com.ralledor.app.sbf.report.bean.ReportDic;
import com.ralledor.app.sbf.report.bean.TemplateInput;
import com.ralledor.app.sbf.report.dao.ReportTemplateReqDao;
import com.ralledor.app.sbf.report.service.inf.IReportTemplateService;
import com.misara.app.report.model.iweb.CustomizedReport;
import com.misara.app.report.util.Const;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.FileUtil;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.common.util.UUIDUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.io.EofException;
import org.springframework.beans.factory.annotation.Autowired;

public class ReportTemplateService implements IReportTemplateService {

    /**
     * 报表模板操作失败
     */
    public static final String TEMPLATE_FAIL = "operate report template fail.";

    /**
     * 传入参数不合法
     */
    public static final String PARAMETER_IS_INVALID = "input parameter is invalid";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportTemplateService.class);

    /**
     * Used only by exportTemplates, to turn the list of directory paths into a JSON array.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * When the data source equals this value, creation resolves a directory path object for the
     * template, and the duplicate check compares each template's own directory path.
     */
    private static final String DATASOURCE_MISARA = "Misara";

    /**
     * When the data source equals this value, creation attaches a report class instead of a
     * directory and registers the report remotely through callFuction after the insert; the
     * duplicate check then reads the report table path rows.
     */
    private static final String DATASOURCE_IWEB = "iweb";

    /**
     * One of the two accepted userdefineFlag values; checkUserdefineFlag also accepts "0".
     */
    private static final String REPORT_DISPLAY = "1";

    /**
     * Not autowired like the other DAOs: setReportTemplateReqDao is its only assignment, and most
     * public methods dereference it.
     */
    private ReportTemplateReqDao reportTemplateReqDao;

    @Autowired
    private ReportTemplateDao reportTemplateDao;

    @Autowired
    private IReportModelsDao reportModelDao;

    @Autowired
    private ReportPathDao reportPathDao;

    /**
     * A null path and name in exact mode make setRet keep every visible template, keyed by
     * template id.
     */
    @Override
    public Map<String, ReportTemplateNew> getReportTemplates() throws ServiceException {

        // 无筛选条件，查询所有的报表模板
        return getReportTemplatesByPath(null, null, false);
    }

    /**
     * Unlike most reads, this one goes through reportTemplateDao and filters by data source and
     * model type in the query. convertIndexReportMap then only drops invisible templates, because
     * path and name are null.
     */
    @Override
    public Map<String, ReportTemplateNew> getReportTemplateByModelType(String dsName, String modelType) throws ServiceException {
        // 根据数据源和模型类型查询所有符合条件的模板
        List<ReportTemplateNew> templates = reportTemplateDao.getReportTemplatesByDs(dsName, modelType);
        return convertIndexReportMap(templates, null, null, false);
    }

    /**
     * Returns null rather than an empty map in three cases: a given modelType fails validation, a
     * given userdefineFlag fails validation, or both are null. Callers must test for null. Each
     * check applies only to a non-null value, so a valid modelType with a null userdefineFlag
     * passes. Matching templates come from the custom query, are reduced to visible ones and are
     * then narrowed by period when one is given.
     */
    @Override
    public Map<String, ReportTemplateNew> getCustomReportTemplates(String period, String domain, String modelType, String userdefineFlag)
            throws ServiceException {
        // 检查modelType的合法性
        if (modelType != null) {
            if (!checkModeType(modelType)) {
                LOGGER.error("getCustomReportTemplates: modelType is invaild");
                return null;
            }
        }

        // 检查userdefineFlag的合法性
        if (userdefineFlag != null) {
            if (!checkUserdefineFlag(userdefineFlag)) {
                LOGGER.error("getCustomReportTemplates: userdefineFlag is invaild");
                return null;
            }
        }

        // 检查modelType和userdefineFlag，都为空表示未指定
        if (userdefineFlag == null && modelType == null) {
            LOGGER.error("getCustomReportTemplates: both userdefineFlag and modelType is null");
            return null;
        }

        // 查询模板，过滤查询条件为domain,modelType和userdefineFlag
        List<ReportTemplateNew> templates = reportTemplateReqDao.getCustomReportTemplates(domain, modelType, userdefineFlag);

        Map<String, ReportTemplateNew> baseInfoMap = convertIndexReportMap(templates, null, null, false);
        // Without a period, every visible template from the query is returned. With one,
        // doPeriodFilter keeps only templates that list that exact period.
        if (period != null) {
            return doPeriodFilter(baseInfoMap, period);
        }
        return baseInfoMap;
    }

    /**
     * Runs in fuzzy mode: setRet keeps templates in path or in any directory below it whose name
     * and the given name contain one another. A blank path searches from "/Root". For example,
     * path "/Root/a" with name "day" keeps a template "Traffic day" stored in "/Root/a/b", but not
     * one stored in "/Root/ab".
     */
    @Override
    public Map<String, ReportTemplateNew> getReportTemplates(String path, String name) throws ServiceException {

        String newPath = path;
        if (StringUtils.isBlank(path)) {
            newPath = "/Root";
        }

        // 按报表模板名称过滤，过滤查询条件必须是报表模板所属目录的子目录，即path为上级目录
        return getReportTemplatesByPath(newPath, name, true);
    }

    /**
     * The parse only serves to reject text that JsonUtil cannot read, which it reports as
     * IllegalArgumentException. The parsed value is discarded, and the original string is what
     * gets stored. The result is true only when saveContentFieldInTemplate reports more than zero
     * affected rows, so an unknown reportId gives false rather than an exception.
     */
    @Override
    public boolean saveGroupInfo(String groupInfo, String reportId) throws ServiceException {
        try {
            JsonUtil.fromJson(groupInfo, Object.class);
        } catch (IllegalArgumentException e) {
            LOGGER.error("saveGroupInfo to template, check param failed, groupInfo isn't a json string, message:{}", e.getMessage());
            return false;
        }
        String fieldName = "groupInfo";
        boolean result = reportTemplateDao.saveContentFieldInTemplate(fieldName, groupInfo, reportId) > 0;
        if (!result) {
            LOGGER.error("saveGroupInfo to template, Failed to operate the database.");// update failed
        }
        return result;
    }

    /**
     * Merges two kinds of entry into one map. Templates stored directly in parentPath are keyed by
     * template id. Immediate subdirectories are keyed by their single name segment and serialized
     * as type 0 entries whose path is parentPath plus "/" plus that name. For parentPath "/Root"
     * and a stored directory "/Root/a/b", the entry is key "a" with path "/Root/a". A directory
     * name equal to a template id replaces that template's entry, because directories are added
     * second.
     */
    @Override
    public Map<String, String> getReportTemplatesAndSpecPaths(String parentPath) throws ServiceException {
        Map<String, String> result = new HashMap<>();

        // 加载在parentPath目录下的报表模板
        Map<String, ReportTemplateNew> contentsMap = getReportTemplatesByPath(parentPath, null, false);
        for (Map.Entry<String, ReportTemplateNew> entry : contentsMap.entrySet()) {
            result.put(entry.getKey(), JsonUtil.toJson(entry.getValue()));
        }

        // 获取在parentPath目录下的目录
        List<String> paths = getSpecPaths(parentPath, false);
        if (null == paths) {
            throw generateSvcException(TEMPLATE_FAIL, "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }

        if (!paths.isEmpty()) {
            for (String path : paths) {
                ReportTemplateWebsite dir = new ReportTemplateWebsite();
                dir.setPath(parentPath + "/" + path);
                dir.setName(path);
                dir.setType(0);
                result.put(path, JsonUtil.toJson(dir));
            }
        }

        return result;
    }

    /**
     * Exact mode, so only templates whose directory path equals parentPath are listed, not those
     * in deeper directories. A null parentPath lists every visible template.
     */
    @Override
    public List<ReportBasicInfo> getAllReports(String parentPath) throws ServiceException {
        // 加载在parentPath目录下的所有报表模板
        Map<String, ReportTemplateNew> contentsMap = getReportTemplatesByPath(parentPath, null, false);
        List<ReportBasicInfo> basicList = new ArrayList<>(contentsMap.size());
        for (ReportTemplateNew template : contentsMap.values()) {
            ReportBasicInfo basic = convert(template);
            basicList.add(basic);
        }

        return basicList;
    }

    /**
     * Copies seven summary fields; content, type and the path object are not carried into
     * ReportBasicInfo.
     */
    private ReportBasicInfo convert(ReportTemplateNew template) {
        ReportBasicInfo basic = new ReportBasicInfo();
        basic.setTemplateId(template.getTemplateId());
        basic.setAuthor(template.getAuthor());
        basic.setCreateTime(template.getCreateTime());
        basic.setDatasource(template.getDatasource());
        basic.setName(template.getName());
        basic.setPathId(template.getPathId());
        basic.setUpdateTime(template.getUpdateTime());
        return basic;
    }

    /**
     * Each entry carries only a path, rebuilt from parentPath and one immediate child name. With
     * parentPath "/Root" and stored directories "/Root/a/b" and "/Root/c", the result is "/Root/a"
     * and "/Root/c".
     */
    @Override
    public List<DirectoryDto> getAllPaths(String parentPath) throws ServiceException {
        //  获取在parentPath目录下的所有目录
        List<DirectoryDto> pathList = new ArrayList<>();
        List<String> paths = getSpecPaths(parentPath, false);
        for (String path : paths) {
            DirectoryDto dir = new DirectoryDto();
            dir.setPath(parentPath + "/" + path);
            pathList.add(dir);
        }

        return pathList;
    }

    /**
     * 查询数据库获取所有目录，查询指定目录的所有目录，并转换为字符串
     * param 父级目录的路径
     * return 指定目录的所有目录
     */
    private List<String> getSpecPaths(String parentpath, boolean isAll) {
        // Reads every directory row on each call. With isAll, it returns the full stored paths at
        // or below parentpath, parentpath itself included. Otherwise it returns the distinct first
        // name segments below parentpath, in first-seen order. A null row list gives an empty
        // list.
        List<DirectoryDto> dirPath = reportTemplateReqDao.getDirPaths();
        List<String> paths = new ArrayList<>();
        if (null == dirPath) {
            return paths;
        }
        String[] childDir = null;

        for (DirectoryDto pathObj : dirPath) {
            String p = pathObj.getPath();
            // A row with a null path ends the scan at once and returns what has been gathered so
            // far; later rows are not examined.
            if (p == null) {
                return paths;
            }
            // 过滤出指定目录路径
            if (p.equals(parentpath) || p.startsWith(parentpath + "/")) {
                // 获取指定目录下的所有目录
                if (isAll) {
                    // Full paths are added without a duplicate check, so a path repeated in the
                    // rows appears more than once.
                    paths.add(p);
                } else {
                    // The length test skips parentpath itself, and the "/" in the prefix test
                    // keeps a sibling such as "/Rootx" from matching "/Root". For parentpath
                    // "/Root" and p "/Root/a/b", dirName is "a/b" and only "a" is kept;
                    // List.contains keeps each name once.
                    if (p.length() > parentpath.length()) {
                        String dirName = p.substring(parentpath.length() + 1, p.length());
                        // 获取指定目录的下一级目录名称
                        if (dirName.contains("/")) {
                            childDir = dirName.split("/");
                            if (!paths.contains(childDir[0])) {
                                paths.add(childDir[0]);
                            }
                        } else if (!paths.contains(dirName)) {
                            paths.add(dirName);
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * This public form returns full paths at or below parentPath, parentPath itself included,
     * rather than child names.
     */
    @Override
    public List<String> getSpecPaths(String parentPath) throws ServiceException {
        List<String> paths = getSpecPaths(parentPath, true);
        if (paths == null) {
            throw generateSvcException(TEMPLATE_FAIL, "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        return paths;
    }

    /**
     * 查询指定目录的报表内容，按指定的条件进行过滤，并转换为ReportTemplate对象
     * path 要过滤的路径，为空表示不筛选
     * rtName 要过滤的报表名称，为空表示不筛选
     * isMatching 是否是模糊匹配，true为模糊匹配，false为精确匹配
     * return 指定条件报表的内容
     */
    private Map<String, ReportTemplateNew> getReportTemplatesByPath(String path, String rtName, boolean isMatching)
            throws ServiceException {
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        return convertIndexReportMap(templates, path, rtName, isMatching);
    }

    /**
     * Finds the period list by template type. Type 1 reads "period" inside "query_condition", and
     * Constants.COMBO_TYPE reads "combo_period". Any other type, or a missing list, drops the
     * template. Elements are compared by toString with exact, case-sensitive equality. With
     * content {"query_condition":{"period":["day","week"]}}, period "week" keeps the template and
     * "Week" drops it.
     */
    private Map<String, ReportTemplateNew> doPeriodFilter(Map<String, ReportTemplateNew> baseInfoMap, String period) {
        Map<String, ReportTemplateNew> matchPeriodMap = new HashMap<>();
        for (Map.Entry<String, ReportTemplateNew> entry : baseInfoMap.entrySet()) {
            boolean periodMatchFlag = false;
            // 得到文件名称
            String reportId = entry.getKey();
            // 得到文件内容，内容为json串
            ReportTemplateNew reportTemplate = entry.getValue();
            int reportType = reportTemplate.getType();
            String content = reportTemplate.getContent();
            JSONObject contentJson = JSONObject.parseObject(content);

            // 根据文件类型得到文件内容里面的周期列表
            JSONArray contentPeriod = null;

            // type=1与type=2的模板文件中周期列表的key不相同
            if (1 == reportType) {
                // 得到查询条件
                JSONObject queryCondition = contentJson.getJSONObject("query_condition");
                // 得到周期列表
                contentPeriod = queryCondition == null ? null : queryCondition.getJSONArray("period");
            } else if (Constants.COMBO_TYPE == reportType) {
                contentPeriod = contentJson.getJSONArray("combo_period");
            }

            if (contentPeriod == null) {
                continue;
            }

            // 遍历周期列表，比较要查询的周期是否在模板文件的周期列表中
            for (Object object : contentPeriod) {
                if (object.toString().equals(period)) {
                    periodMatchFlag = true;
                    break;
                }
            }
            if (periodMatchFlag) {
                matchPeriodMap.put(reportId, reportTemplate);
            }
        }
        return matchPeriodMap;
    }

    /**
     * An empty list gives an empty map without filtering. Otherwise the visible templates that
     * pass the path and name filters are copied in by template id. The list must not be null,
     * because isEmpty is called on it first.
     */
    private Map<String, ReportTemplateNew> convertIndexReportMap(List<ReportTemplateNew> templates, String path, String rtName, boolean isMatching)
            throws ServiceException {
        Map<String, ReportTemplateNew> baseInfoMap = new HashMap<>();
        if (!templates.isEmpty()) {
            // 得到模板信息后，读取其中的content内容
            Map<String, ReportTemplateNew> reportDicMap = getReportDicContent(path, rtName, isMatching, templates);
            if (null == reportDicMap) {
                throw generateSvcException(TEMPLATE_FAIL, "3000030", Constants.CUSTOM_SERVICE_ERROR);
            }
            baseInfoMap.putAll(reportDicMap);
        }
        return baseInfoMap;
    }

    /**
     * Closes a resource that may be null and logs an IOException instead of rethrowing it. A
     * failing close inside writeFile's finally block therefore does not replace an exception
     * already thrown from its try block.
     */
    private void closeQuite(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            LOGGER.error("Close the resource failed, IOException.");
        }
    }

    /**
     * The map holds at most one entry, keyed by the requested id. An unknown id gives an empty
     * map, while a found template with null content throws.
     */
    @Override
    public Map<String, String> getReportTemplateContent(String id) throws ServiceException {
        Map<String, String> idContentMap = new HashMap<>();

        // 根据Id查询符合条件的模板
        ReportTemplateNew template = reportTemplateReqDao.selectTemplateById(id);
        if (null != template) {
            String content = template.getContent();
            if (null == content) {
                throw generateSvcException("read report template content fail, id is:" + id, "3000030", Constants.CUSTOM_SERVICE_ERROR);
            }
            idContentMap.put(id, content);
        }
        return idContentMap;
    }

    /**
     * The steps run in a fixed order. The stream is read as UTF-8, content of type 1 and combo
     * templates is validated, the path is normalized, and name and data source are checked. Next,
     * a name already used in the target location among same-source templates is rejected, and the
     * row is built with a new generated id, its directory or class and its model type. Then the
     * insert runs, and iweb reports are registered remotely. An exception from registration comes
     * after the row exists and before the success log is written.
     */
    @Override
    public String createReportTemplate(String path, String name, int type, String dataSource, String dsBasicUrl, String modelType, String userdefineFlag,
            HttpContext context, InputStream content) throws ServiceException, IOException {

        // The stream is consumed completely before any validation, so the caller cannot read it
        // again after this call.
        String contentString = IOUtils.toString(content, StandardCharsets.UTF_8);
        // type为1或2时才进行参数合法性校验
        checkInputParameter(type, contentString);

        String newPath = getNewPath(path);
        // The log detail is built from the raw name and data source before they are checked, so
        // failure entries still show what was submitted.
        String logDetail = getOperateLogDetail(name, dataSource);
        checkParams(name, dataSource, context, logDetail);

        // 根据数据源查询已有的报表模板
        List<ReportTemplateNew> templates = reportTemplateDao.getReportTemplatesByDs(dataSource, null);
        // Only templates of the same data source take part in the duplicate check, and an empty
        // list skips it.
        if (!templates.isEmpty()) {
            // 判断同名报表是否已存在
            boolean isDicExist = isDicExist(newPath, name, templates, dataSource);
            if (isDicExist) {
                recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.create", logDetail, false);
                throw generateSvcException(TEMPLATE_FAIL, "3000031", Constants.CUSTOM_SERVICE_ERROR);
            }
        }

        // The id is generated before the insert, so the same value is stored, returned and, for
        // iweb, sent as the report name in the registration request.
        String templateId = UUIDUtils.createBase64Uuid();
        ReportTemplateNew tempalte = new ReportTemplateNew();
        tempalte.setTemplateId(templateId);
        tempalte.setName(name);
        tempalte.setAuthor(HttpContextUtil.getUserName(context));
        tempalte.setUpdateTime(System.currentTimeMillis());
        tempalte.setCreateTime(System.currentTimeMillis());
        tempalte.setType(type);
        tempalte.setDatasource(dataSource);
        tempalte.setDsbasicurl(dsBasicUrl);
        tempalte.setContent(contentString);

        // 归属路径
        dealPathAndClass(dataSource, contentString, newPath, tempalte);

        // 归属模型类型
        dealModelType(name, modelType, userdefineFlag, tempalte);

        // A failed insert records a failure log and throws before any remote registration is
        // tried.
        if (!reportTemplateReqDao.addReportTemplate(tempalte)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.create", logDetail, false);
            throw generateSvcException("create report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }

        // 自定义报表才调用注册功能
        if (DATASOURCE_IWEB.equals(dataSource)) {
            callFuction(dataSource, modelType, contentString, templateId);
        }

        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.create", logDetail, true);
        return templateId;
    }

    /**
     * Builds a lookup key from the data source, the model type and the fixed feature
     * "user-defined-report" and function "sendReportDefine", and asks reportTemplateDao for the
     * registration URL. It then posts groupId, reportName and indicatorRecords as JSON: groupId is
     * the query condition's res type id, and reportName is the new template id. Name map entries
     * with an empty gId are skipped, so gIds "g1", "" and "g2" send ["g1","g2"]. The response is
     * not inspected.
     */
    private void callFuction(String dataSource, String modelType, String contentString, String templateId) throws ServiceException {
        CustomizedReport report = new CustomizedReport();
        report.setDataSource(dataSource);
        report.setModelName(modelType);
        report.setRegFeature("user-defined-report");
        report.setRegFunction("sendReportDefine");
        TemplateInput templateInput = JsonUtil.fromJson(contentString, TemplateInput.class);
        String resTypeId = templateInput.getQueryCondition().getResTypeId();
        List<String> indicatorList = new ArrayList<>();
        List<Namemap> nameMap = templateInput.getNameMap();
        for (Namemap entity : nameMap) {
            if (StringUtils.isNotEmpty(entity.getGId())) {
                indicatorList.add(entity.getGId());
            }
        }
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("groupId", resTypeId);
        paraMap.put("reportName", templateId);
        paraMap.put("indicatorRecords", indicatorList);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.setRawData(JsonUtil.toJson(paraMap));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        String regUrl = reportTemplateDao.selectRegReportInfo(report);
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        restAdapter.post(regUrl, restfulParametes);
    }

    /**
     * Unlike getCustomReportTemplates, an invalid modelType or userdefineFlag does not stop
     * creation: the check logs an error, and the field is left unset.
     */
    private void dealModelType(String name, String modelType, String userdefineFlag, ReportTemplateNew tempalte) {
        if (modelType != null) {
            if (checkModeType(modelType)) {
                tempalte.setModelType(modelType);
                LOGGER.warn("tempalte name:{} modelType:{}", name, modelType);
            }
        }
        if (userdefineFlag != null) {
            if (checkUserdefineFlag(userdefineFlag)) {
                tempalte.setUserdefineFlag(userdefineFlag);
                LOGGER.warn("tempalte name:{} userdefineFlag:{}", name, userdefineFlag);
            }
        }
    }

    /**
     * For DATASOURCE_MISARA, pathId is a directory id, either reused or newly generated. For
     * DATASOURCE_IWEB, pathId holds the class id instead. Any other accepted data source leaves
     * pathId and both objects unset.
     */
    private void dealPathAndClass(String dataSource, String contentString, String newPath, ReportTemplateNew tempalte) throws IOException {
        if (dataSource.equals(DATASOURCE_MISARA)) {
            // 判断目录是否存在，存在则复用；不存在则生成新的目录信息
            DirectoryDto directoryDto = getPathObj(newPath);
            tempalte.setPathId(directoryDto.getPathId());
            tempalte.setPathObj(directoryDto);
        }
        if (dataSource.equals(DATASOURCE_IWEB)) {
            // 判断class是否存在，存在则复用；不存在则生成新的class信息
            ReportClassInfo classObj = getClassObj(contentString);
            tempalte.setPathId(classObj.getClassId());
            tempalte.setClassObj(classObj);
        }
    }

    /**
     * Each rejection records a failed create log before throwing. The data source must be a member
     * of Const.DATA_SOURCE_LIST.
     */
    private void checkParams(String name, String dataSource, HttpContext context, String logDetail) throws ServiceException {
        if (StringUtils.isBlank(name)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.create", logDetail, false);
            throw generateSvcException("report template name is empty.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        if (!Const.DATA_SOURCE_LIST.contains(dataSource)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.create", logDetail, false);
            throw generateSvcException("the param data source is illegal.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
    }

    /**
     * Blank input becomes "/Root". A path that does not start with "/Root" after trimming gets
     * "/Root" put before its trimmed form, so " /a " becomes "/Root/a". A path already starting
     * with "/Root" is returned unchanged, surrounding spaces included.
     */
    private String getNewPath(String path) {
        String newPath = path;
        if (StringUtils.isBlank(path)) {
            newPath = "/Root";
        } else if (!path.trim().startsWith("/Root")) {
            newPath = "/Root" + path.trim();
        }
        return newPath;
    }

    /**
     * The content is parsed again here and must carry a query condition, because its res type id
     * is read without a check. Without a given class type, the key is "report.userdefine/report."
     * plus the res type id, so res type id "123" gives "report.userdefine/report.123". A stored
     * class with that type is returned as it is, and the submitted class settings are ignored.
     * Otherwise, the new class gets a fresh id, a delExport that defaults to the JSON text
     * ["usedefine"], the submitted delPeriodSelect, and delMoreFunc fixed at 1.
     */
    private ReportClassInfo getClassObj(String contentString) throws IOException {
        TemplateInput input = JsonUtil.fromJson(contentString, TemplateInput.class);
        String resTypeId = input.getQueryCondition().getResTypeId();
        ReportClassInfo newClassInfo;
        if (input.getClassInfo() != null) {
            newClassInfo = input.getClassInfo();
        } else {
            newClassInfo = new ReportClassInfo();
        }
        String classType = newClassInfo.getClassType() == null ? "report.userdefine/report." + resTypeId : newClassInfo.getClassType();

        ReportClassInfo existClassObj = reportTemplateDao.getReportClassByType(classType);
        if (existClassObj != null) {
            return existClassObj;
        }

        ReportClassInfo classObj = new ReportClassInfo();
        String classId = UUIDUtils.createBase64Uuid();
        classObj.setClassId(classId);
        classObj.setClassType(classType);

        String delExport = newClassInfo.getDelExport() == null ? "[\"usedefine\"]" : newClassInfo.getDelExport();
        classObj.setDelExport(delExport);

        classObj.setDelPeriodSelect(newClassInfo.getDelPeriodSelect());
        classObj.setDelMoreFunc(1L);
        return classObj;
    }

    /**
     * A stored directory is returned with isExist set to true. A new one carries a freshly
     * generated id and the given path, with isExist left at its default.
     */
    private DirectoryDto getPathObj(String newPath) throws IOException {
        DirectoryDto pathObjDto = reportTemplateReqDao.getPathInfoByPath(newPath);
        if (pathObjDto != null) {
            pathObjDto.setIsExist(true);
            return pathObjDto;
        }
        DirectoryDto directoryDto = new DirectoryDto();
        String pathId = UUIDUtils.createBase64Uuid();
        directoryDto.setPathId(pathId);
        directoryDto.setPath(newPath);
        return directoryDto;
    }

    /**
     * Validity means membership in Const.MODEL_TYPE_LIST. The rejection is logged here, so callers
     * only act on the boolean.
     */
    private boolean checkModeType(String modelType) {
        if (!Const.MODEL_TYPE_LIST.contains(modelType)) {
            LOGGER.error("modelType is invalid");
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly "1" or "0"; values such as " 1" or "01" fail, because the comparison is
     * exact string equality.
     */
    private boolean checkUserdefineFlag(String userdefineFlag) {
        if (!REPORT_DISPLAY.equals(userdefineFlag) && !"0".equals(userdefineFlag)) {
            LOGGER.error("userdefineFlag is invalid");
            return false;
        }
        return true;
    }

    /**
     * regexPort rejects any backslash, colon, asterisk, question mark, double quote, angle
     * bracket, vertical bar or slash, and regexPortUrl rejects the same characters except the
     * slash. Both accept the empty string, and the checks turn null values into "", so absent
     * fields pass. For example, "daily/report" fails regexPort but passes regexPortUrl. Types
     * other than 1 and Constants.COMBO_TYPE are not validated at all.
     */
    private void checkInputParameter(int type, String data) throws ServiceException {
        String regexPort = "^[^\\\\:\\*\\?\"><\\|/]*$";
        String regexPortUrl = "^[^\\\\:\\*\\?\"><\\|]*$";
        if (type == 1) {
            // basic
            checkBasic(data, regexPort, regexPortUrl);
        } else if (type == Constants.COMBO_TYPE) {
            // combo
            checkOther(data, regexPort, regexPortUrl);
        }
    }

    /**
     * Combo content is read as a generic map, so only three fields are checked: the top-level name
     * and, when "ds" is present, its name and its baseURL, which may contain slashes. "ds" must be
     * a JSON object when present, because it is cast to a map.
     */
    private void checkOther(String data, String regexPort, String regexPortUrl) throws ServiceException {
        @SuppressWarnings("unchecked")
        Map<String, Object> obj = (Map<String, Object>) JsonUtil.fromJson(data, Object.class);
        String name = Objects.toString(obj.get("name"), "");
        if (!Pattern.matches(regexPort, name)) {
            LOGGER.error("checkOther name is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        @SuppressWarnings("unchecked")
        Map<Object, Object> dsMap = (Map<Object, Object>) obj.get("ds");
        if (dsMap != null) {
            String dsName = Objects.toString(dsMap.get("name"), "");
            if (!Pattern.matches(regexPort, dsName)) {
                LOGGER.error("checkOther name is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
            String dsBaseURL = Objects.toString(dsMap.get("baseURL"), "");
            if (!Pattern.matches(regexPortUrl, dsBaseURL)) {
                LOGGER.error("checkOther name is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
        }
    }

    /**
     * The checks run in this order, and the first failure throws: name map entries, report name,
     * data source and class info. Then come the query condition's res type id, its _iCondition and
     * _pCondition lists, each period string and its _oCondition list. When parsing yields null, no
     * check runs.
     */
    private void checkBasic(String data, String regexPort, String regexPortUrl) throws ServiceException {
        // basic
        TemplateInput templateInput = JsonUtil.fromJson(data, TemplateInput.class);
        if (templateInput != null) {
            List<Namemap> listNameMap = templateInput.getNameMap();
            checkNameMap(regexPort, listNameMap);
            String reportName = Objects.toString(templateInput.getName(), "");
            if (!Pattern.matches(regexPort, reportName)) {
                LOGGER.error("checkBasic reportName is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
            Ds ds = templateInput.getDs();
            if (ds != null) {
                checkDS(regexPort, regexPortUrl, ds);
            }
            ReportClassInfo classInfo = templateInput.getClassInfo();
            if (classInfo != null) {
                checkClassInfo(regexPortUrl, classInfo);
            }
            QueryCondition queryCondition = templateInput.getQueryCondition();
            if (queryCondition != null) {
                // check resTypeId
                String resTypeId = Objects.toString(queryCondition.getResTypeId(), "");
                if (!Pattern.matches(regexPort, resTypeId)) {
                    LOGGER.error("checkBasic resTypeId is invalid");
                    throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
                }
                // check _iCondition
                List<ICondition> iCondition = queryCondition.getiCondition();
                if (iCondition != null) {
                    checkICondition(regexPort, iCondition);
                }
                // check _pCondition
                List<ICondition> pCondition = queryCondition.getpCondition();
                if (pCondition != null) {
                    checkICondition(regexPort, pCondition);
                }
                // check period
                String[] period = queryCondition.getPeriod();
                if (period != null) {
                    for (String per : period) {
                        if (!Pattern.matches(regexPort, per)) {
                            LOGGER.error("checkBasic per is invalid");
                            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
                        }
                    }
                }
                // check _oCondition
                List<OCondition> oCondition = queryCondition.getoCondition();
                if (oCondition != null) {
                    checkOCondition(regexPort, oCondition);
                }
            }
        }
    }

    /**
     * A null class type is allowed, and an empty delExport skips the export check. Otherwise
     * delExport must be JSON array text whose items are all export types. delPeriodSelect and
     * delMoreFunc must each be 0 or 1, and delMoreFunc is cast from long to int before the test.
     */
    private void checkClassInfo(String regexPortUrl, ReportClassInfo classInfo) throws ServiceException {
        String classType = classInfo.getClassType();
        if ((classType) != null && !Pattern.matches(regexPortUrl, classType)) {
            LOGGER.error("checkClassInfo ClassType is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        String delExport = classInfo.getDelExport();
        if (delExport != null && !"".equals(delExport) && !checkExportType(delExport)) {
            LOGGER.error("checkClassInfo param delexport is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        int delPeriodSelect = classInfo.getDelPeriodSelect();
        if (!checkZeroOrOne(delPeriodSelect)) {
            LOGGER.error("checkClassInfo delPeriodSelect is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        int delMoreFunc = (int) classInfo.getDelMoreFunc();
        if (!checkZeroOrOne(delMoreFunc)) {
            LOGGER.error("checkClassInfo delMoreFunc is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
    }

    /**
     * Accepts only 0 and 1.
     */
    private boolean checkZeroOrOne(int num) {
        if (num != 0 && num != 1) {
            return false;
        }
        return true;
    }

    /**
     * Each array element is turned into text with String.valueOf, so a numeric element 1 is looked
     * up as "1". An empty array passes. The first element not in Const.EXPORT_TYPE makes the whole
     * value invalid.
     */
    private boolean checkExportType(String delExport) {
        JSONArray exportType = JSON.parseArray(delExport);
        for (Object obj : exportType) {
            String type = String.valueOf(obj);
            if (!Const.EXPORT_TYPE.contains(type)) {
                LOGGER.error("checkClassInfo delExport is invalid");
                return false;
            }
        }
        return true;
    }

    /**
     * The data source name and module name use the stricter pattern. The base URL uses
     * regexPortUrl, so its slashes are allowed.
     */
    private void checkDS(String regexPort, String regexPortUrl, Ds ds) throws ServiceException {
        String dsName = Objects.toString(ds.getName(), "");
        if (!Pattern.matches(regexPort, dsName)) {
            LOGGER.error("checkDS dsName is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        String dsBaseURL = Objects.toString(ds.getBaseURL(), "");
        if (!Pattern.matches(regexPortUrl, dsBaseURL)) {
            LOGGER.error("checkDS dsBaseURL is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
        String dsModuleName = Objects.toString(ds.getModuleName(), "");
        if (!Pattern.matches(regexPort, dsModuleName)) {
            LOGGER.error("checkDS dsModuleName is invalid");
            throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
        }
    }

    /**
     * For each output condition, the name and label are checked first. Then every value in its
     * bases map, which must itself be a map, has its label checked, along with its condition's
     * right_op_obj when a condition is present. Values are compared as text, so a numeric
     * right_op_obj of 5 is matched as "5". An entry without a bases map is skipped once its name
     * and label pass.
     */
    private void checkOCondition(String regexPort, List<OCondition> oCondition) throws ServiceException {
        for (OCondition oc : oCondition) {
            String name = Objects.toString(oc.getName(), "");
            if (!Pattern.matches(regexPort, name)) {
                LOGGER.error("checkOCondition name is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
            String label = Objects.toString(oc.getLabel(), "");
            if (!Pattern.matches(regexPort, label)) {
                LOGGER.error("checkOCondition label is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> basesMap = (Map<String, Object>) oc.getBases();
            if (basesMap == null) {
                continue;
            }
            for (Iterator<Map.Entry<String, Object>> it = basesMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                @SuppressWarnings("unchecked")
                Map<String, Object> entryMap = (Map<String, Object>) entry.getValue();
                String oLabel = Objects.toString(entryMap.get("label"), "");
                if (!Pattern.matches(regexPort, oLabel)) {
                    LOGGER.error("checkOCondition oLabel is invalid");
                    throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> condition = (Map<String, Object>) entryMap.get("condition");
                if (condition != null) {
                    String rightOpObj = Objects.toString(condition.get("right_op_obj"), "");
                    if (!Pattern.matches(regexPort, rightOpObj)) {
                        LOGGER.error("checkOCondition right_op_obj is invalid");
                        throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
                    }
                }
            }

        }
    }

    /**
     * For each entry, only the res type id and the condition tree are checked; a missing condition
     * is skipped.
     */
    private void checkICondition(String regexPort, List<ICondition> iCondition) throws ServiceException {
        for (ICondition ic : iCondition) {
            // resTypeId
            String resTypeId = Objects.toString(ic.getResTypeId(), "");
            if (!Pattern.matches(regexPort, resTypeId)) {
                LOGGER.error("checkICondition res_type_id is invalid");
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
            Condition condition = ic.getCondition();
            if (condition != null) {
                checkCondition(regexPort, condition);
            }
        }
    }

    /**
     * A string right operand is matched directly. Any other non-null value is serialized to JSON,
     * read back as a Condition and checked recursively, so nested conditions are validated to
     * whatever depth the input has. For example, an object whose own right operand is "a:b" is
     * rejected one level down because of the colon. A null operand ends the check.
     */
    private void checkCondition(String regexPort, Condition condition) throws ServiceException {
        Object rightOpObj = condition.getRightOpObj();
        if (rightOpObj != null) {
            if (rightOpObj instanceof String) {
                String rightOpObjStr = Objects.toString(condition.getRightOpObj(), "");
                if (!Pattern.matches(regexPort, rightOpObjStr)) {
                    LOGGER.error("checkICondition right_op_obj is invalid");
                    throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
                }
            } else {
                Condition subCondition = JsonUtil.fromJson(JsonUtil.toJson(condition.getRightOpObj()), Condition.class);
                checkCondition(regexPort, subCondition);
            }
        }
    }

    /**
     * Both the res type id and the name of every entry must match. Unlike the other checks,
     * nothing is logged before throwing.
     */
    private void checkNameMap(String regexPort, List<Namemap> listNameMap) throws ServiceException {
        for (Namemap nameMap : listNameMap) {
            String restypeid = Objects.toString(nameMap.getResTypeId(), "");
            if (!Pattern.matches(regexPort, restypeid)) {
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
            String nameMapName = Objects.toString(nameMap.getName(), "");
            if (!Pattern.matches(regexPort, nameMapName)) {
                throw generateSvcException(PARAMETER_IS_INVALID, "3000030", Constants.REQUEST_ERROT);
            }
        }
    }

    /**
     * 检查要创建的报表名称是否已存在
     * path 创建报表在那一个目录下
     * name 创建报表名称
     * templates 报表内容列表
     * return 指定报表名称是否存在
     */
    private boolean isDicExist(String path, String name, List<ReportTemplateNew> templates, String dataSource) {
        // The data source argument, not each template's own field, picks which rule applies. The
        // caller supplies only templates of that data source, and the first match ends the search.
        for (ReportTemplateNew template : templates) {
            if (DATASOURCE_MISARA.equals(dataSource)) {
                // Every Misara template in the list is expected to carry a path object.
                if (path.equals(template.getPathObj().getPath()) && name.equals(template.getName())) {
                    return true;
                }
            }
            // A name match counts as a duplicate when the template has no report table path rows
            // at all, or when the first row's report path equals path. Later rows are not
            // compared.
            if (DATASOURCE_IWEB.equals(dataSource)) {
                if (name.equals(template.getName())) {
                    String reportId = template.getTemplateId();
                    List<ReportTablePathDto> reportList = reportPathDao.getReportTablePathByReport(reportId);
                    if (CollectionUtils.isEmpty(reportList)) {
                        return true;
                    }
                    ReportTablePathDto reportPath = reportList.get(0);
                    if (reportPath != null && path.equals(reportPath.getReportPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Updates in two separate writes: modifyTemplateDic stores the new name, author and time, and
     * then updateTemplateContext stores the content read from the stream. The template is found by
     * scanning all loaded templates. An unknown id records a failure log with an empty name and
     * then throws a not-found ServiceException.
     */
    @Override
    public String modifyReportTemplate(String id, String name, HttpContext context, InputStream content) throws ServiceException, IOException {
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        ReportTemplateNew oldTpl = getOldTemplateBeforeUpdate(templates, id);
        if (oldTpl == null) {
            String logDetail = getOperateLogDetail(null);
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.modify", logDetail, false);
            throw new ServiceException("report template not exist.", Constants.RESOURCE_NOT_EXIST);
        }
        // Taken before modifyTemplateDic overwrites the name on this same object, so the log can
        // show both the old and the new name.
        String oldTplName = oldTpl.getName();
        modifyTemplateDic(oldTpl, name, context);
        ReportTemplateNew reportTemplate = oldTpl;
        String logDetail = getModifyLogDetail(oldTplName, reportTemplate.getName());
        // The stream is read only after the metadata write succeeded, and its text replaces the
        // whole stored content.
        reportTemplate.setContent(IOUtils.toString(content, StandardCharsets.UTF_8));
        if (!reportTemplateReqDao.updateTemplateContext(reportTemplate)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.modify", logDetail, false);
            throw generateSvcException("modify report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.modify", logDetail, true);
        return id;
    }

    /**
     * Equal names give the ordinary one-line detail. Otherwise, the detail has a localized
     * old-name line followed by a localized new-name line. oldName must be non-null, because
     * equals is called on it.
     */
    private String getModifyLogDetail(String oldName, String newName) {
        if (oldName.equals(newName)) {
            return getOperateLogDetail(newName);
        }

        Locale loc = SysEnvironment.getLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtil.getMessage("report.template.name.old", loc)).append(oldName).append(System.getProperty("line.separator"))
                .append(ResourceUtil.getMessage("report.template.name.new", loc)).append(newName);
        return sb.toString();
    }

    /**
     * Each requested id is matched against every loaded template, and each match is deleted. The
     * first failed delete logs and throws, and earlier deletions are not undone here. Ids that
     * match nothing are ignored as long as at least one id matched; if none did, a bad-request
     * exception is thrown without an operation log. With no templates loaded, nothing is checked
     * and success is logged.
     */
    @Override
    public void deleteReportTemplate(List<String> reportlist, HttpContext context) throws ServiceException {
        String logDetail = getOperateLogDetail(null);
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        boolean exist = false;
        if (!templates.isEmpty()) {
            for (String id : reportlist) {
                int size = templates.size();
                for (int i = 0; i < size; i++) {
                    ReportTemplateNew tmp = templates.get(i);
                    if (id.equals(tmp.getTemplateId())) {
                        exist = true;
                        // The log detail keeps only the last deleted template's name, so deleting
                        // several templates logs one name.
                        logDetail = getOperateLogDetail(tmp.getName());
                        if (!reportTemplateReqDao.delReportTemplate(id)) {
                            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.delete", logDetail, false);
                            throw generateSvcException("delete report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
                        }
                    }
                }
            }

            if (!exist) {
                throw new ServiceException("bad request", Constants.REQUEST_ERROT);
            }
        }
        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.delete", logDetail, true);
    }

    /**
     * Builds the exception without throwing it; the caller throws it. errorCode becomes the
     * exception id and httpCode its HTTP status.
     */
    @Override
    public ServiceException generateSvcException(String msg, String errorCode, int httpCode) {
        ServiceException e = new ServiceException(msg);
        e.setId(errorCode);
        e.setHttpCode(httpCode);
        return e;
    }

    /**
     * 从数据库中查询需要修改的报表模板目录中，返回修改前的值
     * templates 数据库中的所有报表
     * id 要修改的报表模板数据库中id
     * return 修改前的报表模板
     */
    private ReportTemplateNew getOldTemplateBeforeUpdate(List<ReportTemplateNew> templates, String id) {
        // The first template with the id wins. A null or empty list, or no match, gives null.
        ReportTemplateNew tpl = null;
        if (null == templates || templates.isEmpty()) {
            return tpl;
        }
        for (ReportTemplateNew t : templates) {
            if (id.equals(t.getTemplateId())) {
                tpl = t;
                break;
            }
        }
        return tpl;
    }

    /**
     * 修改报表模板目录
     * reportTemplate 要修改的报表内容
     * name 报表目录名称，要修改为的名称
     * context 鉴权上下文，主要用于获取用户，用于记录该用户所做的修改
     */
    private void modifyTemplateDic(ReportTemplateNew reportTemplate, String name, HttpContext context) throws ServiceException {
        // The passed object is changed in place before the database call, so even after a failure
        // it holds the new name, author and time.
        reportTemplate.setName(name);
        reportTemplate.setAuthor(HttpContextUtil.getUserName(context));
        reportTemplate.setUpdateTime(System.currentTimeMillis());

        if (!reportTemplateReqDao.modifyReportTemplate(reportTemplate)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.modify", getOperateLogDetail(reportTemplate.getName()), false);
            throw generateSvcException(TEMPLATE_FAIL, "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
    }

    private Map<String, ReportTemplateNew> getReportDicContent(String path, String rtName, boolean isMatching, List<ReportTemplateNew> templates)
            throws ServiceException {
        // Only templates whose visible flag is true reach setRet. When two templates share an id,
        // the later one is left in the map.
        List<ReportTemplateNew> reports = templates;
        Map<String, ReportTemplateNew> ret = new HashMap<>();
        if (reports != null) {
            for (ReportTemplateNew report : reports) {
                if (report.getVisible()) {
                    setRet(path, rtName, isMatching, ret, report);
                }
            }
        }
        return ret;
    }

    private void setRet(String path, String rtName, boolean isMatching, Map<String, ReportTemplateNew> ret, ReportTemplateNew report) {
        // In fuzzy mode the template's path must be path or lie below it, and one name must contain
        // the other. For example, rtName "traffic" keeps "daily traffic", and rtName "daily traffic
        // report" keeps "traffic". rtName must be non-null here. In exact mode a null path keeps
        // everything, and otherwise the directory path must be equal and the path object must be
        // present.
        if (isMatching) {
            if (report.getPathObj() == null || report.getPathObj().getPath() == null) {
                LOGGER.info("The path of report is null, report id is {}", report.getTemplateId());
                return;
            }
            // 父级目录路径合法，且报表名称模糊匹配
            if (isPathLegal(path, report) && (report.getName() != null && (report.getName().contains(rtName) || rtName.contains(report.getName())))) {
                ret.put(report.getTemplateId(), report);
            }
        } else {
            // path不存在，加载所有报表模板
            if (null == path) {
                ret.put(report.getTemplateId(), report);
            } else {
                // 加载相应目录下的报表模板
                if (report.getPathObj() != null && path.equals(report.getPathObj().getPath())) {
                    ret.put(report.getTemplateId(), report);
                }
            }
        }
    }

    private boolean isPathLegal(String path, ReportTemplateNew report) {
        // The path itself or a directory below it, not a sibling that shares its prefix.
        String p = report.getPathObj().getPath();
        // For path "/Root/a", both "/Root/a" and "/Root/a/x" are accepted, and "/Root/ab" is not.
        return p != null && (p.equals(path) || p.startsWith(path + "/"));
    }

    @Override
    public void putReportTemplatesToPath(List<String> reportlist, String path, HttpContext context) throws ServiceException {
        String logDetail = getOperateLogDetail(null);
        if (isInvalidPath(reportlist, path)) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.move", logDetail, false);
            throw generateSvcException("move report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();

        String rtName = "";
        if (!templates.isEmpty()) {
            rtName = existReportTemplateOnGoalPath(path, templates, reportlist, context, logDetail);
            // A null result means that none of the ids matched a loaded template. The helper has
            // already logged that case, and no update is made.
            if (null != rtName) {
                List<ReportTemplateNew> updateData = new ArrayList<>();
                for (String rptID : reportlist) {
                    for (ReportTemplateNew tmp : templates) {
                        if (rptID.equals(tmp.getTemplateId())) {
                            ReportTemplateNew tmpObj = tmp;
                            // Only the path string on the loaded path object changes, and its
                            // pathId stays as it was. Each matched template must have a path
                            // object.
                            tmpObj.getPathObj().setPath(path);
                            updateData.add(tmpObj);
                            break;
                        }
                    }
                }
                if (!reportTemplateReqDao.modifyTemplatePath(updateData)) {
                    recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.move", logDetail, false);
                    throw generateSvcException("move report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
                }
            }
        }
        // rtName holds one of three values: the name of the last template examined by the
        // duplicate check, the empty string when no templates were loaded, or null, which
        // getOperateLogDetail shows as an empty name.
        logDetail = getOperateLogDetail(rtName);
        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.move", logDetail, true);
    }

    /**
     * Collects the templates named in reportlist. It then fails with error id 3000031 if any
     * loaded template shares a name with one of them and already sits at path. It returns the name
     * of the last template examined, or null when no id matched, in which case a success log is
     * recorded here. Every loaded template must have a non-null name and a path object with a
     * path.
     */
    private String existReportTemplateOnGoalPath(String path, List<ReportTemplateNew> reportContent, List<String> reportlist, HttpContext context,
            String logDetail) throws ServiceException {
        String rtName = null;
        List<ReportTemplateNew> moveRTList = new ArrayList<ReportTemplateNew>();
        for (String rptID : reportlist) {
            for (ReportTemplateNew tmp : reportContent) {
                if (rptID.equals(tmp.getTemplateId())) {
                    moveRTList.add(tmp);
                }
            }
        }
        if (moveRTList.isEmpty()) {
            recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.move", logDetail, true);
        } else {
            for (ReportTemplateNew moveRT : moveRTList) {
                for (ReportTemplateNew report : reportContent) {
                    rtName = moveRT.getName();
                    if (report.getName().equals(moveRT.getName()) && (report.getPathObj().getPath().equals(path))) {
                        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.move", getOperateLogDetail(rtName), false);
                        throw generateSvcException("move report template fail.", "3000031", Constants.CUSTOM_SERVICE_ERROR);
                    }
                }
            }
        }
        return rtName;
    }

    /**
     * Returns true for a blank path or for a null or empty id list. Ids are checked one by one
     * with UUIDUtils.checkUuid, and anything it throws reaches the caller without an operation
     * log.
     */
    private boolean isInvalidPath(List<String> reportlist, String path) throws ServiceException {
        if (StringUtils.isBlank(path)) {
            return true;
        }
        if (reportlist == null || reportlist.isEmpty()) {
            return true;
        }
        // 检查id的合法性
        for (String id : reportlist) {
            UUIDUtils.checkUuid(id);
        }
        return false;
    }

    /**
     * The context must be non-null, because its servlet request is read. The module, category and
     * operation texts are localized message lookups, with operationName itself a message key.
     * Every entry is written at MINOR level.
     */
    private void recordOperationLog(HttpContext context, String operationName, String detailInfo, boolean isSuccess) {
        Locale loc = SysEnvironment.getLocale();
        OperationLogUtils.writeLogString(context.getHttpServletRequest(), LogLevel.MINOR, ResourceUtil.getMessage("com.ralledor.app.app.sbf.report.template", loc),
                ResourceUtil.getMessage("com.ralledor.app.app.sbf.report.template.management", loc), ResourceUtil.getMessage(operationName, loc), detailInfo,
                isSuccess ? LogResult.SUCCESSFUL : LogResult.FAILURE);
    }

    /**
     * Produces the localized name label, then the name (or an empty string for null), then a line
     * separator.
     */
    private String getOperateLogDetail(String fileName) {
        Locale loc = SysEnvironment.getLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtil.getMessage("com.ralledor.app.app.sbf.report.template.name", loc)).append(null == fileName ? "" : fileName)
                .append(System.getProperty("line.separator"));
        return sb.toString();
    }

    /**
     * Same as the one-argument form, plus a second line holding the localized data source label
     * and the data source.
     */
    private String getOperateLogDetail(String fileName, String dataSource) {
        Locale loc = SysEnvironment.getLocale();
        StringBuilder sbr = new StringBuilder();
        sbr.append(ResourceUtil.getMessage("com.ralledor.app.app.sbf.report.template.name", loc)).append(fileName == null ? "" : fileName)
                .append(System.getProperty("line.separator"))
                .append(ResourceUtil.getMessage("com.ralledor.app.app.sbf.report.template.datasource", loc)).append(dataSource)
                .append(System.getProperty("line.separator"));
        return sbr.toString();
    }

    /**
     * Applies a ReportDic to the loaded template with the given id, overwriting its descriptive
     * fields, role and content. When the stored directory path differs from the dic's path, the
     * directory row is looked up and reused, or a new one with a fresh id is attached. The
     * metadata and the content are then written separately, and either failure throws. If no
     * template has the id, nothing is written and true is returned.
     */
    public boolean updateTemplate(String templateid, ReportDic data, String content, int role) throws ServiceException {
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        if (null == templates) {
            throw new ServiceException("report template not exist.", Constants.RESOURCE_NOT_EXIST);
        }
        boolean flag = true;
        for (ReportTemplateNew template : templates) {
            if (!templateid.equals(template.getTemplateId())) {
                continue;
            }

            ReportTemplateNew reportTemplate = template;
            reportTemplate.setName(data.getName());
            reportTemplate.setAuthor(data.getAuthor());
            reportTemplate.setUpdateTime(data.getUpdateTime());
            reportTemplate.setType(data.getType());
            reportTemplate.setUrl(data.getUrl());
            reportTemplate.setVisible(data.isVisible());
            reportTemplate.setRole(role);
            reportTemplate.setDatasource(data.getDatasource());
            reportTemplate.setDsbasicurl(data.getDsbasicurl());
            reportTemplate.setClientproperties(data.getClientproperties());
            reportTemplate.setContent(content);

            // 路径改变时，需要修改路径表的内容
            if (null != template.getPathObj() && template.getPathObj().getPath() != null && !template.getPathObj().getPath().equals(data.getPath())) {
                DirectoryDto pathObj;
                try {
                    pathObj = reportTemplateReqDao.getPathInfoByPath(data.getPath());
                } catch (EofException e) {
                    LOGGER.error("updateTemplate failed. EofException");
                    flag = false;
                    continue;
                }

                // 路径表中查询不到该路径，添加新的目录信息
                if (pathObj == null) {
                    String pathid = UUIDUtils.createBase64Uuid();
                    pathObj = new DirectoryDto();
                    pathObj.setPath(data.getPath());
                    pathObj.setPathId(pathid);
                    reportTemplate.setPathId(pathid);
                } else {
                    reportTemplate.setPathId(pathObj.getPathId());
                }

                reportTemplate.setPathObj(pathObj);
            }
            // The row is written with modifyReportTemplate and the content with
            // updateTemplateContext. The break stops after the first matching template.
            flag = reportTemplateReqDao.modifyReportTemplate(reportTemplate);
            if (!flag) {
                throw generateSvcException("modify report dic fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
            }

            if (!reportTemplateReqDao.updateTemplateContext(reportTemplate)) {
                throw generateSvcException("modify report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
            }
            break;
        }
        return flag;
    }

    /**
     * Matches ids the same way as the logged delete, but writes no operation logs and raises no
     * error when none of the ids exist.
     */
    public void deleteReportTemplate(List<String> reportlist) throws ServiceException {
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        if (!templates.isEmpty()) {
            for (String id : reportlist) {
                int size = templates.size();
                for (int i = 0; i < size; i++) {
                    ReportTemplateNew tmp = templates.get(i);
                    if (id.equals(tmp.getTemplateId())) {
                        if (!reportTemplateReqDao.delReportTemplate(id)) {
                            throw generateSvcException("delete report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
                        }
                    }
                }
            }
        }
    }

    /**
     * Normalizes like getNewPath, except that blank input also gets "/Root" put in front, so ""
     * gives "/Root". An existing path is found by exact comparison against every directory row and
     * gives true without writing. Otherwise a new row with a fresh id is added, and the DAO result
     * is returned.
     */
    public boolean addPathToDb(String path) {
        boolean isExist = false;
        boolean flag = true;
        String newPath = path;
        if (!path.trim().startsWith("/Root")) {
            newPath = "/Root" + path.trim();
        }
        List<DirectoryDto> dirPath = reportTemplateReqDao.getDirPaths();
        for (DirectoryDto pathObj : dirPath) {
            String p = pathObj.getPath();
            if (newPath.equals(p)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            DirectoryDto newData = new DirectoryDto();
            newData.setPath(newPath);
            newData.setPathId(UUIDUtils.createBase64Uuid());
            flag = reportTemplateReqDao.addDirPath(newData);
        }
        return flag;
    }

    /**
     * Serves callers that supply the id themselves. The path is normalized under "/Root", and the
     * name must be non-blank before either branch runs. An existing id is updated through
     * updateTemplate, and the id is returned whatever that returns. Otherwise a new template is
     * inserted with that id, and its creation time is set to the dic's update time.
     */
    @Override
    public String createReportTemplate(String templateid, ReportDic data, String content, int role) throws ServiceException, EofException {
        String path = data.getPath();
        String name = data.getName();
        if (StringUtils.isBlank(path)) {
            path = "/Root";
        }
        // A blank path has already become "/Root" and passes this test, while "/a" becomes
        // "/Root/a".
        if (!path.trim().startsWith("/Root")) {
            path = "/Root" + path.trim();
        }
        if (StringUtils.isBlank(name)) {
            throw generateSvcException("report template name is empty.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        if (!templates.isEmpty()) {
            // 检查该id的报表是否已存在
            boolean isDicExist = isDicExistByID(templateid, templates);
            if (isDicExist) {
                // 报表已存在，更新该报表
                updateTemplate(templateid, data, content, role);
                return templateid;
            }
        }

        DirectoryDto dir = new DirectoryDto();
        DirectoryDto pathObj = reportTemplateReqDao.getPathInfoByPath(path);

        // 路径表中查询不到该路径，生成新的目录id
        String pathId;
        // When the directory is stored, the new DirectoryDto takes its pathId and is flagged with
        // isExist. Otherwise it gets a freshly generated id.
        if (null != pathObj) {
            pathId = pathObj.getPathId();
            dir.setIsExist(true);
        } else {
            pathId = UUIDUtils.createBase64Uuid();
        }

        dir.setPathId(pathId);
        dir.setPath(path);

        ReportTemplateNew tempalte = new ReportTemplateNew();
        tempalte.setTemplateId(templateid);
        tempalte.setName(name);
        tempalte.setPathId(pathId);
        tempalte.setAuthor(data.getAuthor());
        tempalte.setRole(role);
        tempalte.setUpdateTime(data.getUpdateTime());
        tempalte.setCreateTime(data.getUpdateTime());
        tempalte.setType(data.getType());
        tempalte.setDatasource(data.getDatasource());
        tempalte.setDsbasicurl(data.getDsbasicurl());
        tempalte.setContent(content);
        tempalte.setPathObj(dir);

        if (!reportTemplateReqDao.addReportTemplate(tempalte)) {
            throw generateSvcException("create report template fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
        }
        return templateid;
    }

    /**
     * Linear scan by template id; the list must be non-null.
     */
    public boolean isDicExistByID(String id, List<ReportTemplateNew> templates) {
        int size = templates.size();
        for (int i = 0; i < size; i++) {
            ReportTemplateNew template = templates.get(i);
            if (id.equals(template.getTemplateId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes into Constants.EXPORT_PATH, and mkdir creates only that last directory level. Each
     * template's content goes to <templateId>.json, and its metadata goes into the system or the
     * user dictionary by role. A template with any other role still gets its content file but no
     * dictionary entry. The two dictionaries are written as JSON text in .properties files, and
     * every directory path is written as a JSON array in _reportPath.json. The export directory is
     * returned.
     */
    @Override
    public String exportTemplates(HttpContext context) throws IOException, ServiceException {
        File exportDir = new File(Constants.EXPORT_PATH);
        Locale loc = SysEnvironment.getLocale();
        if (!exportDir.exists()) {
            if (!exportDir.mkdir()) {
                String reason = ResourceUtil.getMessage("report.template.create.dir.error", loc);
                recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.export", reason, false);
                throw generateSvcException("create export dir fail.", "3000030", Constants.CUSTOM_SERVICE_ERROR);
            }
        }
        List<ReportTemplateNew> templates = reportTemplateReqDao.getAllReportTemplates();
        HashMap<String, ReportDic> sysDicMap = new HashMap<>();
        HashMap<String, ReportDic> userDicMap = new HashMap<>();
        for (ReportTemplateNew template : templates) {
            ReportDic dic = new ReportDic();
            dic.setAuthor(template.getAuthor() == null ? "" : template.getAuthor());
            dic.setClientproperties(template.getClientproperties() == null ? "" : template.getClientproperties());
            dic.setDatasource(template.getDatasource());
            dic.setDsbasicurl(template.getDsbasicurl());
            dic.setName(template.getName());
            // Every exported template must have a path object, because its path is read without a
            // check. Null author and client properties are exported as empty strings.
            dic.setPath(template.getPathObj().getPath());
            dic.setType(template.getType());
            dic.setUpdateTime(template.getUpdateTime());
            dic.setUrl(template.getUrl());
            dic.setVisible(template.getVisible());
            if (template.getRole() == Constants.SYSTEM_ROLE) {
                sysDicMap.put(template.getTemplateId(), dic);
            } else if (template.getRole() == Constants.USER_ROLE) {
                userDicMap.put(template.getTemplateId(), dic);
            }
            String templateFileName = Constants.EXPORT_PATH + File.separator + template.getTemplateId() + ".json";
            writeFile(templateFileName, template.getContent());
        }

        // 写入dic文件
        String sysDic = Constants.EXPORT_PATH + File.separator + "system_reportDic.properties";
        String sysjson = JsonUtil.toJson(sysDicMap);
        writeFile(sysDic, sysjson);

        String userDic = Constants.EXPORT_PATH + File.separator + "user_reportDic.properties";
        String userjson = JsonUtil.toJson(userDicMap);
        writeFile(userDic, userjson);

        List<DirectoryDto> dirs = reportTemplateReqDao.getDirPaths();
        List<String> paths = new ArrayList<String>(dirs.size());
        for (DirectoryDto dto : dirs) {
            paths.add(dto.getPath());
        }
        // For example, paths "/Root" and "/Root/a" are written as ["/Root","/Root/a"].
        JsonNode pathJson = MAPPER.valueToTree(paths);

        // 写入path文件
        String pathDataName = Constants.EXPORT_PATH + File.separator + "_reportPath.json";
        writeFile(pathDataName, pathJson.toString());

        String sReason = ResourceUtil.getMessage("report.template.export.success", loc);
        recordOperationLog(context, "com.ralledor.app.app.sbf.report.template.export", sReason, true);
        return Constants.EXPORT_PATH;
    }

    /**
     * The content is followed by a line separator. PrintWriter does not throw on write errors, so
     * checkError, which also flushes, is how a failed write becomes an IOException here.
     */
    private void writeFile(String filePath, String content) throws IOException {
        OutputStream fw = null;
        PrintWriter out = null;
        try {
            fw = FileUtil.getSafeOutputStream(filePath, false);
            out = new PrintWriter(new OutputStreamWriter(fw, StandardCharsets.UTF_8));
            out.write(content);
            out.println();
            if (out.checkError()) {
                throw new IOException("write file failed.");
            }
        } finally {
            // 先关闭写入器以刷新缓冲内容，再关闭底层流
            closeQuite(out);
            closeQuite(fw);
        }
    }

    /**
     * Passes null as the id to the same query that updateColumnWidth calls with a specific id.
     */
    @Override
    public List<ColumnWidth> queryColumnWidth() throws ServiceException {
        LOGGER.info("start do queryColumnWidth.");
        List<ColumnWidth> reports = reportTemplateReqDao.queryColumnWidth(null);
        LOGGER.info("end do queryColumnWidth.");
        return reports;
    }

    /**
     * Updates or inserts by id: an existing row for columnWidth's id is updated, and otherwise a
     * new row is inserted. The result is the DAO's boolean.
     */
    @Override
    public boolean updateColumnWidth(ColumnWidth columnWidth) throws ServiceException {
        LOGGER.info("columnWidth is ,{}", columnWidth);
        List<ColumnWidth> columnWidthList = reportTemplateReqDao.queryColumnWidth(columnWidth.getId());
        boolean flag;
        if (null != columnWidthList && !columnWidthList.isEmpty()) {
            flag = reportTemplateReqDao.updateColumnWidth(columnWidth);
        } else {
            flag = reportTemplateReqDao.insertColumnWidth(columnWidth);
        }
        LOGGER.info("the result of updateColumnWidth is {}", flag);
        return flag;
    }

    /**
     * Only for "iweb" is the display list read, from the user configuration item
     * "IP_REPORT_PATHS_" plus the upper-cased model type; model type "ipv4" gives
     * "IP_REPORT_PATHS_IPV4". Locale.ROOT keeps the upper-casing independent of the server locale.
     * Other data sources, or a non-200 response, leave the value empty, so constructReportList
     * marks nothing. modelType must be non-null for "iweb".
     */
    @Override
    public List<DomainReport> showAllReport(String dataSource, String modelType) throws ServiceException {
        String itemValue = "";
        if ("iweb".equals(dataSource)) {
            Map<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("strSubSystemName", "");
            String strItemName = "IP_REPORT_PATHS_" + modelType.toUpperCase(Locale.ROOT);
            paraMap.put("strItemName", strItemName);
            paraMap.put("strItemVal", "");
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.setRawData(JsonUtil.toJson(paraMap));
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post("/rest/mc/v1/usercfg/quary_usercfg", restfulParametes);
            if (response.getStatus() == 200) {
                JSONObject jsonObject = (JSONObject) JSON.parseObject(response.getResponseContent());
                JSONArray userCfgInfoList = jsonObject.getJSONArray("UserCfgInfoList");
                // Only the first element of UserCfgInfoList is read. A missing or empty list, or a
                // first element that is not an object, leaves itemValue empty.
                Object tempObj = (userCfgInfoList == null || userCfgInfoList.isEmpty()) ? null : userCfgInfoList.get(0);
                JSONObject node = null;
                if (tempObj instanceof JSONObject) {
                    node = (JSONObject) tempObj;
                }
                if (node != null) {
                    JSONArray userCfgInfo = node.getJSONArray("UserCfgInfo");
                    Iterator<Object> iterator = userCfgInfo.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        JSONObject cfgObj = null;
                        if (next instanceof JSONObject) {
                            cfgObj = (JSONObject) next;
                        }
                        // When several entries carry the item name, the last one's value wins.
                        if (strItemName.equals(JSONPath.eval(cfgObj, "$.strItemName"))) {
                            itemValue = (String) JSONPath.eval(cfgObj, "$.strItemValue");
                        }
                    }
                }
            } else {
                LOGGER.error("rest request error");
            }
        }

        List<DomainReport> reportList = reportTemplateReqDao.showAllReport();
        constructReportList(itemValue, reportList);
        return reportList;
    }

    /**
     * Splits the comma list and sets showbasereport to "1" on each report whose extend1 equals an
     * item exactly. So "a, b" yields " b", which does not match a report named "b". Reports not
     * listed keep whatever the query returned, and an empty value changes nothing.
     */
    private void constructReportList(String itemValue, List<DomainReport> reportList) {
        if (StringUtils.isNotEmpty(itemValue)) {
            String[] split = itemValue.split(",");
            for (String item : split) {
                for (DomainReport domainReport : reportList) {
                    if (item.equals(domainReport.getExtend1())) {
                        domainReport.setShowbasereport("1"); // 1 : report is show
                    }
                }
            }
        }
    }

    /**
     * For each submitted report, chooses between update and insert by looking up the key id + "_"
     * + domain among all stored reports, visible or not. For id "r1" and domain "d", the key is
     * "r1_d". The returned flag is the result of the last write only, and an empty submission
     * returns true.
     */
    @Override
    public boolean updateAllReport(List<DomainReport> reports) throws ServiceException {
        LOGGER.info("Start to do updateAllReport");
        // 数据库中的值
        List<DomainReport> allDbReports = reportTemplateReqDao.showAllAndUnVisibleReport();
        // 提交的值
        List<DomainReport> allReports = reports;
        // 结果
        boolean flag = true;

        Map<String, DomainReport> map = new HashMap<String, DomainReport>();
        if (allDbReports != null && !allDbReports.isEmpty()) {
            for (DomainReport dbReport : allDbReports) {
                String dbDoamin = dbReport.getDomain();
                String dbId = dbReport.getId();
                String key = dbId + "_" + dbDoamin;
                map.put(key, dbReport);
            }
        }
        LOGGER.info("map result is ,{}", JsonUtil.toJson(map));

        for (DomainReport report : allReports) {
            String doamin = report.getDomain();
            String id = report.getId();
            String key = id + "_" + doamin;
            if (map.keySet().contains(key)) {
                flag = reportTemplateReqDao.updateAllReport(report);
                LOGGER.info("judge update : key = {} do update. flag = {}", key, flag);
            } else {
                flag = reportTemplateReqDao.insertDomianReport(report);
                LOGGER.info("judge update : key = {} do add. flag = {}", key, flag);
            }
        }
        LOGGER.info("end to do updateAllReport");
        return flag;
    }

    /**
     * Returns names in DAO order, with null or empty names dropped and duplicates kept.
     */
    @Override
    public List<String> getAllReportTemplates() throws ServiceException {
        List<ReportTemplateNew> templates = reportTemplateReqDao.getReportTemplates();
        List<String> templateNames;
        if (!templates.isEmpty()) {
            templateNames = new ArrayList<String>(templates.size());
            for (ReportTemplateNew template : templates) {
                String name = Objects.toString(template.getName(), "");
                if (!name.isEmpty()) {
                    templateNames.add(name);
                }
            }
        } else {
            templateNames = new ArrayList<String>(0);
        }
        return templateNames;
    }

    @Override
    public List<ImportData> queryImportDatas() throws ServiceException {
        return reportTemplateReqDao.queryImportData();
    }

    @Override
    public String changeImportDatas(List<ImportData> importDatas) throws ServiceException {
        return reportTemplateReqDao.changeImportData(importDatas);
    }

    public void setReportTemplateReqDao(ReportTemplateReqDao reportTemplateReqDao) {
        this.reportTemplateReqDao = reportTemplateReqDao;
    }

}
