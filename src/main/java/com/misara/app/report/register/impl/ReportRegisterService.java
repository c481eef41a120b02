/*
 * Registers report definitions that a local deploy agent publishes as pub files: templates,
 * classes, menu trees, models, model groups, user-defined report URLs and per-language i18n
 * property files. A JSON listing maps each file key to an etag and carries a port; it comes from
 * an HTTP request body or from a background poll at startup. Each file's text is then fetched from
 * the same local pub-files endpoint by etag, and updateReportInfo instead reads files from a local
 * folder. The file name prefix selects a handler that parses the JSON and writes rows through the
 * DAOs. The content of language files is not stored: only their path, etag and port are recorded
 * per data source name in a JSON config file, and getI18nResource later refetches and merges them.
 */
package com.misara.app.report.register.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportPathDao;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportRegisterDAO;
import com.huawei.clouddragon.reportframeworkservice.dao.impl.ReportTemplateDao;
import com.huawei.clouddragon.utrafficreportservice.model.DomainReport;
import com.huawei.clouddragon.utrafficreportservice.model.ReportClassInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelGroupField;
import com.huawei.clouddragon.utrafficreportservice.model.ReportModelResource;
import com.huawei.clouddragon.utrafficreportservice.model.ReportPathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTablePathDto;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.iweb.CustomizedReport;
import com.misara.app.report.reportmodel.inf.IReportModelDao;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.HttpContextUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shared state is limited to the four injected DAOs and the two i18n config files on disk; other
 * values live only for one call. The parsing handlers let JSON and number parse errors rise to
 * their caller, which decides whether the file is skipped or the loop ends.
 */
public class ReportRegisterService {

    /**
     * File name prefixes used by saveTemplateInfo, saveReportInfo and searchFiles to pick a
     * handler; none is a prefix of another, so the order of the checks does not change which
     * handler runs.
     */
    private static final String REPORT_TEMPLATE_PREFIX = "report_template_";

    private static final String REPORT_TREE_PREFIX = "report_tree_";

    private static final String REPORT_CLASS_PREFIX = "report_class_";

    private static final String REPORT_MODEL_PREFIX = "report_model_";

    private static final String REPORT_EN_US_PREFIX = "report_en_US_";

    private static final String REPORT_ZH_CN_PREFIX = "report_zh_CN_";

    private static final String REPORT_GROUP_PREFIX = "report_group_";

    private static final String USER_DEFINED_REPORT_PREFIX = "report_user_defined_report_";

    /**
     * Local deploy agent endpoint used both to list the files published for this process and, with
     * a file-etag parameter, to fetch one file's text.
     */
    private static final String GET_PUB_FILE_CONTENT_URL = "/rest/plat/deploy-agent/v1/pub-files";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportRegisterService.class);

    /**
     * Separator that joins menuId, domain and layerIndex into a leaf's path id in initReportTree.
     */
    private static final String SHORT_HORIZONTAL_LINE = "-";

    /**
     * 隐藏报表
     */
    private static final String HIDDEN_REPORT = "0";

    /**
     * 显示报表(default)
     */
    private static final String DISPLAY_REPORT = "1";

    /**
     * With ONE_MINUTE, the startup poll makes at most 30 requests and sleeps after each failed one
     * except the last, so it gives up after about 29 minutes.
     */
    private static final int TRY_TIMES = 30;

    private static final int ONE_MINUTE = 60 * 1000;

    /**
     * Number of distinct publishing services that checkFiles must see before the startup poll
     * accepts a listing; it equals the number of prefixes addList recognises.
     */
    private static final int PUB_FILE_SERVICE_SIZE = 4;

    /**
     * Stores templates and classes; the init methods treat a false return as a failed row and go
     * on.
     */
    @Autowired
    private ReportRegisterDAO reportRegisterDAO;

    /**
     * Stores menu nodes and leaf placements; a return of 0 or less is logged as a failed insert.
     */
    @Autowired
    private ReportPathDao reportPathDao;

    /**
     * Supplies model ids and stores model resources and group fields.
     */
    @Autowired
    private IReportModelDao reportModelDao;

    /**
     * Stores user-defined report URLs and per-domain visibility rows.
     */
    @Autowired
    private ReportTemplateDao reportTemplateDao;

    /**
     * 初始化时主动拉起所有文件，time类是防止各个微服务pub-files未完成
     */
    protected void init() {
        // The poll runs on its own thread so the caller returns at once; the thread ends after a
        // single call to saveTemplateInfo.
        new Thread(() -> {
            int i = 0;
            String allMessage = StringUtils.EMPTY;
            // The loop stops on the first listing that is non-empty and names files from all four
            // services, or after the thirtieth attempt. In the second case the last response is
            // still passed on, and an empty one makes saveTemplateInfo return without doing
            // anything.
            while (true) {
                i++;
                allMessage = getAllPubMessage();
                // An empty response parses to null, which leaves files null and counts as not
                // ready.
                JSONObject allJson = JSON.parseObject(allMessage);
                JSONObject files = allJson == null ? null : allJson.getJSONObject("files");
                if ((!StringUtils.EMPTY.equals(allMessage) && checkFiles(files)) || i >= TRY_TIMES) {
                    LOGGER.error("get pub file end, try_times: {}", i);
                    break;
                }
                try {
                    Thread.sleep(ONE_MINUTE);
                } catch (InterruptedException e) {
                    LOGGER.error("sleep InterruptedException");
                }
            }
            saveTemplateInfo(allMessage);
        }).start();
    }

    /**
     * Reports whether the listing's keys cover all four publishing services. Keys are grouped by
     * prefix, so many files from one service count once: the keys PMSService/a, PMSService/b and
     * IPExtWebsite/x give a list of two and return false.
     */
    private boolean checkFiles(JSONObject files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        List<String> list = new ArrayList<>();
        LOGGER.error("files size: {}, files: {}", files.size(), files.keySet());
        for (String fileKey : files.keySet()) {
            addList(list, fileKey);
        }
        LOGGER.error("pub file service size: {}", list.size());
        return list.size() >= PUB_FILE_SERVICE_SIZE;
    }

    /**
     * Adds the service name that fileKey starts with unless it is already present; keys that match
     * none of the four prefixes are ignored. Because the checks are chained, a key whose service
     * is already listed adds nothing.
     */
    private void addList(List<String> list, String fileKey) {
        if (fileKey.startsWith("IPExtWebsite") && !list.contains("IPExtWebsite")) {
            list.add("IPExtWebsite");
        } else if (fileKey.startsWith("IpE2EInvCollectorService")
                && !list.contains("IpE2EInvCollectorService")) {
            list.add("IpE2EInvCollectorService");
        } else if (fileKey.startsWith("PMSService") && !list.contains("PMSService")) {
            list.add("PMSService");
        } else if (fileKey.startsWith("IpInvCollectorService")
                && !list.contains("IpInvCollectorService")) {
            list.add("IpInvCollectorService");
        }
    }

    /**
     * Entry point for a pushed change notice. The raw request body is handled the same way as the
     * startup listing, and a JSON error in it is logged instead of being thrown to the caller.
     */
    public void registReportInfo(HttpContext context) {
        LOGGER.warn("--- registReportInfo start ---");
        String pubChangeStr = HttpContextUtil.getRawContent(context);
        try {
            saveTemplateInfo(pubChangeStr);
        } catch (JSONException e) {
            LOGGER.error("parse pub request as Json String,catch JSONException,ignore this request Message :{}", e.getMessage());
        }
    }

    /**
     * 读取pub-files,将其转为pub-map,并获取pub-map中的新文件内容
     *
     * @param pubChangeStr pubChangeStr
     * @throws JSONException JSONException
     */
    public void saveTemplateInfo(String pubChangeStr) throws JSONException {
        // A null or empty notice does nothing. This is how the startup thread finishes after a
        // poll that got no listing.
        if (null == pubChangeStr || pubChangeStr.isEmpty()) {
            return;
        }
        JSONObject pubChangeJson = JSON.parseObject(pubChangeStr);
        // The notice's port is used for every content fetch in this call, and it is also stored
        // with language files so they can be fetched again later.
        String port = pubChangeJson.getString("port");
        JSONObject fileJson = pubChangeJson.getJSONObject("files");
        // Each key is a slash-separated path mapped to the file's etag.
        for (String fileKey : fileJson.keySet()) {
            LOGGER.warn("file Key:{}", fileKey);
            String fileTag = fileJson.getString(fileKey);
            // An empty etag marks a file with no content to fetch, so it is skipped.
            if (fileTag.isEmpty()) {
                LOGGER.warn("this file tag is empty, maybe had deleted, ignore it");
                continue;
            }
            // The last path segment decides the handler, so foo/bar/report_class_a.json is handled
            // as report_class_a.json.
            String fileName = fileKey.split("/")[fileKey.split("/").length - 1];
            LOGGER.info("file Name:{}", fileName);
            try {
                // A failed fetch returns an empty string rather than throwing, and that file is
                // skipped.
                String fileContent = getPubFileContent(fileTag, port);
                if (fileContent.isEmpty()) {
                    LOGGER.error("pub file content is empty, ignore it, file Key:{}", fileKey);
                    continue;
                }
                // Language files only have their location recorded; every other name goes to the
                // prefix dispatch in saveReportInfo.
                if (fileName.startsWith(REPORT_EN_US_PREFIX) || fileName.startsWith(REPORT_ZH_CN_PREFIX)) {
                    handlerPubFile(fileKey, fileContent, fileTag, port);
                } else {
                    saveReportInfo(fileName, fileContent);
                }
            } catch (IOException e) {
                LOGGER.error("read IO stream failed. IOException message:{}", e.getMessage());
            } catch (JSONException e) {
                LOGGER.error("load template file catch JSONException, please check the template file , file Name : {}, Message :{}", fileKey, e.getMessage());
            }
        }
        LOGGER.warn("--- registReportInfo end ---");
    }

    /**
     * 存储文件信息/业务视图下国际化信息
     * @param filePath filePath
     * @param fileContent fileContent
     * @param fileTag fileTag
     * @param port port
     * @throws IOException IOException
     */
    public void handlerPubFile(String filePath, String fileContent, String fileTag, String port)
            throws IOException {
        // Same folder that getI18nResource reads, holding one config file per language.
        String i18nConfigPath = SysEnvironment.getVarPath() + "/NCE/UtrafficReportService/i18n/config/";
        Properties proper = new Properties();
        // The properties are loaded only to read their dsname key, which groups the recorded
        // files.
        proper.load(new StringReader(fileContent));
        Optional<File> i18nConfigFile = getConfigFile(filePath, i18nConfigPath);
        if (i18nConfigFile.get() == null) {
            return;
        }
        // This entry is what gets recorded; getI18nResource later uses its fileTag and port to
        // fetch the text again.
        Map<String, String> fileInfoMap = new HashMap<>();
        fileInfoMap.put("filePath", filePath);
        fileInfoMap.put("fileTag", fileTag);
        fileInfoMap.put("port", port);
        // Creates the config file and its folder when they are missing; a true result means
        // creation failed and nothing is recorded.
        if (isExisstConfig(i18nConfigFile.get())) {
            return;
        }
        String i18nCfgContent = FileUtils.readFileToString(i18nConfigFile.get(), StandardCharsets.UTF_8);
        // A newly created, empty file parses to null, so an empty object is used instead.
        JSONObject i18nCfgObj = JSON.parseObject(i18nCfgContent);
        if (i18nCfgObj == null) {
            i18nCfgObj = new JSONObject();
        }
        // A true result means this path is already recorded, so the file is left as it is.
        if (checkConfigFile(filePath, fileTag, proper, fileInfoMap, i18nCfgObj)) {
            return;
        }
        // The whole config object is written back and replaces the file's content. After one
        // English file it looks like
        // {"ds1":[{"filePath":"x/report_en_US_a","fileTag":"t1","port":"p"}]}. A write failure is
        // only logged.
        try (FileOutputStream oStream = FileUtils.openOutputStream(i18nConfigFile.get())) {
            oStream.write(JSONObject.toJSONString(i18nCfgObj).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error("Loading i18n properties file failed");
        }
    }

    /**
     * Returns false when the config file already exists or was created together with its folder,
     * and true when either creation step failed.
     */
    private boolean isExisstConfig(File i18nConfigFile)
            throws IOException {
        if (!i18nConfigFile.exists()) {
            File dir = new File(i18nConfigFile.getParent());
            if (!dir.exists()) {
                boolean mkdirsFlag = dir.mkdirs();
                if (!mkdirsFlag) {
                    LOGGER.error("mkdirs i18n config file fails!");
                    return true;
                }
            }
            boolean createFlag = i18nConfigFile.createNewFile();
            if (!createFlag) {
                LOGGER.error("createNewFile i18n config file fails!");
                return true;
            }
        }
        return false;
    }

    /**
     * Adds fileInfoMap to the array stored under the file's dsname and returns false so that the
     * caller writes the file, or returns true to skip the write. The first file of a dsname starts
     * a one-element array, and each later new path is appended, so two English files of ds1 give
     * an array of two entries.
     */
    private boolean checkConfigFile(String filePath, String fileTag, Properties proper,
                                    Map<String, String> fileInfoMap, JSONObject i18nCfgObj) {
        String i18ndsname = proper.getProperty("dsname");
        if (i18nCfgObj.getJSONArray(i18ndsname) == null) {
            JSONArray fileInfoList = new JSONArray();
            fileInfoList.add(fileInfoMap);
            i18nCfgObj.put(i18ndsname, fileInfoList);
        } else {
            // The path is compared with each stored filePath, so a path already listed keeps
            // its first fileTag and port.
            if (isPathRecorded(i18nCfgObj.getJSONArray(i18ndsname), filePath)) {
                LOGGER.error("This fileTag has been written in,no need to add! filePath is: {}, fileTag is: {}",
                        filePath, fileTag);
                return true;
            }
            // The existing array is read back from its string form, extended with the new entry,
            // and put under the same key.
            JSONArray i18nCfgArr = JSONObject.parseArray(i18nCfgObj.getString(i18ndsname));
            i18nCfgArr.add(fileInfoMap);
            i18nCfgObj.put(i18ndsname, i18nCfgArr);
        }
        return false;
    }

    /**
     * Linear scan over the recorded entries; entries that are not maps are passed over.
     */
    private boolean isPathRecorded(JSONArray fileInfoArr, String filePath) {
        for (Object o : fileInfoArr) {
            if (o instanceof Map && filePath.equals(((Map<?, ?>) o).get("filePath"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses i18nCfgEn.json or i18nCfgZh.json from the language prefix of the last path segment;
     * a name with neither prefix gives an empty Optional.
     */
    private Optional<File> getConfigFile(String filePath, String i18nConfigPath) {
        File i18nConfigFile = null;
        String fileName = filePath.split("/")[filePath.split("/").length - 1];
        if (fileName.startsWith(REPORT_EN_US_PREFIX)) {
            LOGGER.warn("start register report_en_US, fileName: {}", fileName);
            i18nConfigFile = new File(i18nConfigPath + "i18nCfgEn.json");
        }
        if (fileName.startsWith(REPORT_ZH_CN_PREFIX)) {
            LOGGER.warn("start register report_zh_CN, fileName: {}", fileName);
            i18nConfigFile = new File(i18nConfigPath + "i18nCfgZh.json");
        }
        return Optional.ofNullable(i18nConfigFile);
    }

    /**
     * 存储指定模板信息
     * @param fileName fileName
     * @param fileContent fileContent
     * @throws IOException IOException
     */
    private void saveReportInfo(String fileName, String fileContent)
            throws IOException, NullPointerException, JSONException {
        // Only the six data prefixes are handled here; any other name, including the two language
        // prefixes, is only logged. The declared exceptions come from the handlers parsing the
        // content.
        if (fileName.startsWith(REPORT_TEMPLATE_PREFIX)) {
            LOGGER.warn("start register report template, fileName: {}", fileName);
            initReportTemplate(fileContent);
        } else if (fileName.startsWith(REPORT_CLASS_PREFIX)) {
            LOGGER.warn("start register report class, fileName: {}", fileName);
            initReportClass(fileContent);
        } else if (fileName.startsWith(REPORT_TREE_PREFIX)) {
            LOGGER.warn("start register report tree, fileName: {}", fileName);
            initReportTree(fileContent);
        } else if (fileName.startsWith(REPORT_MODEL_PREFIX)) {
            LOGGER.warn("start register report model, fileName: {}", fileName);
            initReportModel(fileContent);
        } else if (fileName.startsWith(REPORT_GROUP_PREFIX)) {
            LOGGER.warn("start register report model group info, fileName: {}", fileName);
            initReportGroup(fileContent);
        } else if (fileName.startsWith(USER_DEFINED_REPORT_PREFIX)) {
            LOGGER.warn("start register user defined report info, fileName: {}", fileName);
            initUserDefinedInfo(fileContent);
            LOGGER.warn("start register user defined report info end");
        } else {
            LOGGER.error("pub change fileName which has get from platform was worng. fileName: {}", fileName);
        }
    }

    /**
     * Stores one CustomizedReport row per URL. For functionUrls
     * [{"function":"f","urls":{"query":"/a","export":"/b"}}] it inserts two rows with feature f
     * and functions query and export, and both rows share the file's dataSource and modelType.
     * Entries or urls values that are not JSON objects are skipped.
     */
    private void initUserDefinedInfo(String fileContent) {
        LOGGER.warn("user_defined_report response: {}", fileContent);
        JSONObject jsonObject = JSON.parseObject(fileContent);
        String dataSource = jsonObject.getString("dataSource");
        String modelType = jsonObject.getString("modelType");
        JSONArray jsonArray = JSON.parseArray(jsonObject.getString("functionUrls"));
        for (Object obj : jsonArray) {
            JSONObject functionObj = null;
            if (obj instanceof JSONObject) {
                functionObj = (JSONObject) obj;
            }
            if (functionObj != null) {
                String function = functionObj.getString("function");
                Object urls = functionObj.get("urls");
                JSONObject urlObj = null;
                if (urls instanceof JSONObject) {
                    urlObj = (JSONObject) urls;
                }
                if (urlObj != null) {
                    for (Map.Entry<String, Object> entry : urlObj.entrySet()) {
                        CustomizedReport reportConfig = new CustomizedReport();
                        reportConfig.setDataSource(dataSource);
                        reportConfig.setModelName(modelType);
                        reportConfig.setRegFeature(function);
                        reportConfig.setRegFunction(entry.getKey());
                        // A URL value that is not a string raises ClassCastException, which this
                        // method does not catch.
                        reportConfig.setReqUrl((String) entry.getValue());
                        reportTemplateDao.insertRegReportInfo(reportConfig);
                    }
                }
            }
        }
    }

    /**
     * Re-registers from files on local disk instead of the pub-files endpoint, by walking the
     * deploy agent's publish folder for this process. searchFiles accepts only the template, tree
     * and class prefixes and the two language prefixes, so model, group and user-defined files are
     * not reloaded this way.
     */
    public void updateReportInfo() {
        String product = "NCE";
        String stage = "Product";
        String serviceName = "MisaraReportService";
        String processName = "utrafficreportservice";
        // This gives "NCE-Product-MisaraReportService-utrafficreportservice".
        String pubDir = product + "-" + stage + "-" + serviceName + "-" + processName;
        // The folder is found by going two levels above the var path and then into the deploy
        // agent's svcs-pub directory.
        String pubpath = SysEnvironment.getVarPath() + "/../../manager/DeployAgent/svcs-pub/" + pubDir;
        File pubFolder = new File(pubpath);
        List<File> reportInfoFilelist = searchFiles(pubFolder);
        reportInfoFilelist.stream().forEach(file -> {
            // An IO failure on one file is logged and the remaining files are still read.
            try {
                saveReportInfo(file.getName(), getFileContent(file));
            } catch (IOException e) {
                LOGGER.error("read IO stream failed. IOException message:" + e.getMessage());
            }
        });
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator, so a file whose lines are {,
     * "a":1 and } yields {"a":1}. A read error is logged and returns an empty string.
     */
    private String getFileContent(File file) throws IOException {
        BufferedReader bReader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            StringBuilder sb = new StringBuilder();
            String s = "";
            while ((s = bReader.readLine()) != null) {
                sb.append(s);
            }
            bReader.close();
            return sb.toString();
        } catch (IOException e) {
            LOGGER.error("read file [{}] catch IOException, message:{}", file.getName(), e.getMessage());
            return (StringUtils.EMPTY);
        } finally {
            bReader.close();
        }
    }

    /**
     * Depth-first walk that returns every accepted file below folder. Directories always pass the
     * filter, so the walk reaches files at any depth. A missing folder or a plain file is logged
     * and gives an empty list.
     */
    private List<File> searchFiles(File folder) {
        List<File> result = new ArrayList<>();
        if (folder.exists() && folder.isDirectory()) {
            File[] subFolders = folder.listFiles(file -> {
                if (file.isDirectory()) {
                    return true;
                }
                if (file.getName().startsWith(REPORT_TEMPLATE_PREFIX)
                        || file.getName().startsWith(REPORT_TREE_PREFIX)
                        || file.getName().startsWith(REPORT_EN_US_PREFIX)
                        || file.getName().startsWith(REPORT_ZH_CN_PREFIX)
                        || file.getName().startsWith(REPORT_CLASS_PREFIX)) {
                    return true;
                }
                return false;
            });
            // listFiles returns null when the folder cannot be listed, and that case adds nothing.
            if (subFolders != null) {
                for (File file : subFolders) {
                    if (file.isFile()) {
                        result.add(file);
                    } else {
                        result.addAll(searchFiles(file));
                    }
                }
            }
        } else {
            LOGGER.error("The File isn't a Folder or isn't exist :" + folder.getPath());
            return result;
        }
        return result;
    }

    /**
     * Fetches one published file's text from the local agent by etag. An invalid port, a status
     * other than 200 or a ServiceException from the call all end in an empty string rather than an
     * exception, which callers treat as nothing to load.
     */
    private String getPubFileContent(String tagName, String port) {
        try {
            LOGGER.info("get pub file content start");
            if (!isValidPort(port)) {
                LOGGER.error("get pub file content failed, invalid port");
                return StringUtils.EMPTY;
            }
            RestfulParametes restfulParametes = new RestfulParametes();
            // In this method the agent is addressed on the loopback interface, and only the port
            // varies.
            String pubUrl = "https://127.0.0.1:" + port + GET_PUB_FILE_CONTENT_URL;
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("file-etag", tagName);
            restfulParametes.setParamMap(paramMap);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(pubUrl,
                    restfulParametes);
            return Optional.ofNullable(response).filter(result -> result.getStatus() == 200)
                    .map(result -> result.getResponseContent()).orElseThrow(() -> new ServiceException(
                            "get pub file content failed, HTTP Status:" + response.getStatus()));
        } catch (ServiceException e) {
            LOGGER.error("get pub file content failed:{}", e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * Accepts one to five digits in the range 1 to 65535. 8080 passes, 0 and 70000 fail the range
     * test, and -1 or an empty string fail the pattern first, so parseInt is only given digits.
     */
    private static boolean isValidPort(String port) {
        if (port == null || !port.matches("\\d{1,5}")) {
            return false;
        }
        int value = Integer.parseInt(port);
        return value > 0 && value <= 65535;
    }

    /**
     * Requests the listing of all files published for this process, identified by project, stage,
     * service and process type, on a fixed local port. init checks this JSON with checkFiles and
     * then passes it to saveTemplateInfo, which reads its files and port. A ServiceException
     * becomes an empty string, which init counts as a failed attempt.
     */
    private String getAllPubMessage() {
        try {
            LOGGER.warn("getAllPubMessage --- start");
            String port = "32040";
            RestfulParametes restfulParametes = new RestfulParametes();
            String url = "https://127.0.0.1:" + port + GET_PUB_FILE_CONTENT_URL;
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("project-name", "NCE");
            paramMap.put("stage-name", "Product");
            paramMap.put("service-name", "MisaraReportService");
            paramMap.put("process-type", "utrafficreportservice");
            restfulParametes.setParamMap(paramMap);
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url,
                    restfulParametes);
            String content = Optional.ofNullable(response).filter(result -> result.getStatus() == 200)
                    .map(result -> result.getResponseContent()).orElseThrow(() -> new ServiceException(
                            "get all pub file content failed, HTTP Status:" + response.getStatus()));
            LOGGER.warn("getAllPubMessage --- response content:{}", content);
            return content;
        } catch (ServiceException e) {
            LOGGER.error("get all pub file content failed:{}", e.getMessage());
            return StringUtils.EMPTY;
        }
    }

    /**
     * 根据传入语言类型返回对应模板i18n信息.
     *
     * @param languageKey 国际化key
     * @param dsName      数据源名称
     * @return 模板国际化信息字符串
     */
    public String getI18nResource(String languageKey, String dsName) {
        // Merges every recorded file of dsName for the language into one properties set and
        // returns it as a JSON object string. Only the exact keys en and zh are served; any other
        // key, a missing config file or a dsName with no entry returns null.
        try {
            String i18nConfigPath = SysEnvironment.getVarPath() + "/NCE/UtrafficReportService/i18n/config/";
            File i18nConfigFile;
            if ("en".equals(languageKey)) {
                i18nConfigFile = new File(i18nConfigPath + "i18nCfgEn.json");
            } else if ("zh".equals(languageKey)) {
                i18nConfigFile = new File(i18nConfigPath + "i18nCfgZh.json");
            } else {
                return null;
            }
            if (!i18nConfigFile.exists()) {
                return null;
            }
            if (!i18nConfigFile.exists()) {
                File dir = new File(i18nConfigFile.getParent());
                boolean mkdirsFlag = dir.mkdirs();
                if (!mkdirsFlag) {
                    LOGGER.error("mkdirs i18n config file fails!");
                    return null;
                }
                boolean createFlag = i18nConfigFile.createNewFile();
                if (!createFlag) {
                    LOGGER.error("createNewFile i18n config file fails!");
                    return null;
                }
            }
            String i18nCfgContent = FileUtils.readFileToString(i18nConfigFile, "UTF-8");
            JSONObject i18nCfgObj = JSON.parseObject(i18nCfgContent);
            if (i18nCfgObj == null || i18nCfgObj.getJSONArray(dsName) == null) {
                return null;
            }
            Properties properties = new Properties();
            JSONArray i18nCfgArr = JSONObject.parseArray(i18nCfgObj.getString(dsName));
            // Each entry's text is fetched again from the agent using its stored etag and port,
            // and a failed fetch loads an empty string that adds no keys. When two files define
            // the same key, the one listed later wins.
            for (Object o : i18nCfgArr) {
                JSONObject i18nCfg = (JSONObject) o;
                String fileTag = i18nCfg.getString("fileTag");
                String port = i18nCfg.getString("port");
                String fileContent = getPubFileContent(fileTag, port);
                properties.load(new StringReader(fileContent));
            }
            // The properties are copied into a plain map so the whole set serialises as one flat
            // JSON object, such as {"k1":"v1","k2":"v2"}.
            Map<?, ?> i18ResMap = new HashMap<>(properties);
            return JSONObject.toJSONString(i18ResMap);
        } catch (IOException e) {
            LOGGER.error("Loading i18n properties file failed:{}", e.getMessage());
            return null;
        }
    }

    /**
     * 根据传入的语言类型返回对应模板i18n信息.
     *
     * @param languageKey 国际化key
     * @return 模板国际化信息字符串
     */
    public String queryI18nResource(String languageKey) throws ServiceException {
        // Calls this service's own i18n REST path with a relative URL and passes the language key
        // as a parameter. A null response or any status other than 200 gives an empty string, and
        // a ServiceException from the call is not caught here.
        RestfulParametes param = new RestfulParametes();
        param.put("languageKey", languageKey);
        String url = "/rest/utrafficreportservice/v1/pub/report/i18n";
        String i18nRes = "";
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, param);
        if (null != response && response.getStatus() == 200) {
            i18nRes = response.getResponseContent();
        }
        return i18nRes;
    }

    /**
     * Maps each object of the template array to a ReportTemplateNew and stores it. createTime,
     * updateTime, role and type arrive as strings and are parsed to numbers, so a missing or
     * non-numeric value throws NumberFormatException, ends the loop and leaves earlier templates
     * stored.
     */
    private void initReportTemplate(String fileContent)
            throws NullPointerException, JSONException {
        LOGGER.info("report_template response: {}", fileContent);
        JSONObject JSONfileContent = JSON.parseObject(fileContent);
        JSONArray templateArr = JSON.parseArray(JSONfileContent.getString("template"));
        for (int i = 0; i < templateArr.size(); i++) {
            JSONObject templateObj = (JSONObject) templateArr.get(i);
            ReportTemplateNew reportTemp = new ReportTemplateNew();
            reportTemp.setAuthor(templateObj.getString("author"));
            reportTemp.setClientproperties(templateObj.getString("clientproperties"));
            reportTemp.setContent(templateObj.getString("content"));
            reportTemp.setModelType(templateObj.getString("model_type"));
            reportTemp.setUserdefineFlag(templateObj.getString("userdefine_flag"));
            reportTemp.setCreateTime(Long.parseLong(templateObj.getString("createTime")));
            reportTemp.setDatasource(templateObj.getString("datasource"));
            reportTemp.setDsbasicurl(templateObj.getString("dsbasicurl"));
            reportTemp.setName(templateObj.getString("name"));
            // The template's classId is stored as its path id.
            reportTemp.setPathId(templateObj.getString("classId"));
            reportTemp.setRole(Integer.parseInt(templateObj.getString("role")));
            reportTemp.setTemplateId(templateObj.getString("templateId"));
            reportTemp.setType(Integer.parseInt(templateObj.getString("type")));
            reportTemp.setUpdateTime(Long.parseLong(templateObj.getString("updateTime")));
            reportTemp.setUrl(templateObj.getString("url"));
            // Only the value "0" hides a report; "1", any other value or a missing field makes it
            // visible.
            reportTemp.setVisible(!HIDDEN_REPORT.equals(templateObj.getString("visible")));
            LOGGER.info("report template tranversing: {}", JsonUtil.toJson(reportTemp));
            // A false result is logged and the loop goes on with the next template.
            if (reportRegisterDAO.initReportTemplate(reportTemp)) {
                LOGGER.warn("report template init success,reportName:{},reportID:{}",
                        templateObj.getString("name"), templateObj.getString("templateId"));
            } else {
                LOGGER.error("report template init failed,please check the template file ,reportName:{},reportID:{}",
                        templateObj.getString("name"), templateObj.getString("templateId"));
            }
        }
    }

    /**
     * Stores one ReportClassInfo per entry of the class array. delPeriodSelect and delMoreFunc are
     * parsed from strings, so a missing or non-numeric value throws NumberFormatException and
     * stops the file partway through.
     */
    private void initReportClass(String fileContent)
            throws NullPointerException, JSONException {
        LOGGER.info("report_class response: {}", fileContent);
        JSONObject JSONfileContent = JSON.parseObject(fileContent);
        JSONArray classArr = JSON.parseArray(JSONfileContent.getString("class"));
        for (int j = 0; j < classArr.size(); j++) {
            ReportClassInfo reportClassInfo = new ReportClassInfo();
            JSONObject classObj = (JSONObject) classArr.get(j);
            reportClassInfo.setClassId(classObj.getString("classId"));
            reportClassInfo.setClassType(classObj.getString("classType"));
            reportClassInfo.setDelExport(classObj.getString("delExport"));
            reportClassInfo.setDelPeriodSelect(Integer.parseInt(classObj.getString("delPeriodSelect")));
            reportClassInfo.setDelMoreFunc(Long.parseLong(classObj.getString("delMoreFunc")));
            LOGGER.info("report class info tranversing: {}", JsonUtil.toJson(reportClassInfo));
            if (reportRegisterDAO.initReportClass(reportClassInfo)) {
                LOGGER.warn("report class init success,classId:{}", classObj.getString("classId"));
            } else {
                LOGGER.error("report class init failed,please check the template file ,classId:{}",
                        classObj.getString("classId"));
            }
        }
    }

    /**
     * Expands menus into two kinds of rows. Each nodeInfo entry becomes a tree path row keyed by
     * menuId, domain, pathName and layerIndex, and each of its leafNode entries becomes a report
     * placement under that node. The inserts do not depend on each other, so a failed node insert
     * is logged and its leaves are still inserted.
     */
    private void initReportTree(String fileContent)
            throws NullPointerException, JSONException {
        LOGGER.info("report_tree response: {}", fileContent);
        JSONObject fileContentRes = JSON.parseObject(fileContent);
        JSONArray menuArr = JSON.parseArray(fileContentRes.getString("menu"));
        for (int i = 0; i < menuArr.size(); i++) {
            JSONObject menuObj = (JSONObject) menuArr.get(i);
            String menuId = menuObj.getString("menuId");
            String domain = menuObj.getString("domain");
            JSONArray nodeInfoArr = JSON.parseArray(menuObj.getString("nodeInfo"));
            for (int j = 0; j < nodeInfoArr.size(); j++) {
                JSONObject nodeInfoObj = (JSONObject) nodeInfoArr.get(j);
                String pathName = nodeInfoObj.getString("pathName");
                String layerIndex = nodeInfoObj.getString("layerIndex");
                Integer showReport = nodeInfoObj.getInteger("showReport");
                LOGGER.warn("pathName {} and showReport is {} layerIndex {}", pathName, showReport, layerIndex);

                ReportPathDto reportTreePath = new ReportPathDto();
                reportTreePath.setMenuId(menuId);
                reportTreePath.setDomain(domain);
                reportTreePath.setPathId(pathName);
                reportTreePath.setMenuIndex(layerIndex);
                if (reportPathDao.insertReportTreePath(reportTreePath) > 0) {
                    LOGGER.warn("report tree path init success. menuId:{}, layerIndex:{}", menuId, layerIndex);
                } else {
                    LOGGER.error(
                            "report tree path init failed,please check the template file , menuId:{}, layerIndex:{}",
                            menuId, layerIndex);
                }
                JSONArray leafNodeArr = JSON.parseArray(nodeInfoObj.getString("leafNode"));
                for (Object o : leafNodeArr) {
                    JSONObject leafNodeObj = (JSONObject) o;
                    String reportId = leafNodeObj.getString("reportId");
                    String leafIndex = leafNodeObj.getString("leafIndex");
                    // Leaves point at a composed id rather than at pathName: menuId m1, domain ip
                    // and layerIndex 2 give m1-ip-2.
                    String pathId = menuId + SHORT_HORIZONTAL_LINE + domain + SHORT_HORIZONTAL_LINE + layerIndex;
                    String userId = leafNodeObj.getString("userId");
                    String appId = leafNodeObj.getString("appId");
                    String solutionType = leafNodeObj.getString("solutionType");
                    String region = leafNodeObj.getString("region");
                    ReportTablePathDto reportTree = new ReportTablePathDto();
                    reportTree.setReportId(reportId);
                    reportTree.setMenuIndex(leafIndex);
                    reportTree.setPathid(pathId);
                    reportTree.setUserId(userId);
                    reportTree.setAppId(appId);
                    reportTree.setSolutionType(solutionType);
                    reportTree.setRegion(region);
                    if (reportPathDao.insertReportTablePath(reportTree) > 0) {
                        LOGGER.warn("report tree init success! reportId:{}, pathid:{}, leafIndex:{}", reportId, pathId,
                                leafIndex);
                    } else {
                        LOGGER.error(
                                "report tree init failed,please check the template file , reportId:{}, pathid:{}, leafIndex:{}",
                                reportId, pathId, leafIndex);
                    }
                    // A domain visibility row is written only when the node sets showReport. A
                    // node value of 0 hides every leaf. Any other node value lets each leaf
                    // decide, so a leaf with showReport 0 is hidden and a leaf without it gets
                    // DISPLAY_REPORT.
                    if (showReport != null) {
                        DomainReport domainReport = new DomainReport();
                        domainReport.setId(reportId);
                        domainReport.setDomain(domain);
                        String showStatus = "";
                        if (showReport == 0) {
                            showStatus = HIDDEN_REPORT;
                        } else {
                            Integer tempKey = leafNodeObj.getInteger("showReport");
                            // A leaf value other than 0 or 1 is stored as its own digits, for
                            // example 2 becomes "2".
                            showStatus = tempKey == null ? DISPLAY_REPORT : String.valueOf(tempKey);
                        }
                        domainReport.setShowbasereport(showStatus);
                        reportTemplateDao.insertDomianReport(domainReport);
                    }
                }
            }
        }
    }

    /**
     * For each model, obtains a model id from its data source and model name, then stores each
     * entry of resourceInfo under that id. A model with no id ends the whole method, so models
     * listed after it are not processed, while resources already saved remain.
     */
    private void initReportModel(String fileContent)
            throws NullPointerException, JSONException {
        LOGGER.info("report_model response: {}", fileContent);
        JSONObject JSONfileContent = JSON.parseObject(fileContent);
        JSONArray modelArr = JSON.parseArray(JSONfileContent.getString("modelInfo"));
        for (Object modelObject : modelArr) {
            JSONObject model = (JSONObject) modelObject;
            String dataSource = model.getString("dataSource");
            String modelName = model.getString("modelName");
            // 写入model
            String modelId = saveModelInfo(dataSource, modelName);
            if (null == modelId) {
                LOGGER.error("report model info init failed,model Id is null ,dataSource:{},modelName:{}", dataSource,
                        modelName);
                return;
            }
            // 写入model下resource
            JSONArray resourceInfo = model.getJSONArray("resourceInfo");
            for (Object resObj : resourceInfo) {
                JSONObject resource = (JSONObject) resObj;
                String resTypeId = resource.getString("resTypeId");
                ReportModelResource modelResource = new ReportModelResource();
                modelResource.setModelId(modelId);
                modelResource.setResTypeId(resTypeId);
                modelResource.setResName(resource.getString("resName"));
                modelResource.setSupportPeriod(resource.getString("supportPeriod"));
                modelResource.setSupportChartType(resource.getString("supportChartType"));
                modelResource.setDelExport(resource.getString("delExport"));
                // These two are read as Integer, so an absent field is passed on as null, whereas
                // initReportClass would throw NumberFormatException on a missing value.
                modelResource.setDelPeriodSelect(resource.getInteger("delPeriodSelect"));
                modelResource.setDelMoreFunc(resource.getInteger("delMoreFunc"));
                modelResource.setExportSizePerPage(resource.getString("exportSizePerPage"));
                modelResource.setFieldInfo(resource.getString("fieldInfo"));
                if (reportModelDao.saveModelResource(modelResource) > 0) {
                    LOGGER.warn("report model resource init success! dataSource:{},modelName:{},resTypeId:{}",
                            dataSource, modelName, resTypeId);
                } else {
                    LOGGER.error(
                            "report model resource init failed,please check the template file ,dataSource:{},modelName:{},resTypeId:{}",
                            dataSource, modelName, resTypeId);
                }
            }
        }
    }

    /**
     * Follows the same steps as initReportModel for the modelGroupInfo array and stores each
     * resource's name, groupFields and period as a ReportModelGroupField. A missing model id
     * likewise ends the method.
     */
    private void initReportGroup(String fileContent) {
        LOGGER.info("report_group response: {}", fileContent);
        JSONObject jSONFileContent = JSON.parseObject(fileContent);
        JSONArray groupArr = JSON.parseArray(jSONFileContent.getString("modelGroupInfo"));
        for (Object groupObject : groupArr) {
            JSONObject model = (JSONObject) groupObject;
            String dataSource = model.getString("dataSource");
            String modelName = model.getString("modelName");
            // 写入model
            String modelId = saveModelInfo(dataSource, modelName);
            if (modelId == null) {
                LOGGER.error("init failed,model Id is null dataSource: {} modelName:{}", dataSource, modelName);
                return;
            }
            // 写入model下resource
            JSONArray resourceInfo = model.getJSONArray("resourceInfo");
            for (Object resObj : resourceInfo) {
                JSONObject resource = (JSONObject) resObj;
                String resTypeId = resource.getString("resTypeId");
                ReportModelGroupField modelGroupField = new ReportModelGroupField();
                modelGroupField.setModelId(modelId);
                modelGroupField.setResTypeId(resTypeId);
                modelGroupField.setResTypeName(resource.getString("resTypeName"));
                // The file's key is groupFields, while the model setter is setGroupField.
                modelGroupField.setGroupField(resource.getString("groupFields"));
                modelGroupField.setPeriod(resource.getString("period"));
                if (reportModelDao.saveModelGroup(modelGroupField) > 0) {
                    LOGGER.warn("report model group init success");
                } else {
                    LOGGER.error("report model group init failed,please check the template file");
                }
            }
        }
    }

    /**
     * Returns the id from getNewModelId, or null when that id is null or empty; both model
     * handlers stop when they get null.
     */
    private String saveModelInfo(String dataSource, String modelName) {
        String modelId = reportModelDao.getNewModelId(dataSource, modelName);
        if (StringUtils.isNotEmpty(modelId)) {
            LOGGER.warn("report model info init success");
            return modelId;
        } else {
            LOGGER.error("report model info init failed,please check the template file");
        }
        return null;
    }
}
