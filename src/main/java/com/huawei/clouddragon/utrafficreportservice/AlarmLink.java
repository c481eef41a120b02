/*
 * Builds a JSON object for an alarm given as JSON, with one urlLinkofAlarm field holding a link to
 * the history performance query page; the alarm's time, period, resource and indicator are packed
 * into URL-encoded query parameters. getAlarmLink reads the resource type and indicator from the
 * alarm's user data and checks them against the mapping file that reader parses. When both match,
 * it fetches the mapped report template over REST, builds columns, periods and the link name from
 * it, and fills property values from an inventory query. Otherwise doSpecial builds the link from
 * the alarm's own fields and a fixed period list. No state is kept between calls, and the mapping
 * file is read again on every request: twice on the template path.
 */
package com.huawei.clouddragon.utrafficreportservice;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.logsetting.Period;
import com.huawei.clouddragon.utrafficreportservice.logsetting.MisaraLogFactory;
import com.huawei.clouddragon.utrafficreportservice.model.AlarmInfo;
import com.huawei.clouddragon.utrafficreportservice.model.Condition;
import com.huawei.clouddragon.utrafficreportservice.model.Link;
import com.ralledor.app.sbf.report.bean.Namemap;
import com.huawei.clouddragon.utrafficreportservice.model.QueryCondition;
import com.huawei.clouddragon.utrafficreportservice.model.ReportContent;
import com.huawei.clouddragon.utrafficreportservice.model.ReportTemplateNew;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.xml.DocumentBuilderFactories;
import com.misara.cbb.data.inventory.InvQueryData;
import com.misara.cbb.sdk.perfinv.PerfInventoryService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Spring bean whose only fields are static constants, so one instance can serve concurrent calls;
 * the shared ObjectMapper is used here only to create nodes and convert maps.
 */
@Service
@Component
public class AlarmLink {

    /**
     * Each element with this tag yields one entry in the list that reader returns.
     */
    public static final String TAG_DATA_TYPE = "DataType";

    private static final Logger LOGGER = OssLogFactory.getLogger(AlarmLink.class);
    private static final Logger RUN_LOGGER = MisaraLogFactory.getRunLogger(AlarmLink.class);

    private static final String RES_TYPE_ID = "resTypeID";

    private static final String TAG_BUSINESS_SERVICE = "BusinessService";

    private static final String RES_ID = "resId";

    private static final String MATCH_REGEX = "^[A-Za-z]+\\d+_[A-Za-z]+\\d+$";

    private static final String SPLIT_REGEX = "_[A-Za-z]+";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final int THREE = 3;
    private static final int TEN = 10;
    private static final int THRITEEN = 13;
    private static final List<String> FIX_PROPERTIES = Arrays.asList(new String[] {"1001"});

    /**
     * Copied into the keyMap object of every rowdata; its order in the JSON follows HashMap
     * iteration and is not fixed.
     */
    private static final Map<String, String> KEY_MAP = new HashMap<String, String>();
    static {
        KEY_MAP.put("obj_id", RES_ID);
        KEY_MAP.put("showName", "1002");
    }

    /**
     * This and the next two empty subclasses carry the full generic type to JsonUtil.fromJson, so
     * the JSON parses into an AlarmInfo, a ReportContent or a list of ReportTemplateNew.
     */
    static class ResultReference extends TypeReference<AlarmInfo> {

    }

    static class ReportContentReference extends TypeReference<ReportContent> {

    }

    static class TemplateListReference extends TypeReference<List<ReportTemplateNew> > {

    }

    /**
     * Formats a number in E notation as a bit rate with a K/M/G unit.
     *
     * @param numStr number string
     * @return formatted bit rate, or the input when it cannot be formatted
     */
    public static String numToBinary(String numStr) {
        // Only input with an "E" is rescaled; anything else, including plain decimals, is returned
        // unchanged.
        if(numStr.contains("E")) {
            int unitIndex = -1;
            String[] tmpStr = numStr.split("E");
            String[] binaryUnit = {"K","M","G"};
            // The split gives mantissa then exponent, so "1.5E7" becomes ["1.5", "7"].
            if(tmpStr.length > THREE && tmpStr[0] != null && tmpStr[1] != null) return numStr;
            float mantissa = Float.parseFloat(tmpStr[0]);
            int exponent = Integer.parseInt(tmpStr[1]);
            // Only exponents from 0 to 13 get past this check; the unit range check below narrows
            // it further.
            if(exponent > THRITEEN || exponent < 0) return numStr;
            // Each step of three in the exponent moves up one unit. For exponent 7: 7 becomes 4
            // (index 0, K), then 1 (index 1, M), and the loop stops because 1 - 3 is negative.
            while(exponent - THREE >= 0) {
                unitIndex++;
                exponent = exponent - THREE;
            }
            // Exponents 0 to 2 leave the index at -1, and 12 or 13 push it to 3. Only exponents 3
            // to 11 are formatted; the rest return the input unchanged.
            if(unitIndex < 0 || unitIndex >= binaryUnit.length) return numStr;
            // The leftover exponent (0 to 2) is folded into the mantissa. For "1.5E7", one pass
            // gives 15.0, so the result is "15.0Mb/s".
            while (exponent > 0) {
                exponent = exponent -1;
                mantissa = mantissa * TEN;
            }
            return mantissa + binaryUnit[unitIndex] + "b/s";
        } else {
            return numStr;
        }
    }

    /**
     * Returns the start and end of the calendar day that contains the epoch-millisecond time, in
     * the JVM default time zone: "<date> 00:00:00" and "<date> 23:59:59".
     */
    private static String[] getCollectTime(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss", Locale.US);
        // Only the date part before the space is kept, so the 12-hour "hh" field never reaches the
        // result.
        String gettime = sdf.format(calendar.getTime()).split(" ")[0];
        String begin = gettime + " 00:00:00";
        String end = gettime + " 23:59:59";
        return new String[] {begin, end};

    }

    /**
     * read the alarm report mapping file
     *
     * @return List<Map < String, String>>
     */
    public List<Map<String, String>> reader() {
        // Each element is a one-entry map from resource type ID to "indicatorID:reportTempID". A
        // parse or read failure is only logged, and the caller gets whatever was collected so far,
        // possibly an empty list.
        List<Map<String, String>> nums = new ArrayList<Map<String, String>>();
        try {
            // DOCTYPE declarations and external entities are turned off, so the mapping file
            // cannot pull in outside content while it is parsed.
            DocumentBuilderFactory dbfactory = DocumentBuilderFactories.newSecurityInstance();
            dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dombulid = dbfactory.newDocumentBuilder();
            // The file is parsed from disk on every call; nothing is cached.
            String strFilePath = DefaultEnvUtil.getAppRoot() + "/pub/MBB_AlarmReport.xml";
            File f = new File(strFilePath);
            Document dom = dombulid.parse(f);
            NodeList nodes = dom.getElementsByTagName(TAG_DATA_TYPE);
            for (int i = 0; i < nodes.getLength(); i++) {
                Map<String, String> datatypes = new HashMap<String, String>();
                // The i-th ResTypeID, IndicatorID and ReportTempID elements are paired with the
                // i-th DataType. The file must hold exactly one of each per DataType, in the same
                // order, or the entries mix up or item(i) returns null.
                Node resTypeIdNode = dom.getElementsByTagName("ResTypeID").item(i).getFirstChild();
                Node indicatorIdNode = dom.getElementsByTagName("IndicatorID").item(i).getFirstChild();
                Node reportTempIdNode = dom.getElementsByTagName("ReportTempID").item(i).getFirstChild();
                String indicatoers = indicatorIdNode.getNodeValue() + ":" + reportTempIdNode.getNodeValue();
                datatypes.put(resTypeIdNode.getNodeValue(), indicatoers);
                nums.add(datatypes);
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            RUN_LOGGER.error("reader report_xml error");
        }
        return nums;
    }

    /**
     * check report ID and get ID
     * @param resID resource type ID
     * @param indicatorID indicator ID
     * @return String
     */

    private String checkReportID(String resID, String indicatorID) {
        // Returns the template ID of the first mapping whose key is resID and whose indicator part
        // equals indicatorID exactly, or null if none matches. For the entry "A" to "101:7", resID
        // "A" with indicator "101" gives "7".
        String reportTempId = null;
        List<Map<String, String>> mappings = reader();
        for (Map<String, String> info : mappings) {
            if (info.containsKey(resID)) {
                LOGGER.error("infos.containsKey resID {} ", resID);
                String indicatorINFO = info.get(resID);
                // The value always holds one colon, as reader builds it, so result[1] is the
                // template ID.
                String[] result = indicatorINFO.split(":");
                if (result[0].equals(indicatorID)) {
                    reportTempId = result[1];
                    break;
                }
            }
        }
        return reportTempId;

    }

    /**
     * get AlarmLink
     *
     * @param alarmInfoStr String
     * @return String
     */

    public String getAlarmLink(final String alarmInfoStr) {
        // On success the result is {"urlLinkofAlarm": url}. It is {"urlLinkofAlarm": ""} when no
        // template is found or the inventory is empty, and {} with no field when the inventory
        // query fails.
        String totalUrl = "";
        JsonNode urlLinkofAlarm = MAPPER.createObjectNode();
        Map<String, String> inventoryMap = null;
        AlarmInfo alarmInfo = (AlarmInfo) JsonUtil.fromJson(alarmInfoStr, new ResultReference());
        long eventTime = alarmInfo.getEventTime();
        String indicatorID = null;
        String uuid = alarmInfo.getNeDN();
        String additionalInfo = alarmInfo.getAdditionalInformation();
        String resTypeID = null;
        // User data is a comma-separated list of key=value pairs. "indicator=101,typeid=A" sets
        // indicatorID to "101" and resTypeID to "A". A pair matches on substring, and the value is
        // the text between the first and second "=".
        String indicatorINFO = alarmInfo.getUserData();
        String[] result = indicatorINFO.split(",");
        for (String tempResult: result) {
            if (tempResult.contains("indicator")) {
                indicatorID = tempResult.split("=")[1];
            }
            if (tempResult.contains("typeid")) {
                resTypeID = tempResult.split("=")[1];
            }
        }

        // number counts the mappings that lack resTypeID. buffer gets "T" for each mapping with
        // the right type but another indicator, and ends with "F" once a mapping's value contains
        // the indicator.
        List<Map<String, String>> mappings = reader();
        int number = 0;
        StringBuffer buffer = new StringBuffer();
        for (Map<String, String> infos : mappings) {
            if (!infos.containsKey(resTypeID)) {
                number++;
            } else {
                // This is a substring test on the whole "indicator:template" value, while
                // checkReportID later compares the indicator part exactly. An "F" here can
                // therefore still lead to a null template.
                if (indicatorID != null && !indicatorID.isEmpty() && infos.get(resTypeID).contains(indicatorID)) {
                    buffer.append("F").append(",");
                    break;
                } else {
                    buffer.append("T").append(",");
                }
            }

        }
        // This also holds when the mapping list is empty (0 == 0), so a missing or unreadable file
        // sends every alarm to doSpecial.
        if (number == mappings.size()) {
            RUN_LOGGER.error("resTypeID error, resTypeID={} doSpecial deal", resTypeID);
            JsonNode urlLinkofAlarmReturn = doSpecial(alarmInfo);
            return urlLinkofAlarmReturn.toString();
        } else {
            RUN_LOGGER.info("eventTime={}, uuid={}, resTypeID={}", eventTime, uuid, resTypeID);
            if (buffer.indexOf("F") > -1) {
                RUN_LOGGER.error("resTypeID is right,indicator is right ");

                // This reads the mapping file a second time, through checkReportID, and then calls
                // the report template service.
                ReportContent reportContent = getReportModelData(resTypeID, indicatorID);
                if (reportContent == null) {
                    RUN_LOGGER.error("get report template error, resTypeID={}", resTypeID);

                    ((ObjectNode) urlLinkofAlarm).put("urlLinkofAlarm", totalUrl);
                    return urlLinkofAlarm.toString();
                }

                // Fixed query parameters for the target page; the dynamic values are appended,
                // encoded, below.
                String queryParameters = "showMenu=false&solutionType=mobilecarrier&appId=mobilecarrier&solution=mbb&type=1";
                String period = "m";
                String url = "/utrafficbasicwebsite/pages/historyperfquery.html";
                String sign = "?";
                String linkName = getLinkName(reportContent);
                JsonNode periodList = getPeriodList(reportContent);
                // Columns list the template's visible property columns, then one indicator column.
                // Their property IDs decide which inventory fields are queried.
                JsonNode columns = getColumns(reportContent, indicatorID, alarmInfo);

                try {
                    inventoryMap = getInventory(resTypeID, uuid, columns);
                } catch (ServiceException e) {
                    RUN_LOGGER.error("get inventory from DB error", e);
                }
                // An empty map means the query succeeded but returned no requested field with a
                // value. That case gives an empty URL, while a null map, from a failed query,
                // returns the bare empty object.
                if (null != inventoryMap && inventoryMap.isEmpty()) {
                    ((ObjectNode) urlLinkofAlarm).put("urlLinkofAlarm", totalUrl);
                    RUN_LOGGER.error("get inventory null");
                    return urlLinkofAlarm.toString();
                }

                if (null == inventoryMap) {
                    return urlLinkofAlarm.toString();
                }
                // ext and rowdata both start from the inventory values, then add the resource
                // type; ext also gets the resource ID.
                JsonNode ext = getExt(inventoryMap, resTypeID, uuid);
                JsonNode rowdata = getRowData(inventoryMap, columns, resTypeID);
                JsonNode keyMap = getKeyMap();
                JsonNode checkbox = getCheckBox();
                ((ObjectNode) rowdata).set("columns", columns);
                ((ObjectNode) rowdata).set("ext", ext);
                ((ObjectNode) rowdata).set("keyMap", keyMap);
                ((ObjectNode) rowdata).put("collectTime", getCollectTime(eventTime)[0]);
                ((ObjectNode) rowdata).put("period", period);
                ((ObjectNode) rowdata).set("periodList", periodList);
                ((ObjectNode) rowdata).put("collectTimeEnd", getCollectTime(eventTime)[1]);
                ((ObjectNode) rowdata).set("checkbox", checkbox);
                ((ObjectNode) rowdata).put("additionalInformation", additionalInfo);

                // Every dynamic part goes through encodeURIComponent, so JSON braces and quotes in
                // ext and rowdata cannot break the query string. UTF-8 support is required of
                // every JVM, so the catch below leaves totalUrl empty only in theory.
                try {
                    totalUrl = url + sign + queryParameters + "&date="
                            + encodeURIComponent(String.valueOf(eventTime)) + "&period="
                            + encodeURIComponent(period) + "&extParam=" + encodeURIComponent(ext.toString())
                            + "&rowdata=" + encodeURIComponent(rowdata.toString()) + "&linkflag=" + "true"
                            + "&linkName=" + encodeURIComponent(linkName);
                } catch (UnsupportedEncodingException e) {
                    RUN_LOGGER.error("get Unsupported Encoding Exception.",e);
                }
                ((ObjectNode) urlLinkofAlarm).put("urlLinkofAlarm", totalUrl);
                RUN_LOGGER.info("totalUrl+{}", totalUrl);
                return urlLinkofAlarm.toString();
            } else {
                RUN_LOGGER.error("resTypeID is right,indicator is wrong ");
                JsonNode urlLinkOfAlarmReturn = doSpecial(alarmInfo);
                return urlLinkOfAlarmReturn.toString();
            }

        }

    }
    /**
     * Builds the link without a report template. The resource type comes from the alarm's NE type
     * instead of its user data, and the columns are one property column named by the MO name plus
     * one indicator column.
     */
    private JsonNode doSpecial(AlarmInfo alarmInfo) {
        String totalUrl = "";
        JsonNode urlLinkofAlarm = MAPPER.createObjectNode();
        long eventTime = alarmInfo.getEventTime();
        String indicatorID = null;
        String uuid = alarmInfo.getNeDN();
        String additionalInfo = alarmInfo.getAdditionalInformation();
        String resTypeID = alarmInfo.getNeType();
        String moName = alarmInfo.getMoName();
        String indicatorINFO = alarmInfo.getUserData();
        String[] results = indicatorINFO.split(",");
        // Only the indicator pair is read from user data here; a typeid pair is ignored.
        for (String result: results) {
            if (result.contains("indicator")) {
                indicatorID = result.split("=")[1];
            }
        }

        String queryParameters = "showMenu=false&solutionType=mobilecarrier&appId=mobilecarrier&solution=mbb&type=1";
        String period = "m";

        String url = "/utrafficbasicwebsite/pages/historyperfquery.html";
        // The page path has no "?", so the query always starts with "?".
        String sign = (url.contains("?")) ? "&" : "?";
        String linkName = "历史性能";
        JsonNode columns;
        // Fixed list of six periods, with intervals from 900 to 31536000 seconds, used in place of
        // the template's periods.
        String periodList = "[{\"value\":{\"label\":\"15分钟\",\"value\":\"m\",\"interval\":900}},{\"value\":{\"label\":\"每小时\",\"value\":\"h\",\"interval\":3600}},{\"value\":{\"label\":\"每天\",\"value\":\"d\",\"interval\":86400}},{\"value\":{\"label\":\"每周\",\"value\":\"w\",\"interval\":604800}},{\"value\":{\"label\":\"每月\",\"value\":\"M\",\"interval\":2592000}},{\"value\":{\"label\":\"每年\",\"value\":\"y\",\"interval\":31536000}}]";

        JsonNode ext = MAPPER.createObjectNode();
        ((ObjectNode) ext).put("1002", moName);
        ((ObjectNode) ext).put(RES_TYPE_ID, resTypeID);
        ((ObjectNode) ext).put(RES_ID, uuid);
        String indicatorName="";
        // The indicator name is the text after the last "=" of the object instance. "a=b=c" gives
        // "c", and "a=" gives "a", because split drops trailing empty strings.
        if (alarmInfo.getObjectInstance().contains("=")) {
            String[] list = alarmInfo.getObjectInstance().split("=");
            indicatorName = list[list.length - 1];
        } else {
            indicatorName = alarmInfo.getObjectInstance();
        }
        columns = MAPPER.createArrayNode();
        JsonNode columnP = MAPPER.createObjectNode();
        ((ObjectNode) columnP).put("id", "1002");
        ((ObjectNode) columnP).put("type", "P");
        ((ObjectNode) columnP).put("name", moName);
        JsonNode columnI = MAPPER.createObjectNode();
        ((ObjectNode) columnI).put("id", indicatorID);
        ((ObjectNode) columnI).put("type", "I");
        ((ObjectNode) columnI).put("name", indicatorName);

        ((ArrayNode) columns).add(columnP);
        ((ArrayNode) columns).add(columnI);
        // rowdata here has no inventory values; it holds only the MO name under the same ID as
        // ext, a fixed rowid of 1, and the resource type.
        JsonNode rowdata =  MAPPER.createObjectNode();
        JsonNode keyMap = getKeyMap();
        JsonNode checkbox = getCheckBox();

        ((ObjectNode) rowdata).put("1002", moName);
        ((ObjectNode) rowdata).put("rowid", 1);
        ((ObjectNode) rowdata).put("res_type_id", resTypeID);
        ((ObjectNode) rowdata).set("columns", columns);
        ((ObjectNode) rowdata).set("ext", ext);
        ((ObjectNode) rowdata).set("keyMap", keyMap);
        ((ObjectNode) rowdata).put("collectTime", getCollectTime(eventTime)[0]);
        ((ObjectNode) rowdata).put("period", period);
        ((ObjectNode) rowdata).put("periodList", periodList);
        ((ObjectNode) rowdata).put("collectTimeEnd", getCollectTime(eventTime)[1]);
        ((ObjectNode) rowdata).set("checkbox", checkbox);
        ((ObjectNode) rowdata).put("additionalInformation", additionalInfo);

        try {
            totalUrl = url + sign + queryParameters + "&date="
                    + encodeURIComponent(String.valueOf(eventTime)) + "&period="
                    + encodeURIComponent(period) + "&extParam=" + encodeURIComponent(ext.toString())
                    + "&rowdata=" + encodeURIComponent(rowdata.toString()) + "&linkflag=" + "true"
                    + "&linkName=" + encodeURIComponent(linkName);
        } catch (UnsupportedEncodingException e) {
            RUN_LOGGER.error("get Unsupported Encoding Exception.",e);
        }
        ((ObjectNode) urlLinkofAlarm).put("urlLinkofAlarm", totalUrl);
        RUN_LOGGER.info("totalUrl+{}", totalUrl);
        LOGGER.error("totalUrl: {}", totalUrl);
        return urlLinkofAlarm;
    }

    /**
     * get report_model
     *
     * @param resTypeID String
     * @param indicatorID String
     * @return content of the matching report template, or null
     */

    private ReportContent getReportModelData(String resTypeID, String indicatorID) {

        // A null reportID matches no template, so the method then returns null after the REST
        // call.
        String reportID = checkReportID(resTypeID, indicatorID);
        LOGGER.error("reportID {},indicatorID {}", reportID, indicatorID);
        String templateUrl = "/rest/reportframework/v1/srv/report/getAllReportTemplates";

        // Starts empty so that a failed or non-200 call leaves nothing to loop over and the method
        // returns null.
        List<ReportTemplateNew> reportTemplateList = new ArrayList<ReportTemplateNew>();

        RestfulParametes parameters = new RestfulParametes();
        parameters.putHttpContextHeader("Content-Type", "application/json");
        parameters.putHttpContextHeader("Accept", "application/json");
        try {
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get(templateUrl, parameters);

            // Any status other than 200 is turned into a ServiceException so it goes down the same
            // logged, empty-list path as a call failure.
            if (200 != response.getStatus()) {
                RUN_LOGGER.error("get report model data response status:{}", response.getStatus());
                throw new ServiceException();
            }

            reportTemplateList = (List<ReportTemplateNew>) JsonUtil.fromJson(response.getResponseContent(),
                    new TemplateListReference());

        } catch (ServiceException e) {
            RUN_LOGGER.error("get report model data error.",e);
        }

        // The first template whose ID equals reportID wins. Its content is itself a JSON string
        // and is parsed into a ReportContent.
        for (ReportTemplateNew reportTemplate : reportTemplateList) {
            if (reportTemplate.getTemplateId().equals(reportID)) {
                LOGGER.error("reportTemplate.getContent: {}",reportTemplate.getContent());
                return (ReportContent) JsonUtil.fromJson(reportTemplate.getContent(), new ReportContentReference());
            }
        }
        return null;
    }

    /**
     * get inventory values of the property columns
     * @param resTypeID resource type ID
     * @param uuid resource ID
     * @param columns report columns
     * @return property ID to first value, or null if the query failed
     * @throws ServiceException ServiceException
     */
    private Map<String, String> getInventory(String resTypeID, String uuid, JsonNode columns) throws ServiceException {
        // Only property ("P") column IDs are requested; the set drops IDs that repeat across
        // columns.
        Set<String> inventoryFileds = new HashSet<String> (columns.size());
        for (JsonNode column : columns) {
            if ("P".equals(column.get("type").asText())) {
                inventoryFileds.add(column.get("id").asText());
            }
        }
        InvQueryData invData = PerfInventoryService.qryInventory(resTypeID,
                new ArrayList<String>(inventoryFileds), uuid);

        Map<String, Map<String, List<String> > > invInfo = invData.getInvAddedData();
        // A non-zero error code, or no entry for this resource ID, gives null, which getAlarmLink
        // treats as a failed query.
        if (invData.getErrorCode() != 0 || invInfo == null
                || !invInfo.containsKey(uuid) || invInfo.get(uuid) == null) {
            LOGGER.error("[ServiceException]: cannot get info from response!");
            return null;
        }
        Map<String, String> resultMap = new HashMap<String, String> (inventoryFileds.size());
        // Fields the inventory returns without having been requested are skipped. Fields with a
        // null or empty value list are left out, so the map can end up empty.
        for (String key : invInfo.get(uuid).keySet()) {
            if (!inventoryFileds.contains(key)) {
                continue;
            }
            List<String> values = invInfo.get(uuid).get(key);
            if (values != null && !values.isEmpty()) {
                // Only the first value of each field is kept.
                resultMap.put(key, values.get(0));
            }
        }
        LOGGER.error("resultMap {}", JsonUtil.toJson(resultMap));
        return resultMap;
    }

    /**
     * Builds one table row keyed by column ID for the target page.
     */
    private JsonNode getRowData(Map<String, String> inventoryMap, JsonNode columns, String resTypeID) {
        JsonNode rowdata = MAPPER.createObjectNode();
        List<String> ids = new ArrayList<String>();

        for (int i = 0; i < columns.size(); i++) {
            JsonNode column = columns.get(i);
            if ("P".equals(column.get("type").asText())) {
                ids.add(column.get("id").asText());
            }
        }

        // Every property column starts with "--" as its cell value; the inventory values replace it.
        for (String id : ids) {
            ((ObjectNode) rowdata).put(id, "--");
        }

        ((ObjectNode) rowdata).setAll((ObjectNode) MAPPER.valueToTree(inventoryMap));
        ((ObjectNode) rowdata).put("res_type_id", resTypeID);
        return rowdata;
    }

    /**
     * A new node is built on each call, so callers can attach it to their own rowdata without
     * sharing it.
     */
    private JsonNode getKeyMap() {
        JsonNode kMap = MAPPER.createObjectNode();
        for (Map.Entry<String, String> entry : KEY_MAP.entrySet()) {
            ((ObjectNode) kMap).put(entry.getKey(), entry.getValue());
        }
        return kMap;
    }

    /**
     * Uses the last link whose text is "report.historyperf", because the loop does not stop at the
     * first match. That link's URL is looked up as an i18n key; with no such link, the page path
     * itself becomes the name.
     */
    private String getLinkName(ReportContent reportContent) {
        List<Link> links = reportContent.getLink();
        Link link = null;
        for (Link item : links) {
            if (item.getText() != null && "report.historyperf".equals(item.getText())) {
                link = item;
            }
        }
        String linkName;
        if (link == null) {
            linkName = "/utrafficbasicwebsite/pages/historyperfquery.html";
        } else {
            linkName = getI18n(link.getUrl());
        }
        return linkName;
    }

    /**
     * Inventory values come first, so resTypeID and resId, put after them, override any inventory
     * fields with those names.
     */
    private JsonNode getExt(Map<String, String> inventoryMap, String resTypeID, String uuid) {
        JsonNode ext = MAPPER.createObjectNode();
        ((ObjectNode) ext).setAll((ObjectNode) MAPPER.valueToTree(inventoryMap));
        ((ObjectNode) ext).put(RES_TYPE_ID, resTypeID);
        ((ObjectNode) ext).put(RES_ID, uuid);
        return ext;
    }

    private JsonNode getCheckBox() {
        JsonNode checkbox = MAPPER.createObjectNode();
        ((ObjectNode) checkbox).put("checked", false);
        return checkbox;
    }

    /**
     * Column order follows the template's property conditions, then a single indicator column
     * last.
     */
    private JsonNode getColumns(ReportContent reportContent, String indicator, AlarmInfo alarmInfo) {
        JsonNode columns = MAPPER.createArrayNode();
        List<Namemap> nameMaps = reportContent.getNamemap();
        QueryCondition queryCondition = reportContent.getQueryCondition();
        List<Condition> pConditions = queryCondition.getPCondition();
        for (Condition pCondition : pConditions) {
            // Only an explicit "false" hides a condition; a null or any other value keeps it.
            if (pCondition.getIsVisible() != null && "false".equals(pCondition.getIsVisible())) {
                continue;
            }
            // Every name map whose pId equals the condition ID adds a column, so two name maps
            // with the same pId give two columns for one condition.
            for (Namemap nameMap : nameMaps) {
                String id = pCondition.getId();
                String name = nameMap.getName();
                if (id != null && id.equals(nameMap.getPId())) {
                    JsonNode column = MAPPER.createObjectNode();
                    String i18nName = getI18n(name);
                    ((ObjectNode) column).put("id", id);
                    ((ObjectNode) column).put("type", "P");
                    ((ObjectNode) column).put("name", i18nName);
                    ((ArrayNode) columns).add(column);
                }
            }
        }
        // The indicator column's name comes from the alarm's object instance, read the same way as
        // in doSpecial: the text after the last "=".
        String indicatorName="";
        if (alarmInfo.getObjectInstance().contains("=")) {
            String[] list = alarmInfo.getObjectInstance().split("=");
            indicatorName = list[list.length - 1];
        } else {
            indicatorName = alarmInfo.getObjectInstance();
        }
        JsonNode column = MAPPER.createObjectNode();
        ((ObjectNode) column).put("id", indicator);
        ((ObjectNode) column).put("type", "I");
        ((ObjectNode) column).put("name", indicatorName);
        ((ArrayNode) columns).add(column);
        return columns;
    }

    /**
     * Keeps the template's period order. Flags that match no Period value are dropped, and a
     * repeated flag gives repeated entries.
     */
    private JsonNode getPeriodList(ReportContent reportContent) {
        JsonNode periodList = MAPPER.createArrayNode();
        QueryCondition queryCondition = reportContent.getQueryCondition();
        List<String> periods = queryCondition.getPeriod();

        for (String period : periods) {
            for (Period periodEnum : Period.values()) {
                String periodString = periodEnum.getFlag();
                if (period != null && period.equals(periodString)) {
                    String i18nLabel = getI18n(periodEnum.getLabel());
                    JsonNode value =  MAPPER.createObjectNode();
                    ((ObjectNode) value).put("label", i18nLabel);
                    ((ObjectNode) value).put("value", periodEnum.getFlag());
                    ((ObjectNode) value).put("interval", periodEnum.getInterval());
                    // Each entry is wrapped as {"value": {label, value, interval}}, the same shape
                    // as the fixed list in doSpecial.
                    JsonNode periodValue =  MAPPER.createObjectNode();

                    ((ObjectNode) periodValue).set("value", value);
                    ((ArrayNode) periodList).add(periodValue);
                }
            }
        }
        return periodList;
    }

    private String getI18n(String key) {
        return ResourceUtil.getMessage(key);
    }

    /**
     * URLEncoder does form encoding, turning a space into "+" and escaping ( ) ' ! ~. The
     * replacements give the output of the JavaScript function of the same name: "a b(c)" becomes
     * "a+b%28c%29", then "a%20b(c)". A literal "+" in the input is already "%2B", so only spaces
     * are affected.
     */
    private String encodeURIComponent(String component) throws UnsupportedEncodingException {
        return URLEncoder.encode(component, "UTF-8")
                .replaceAll("\\%28", "(")
                .replaceAll("\\%29", ")")
                .replaceAll("\\+", "%20")
                .replaceAll("\\%27", "'")
                .replaceAll("\\%21", "!")
                .replaceAll("\\%7E", "~");
    }

}
