/*
 * Adds threshold filters from a stored enhancement configuration to report export requests, so
 * that each configured KPI must meet its rule or be null. The public entry points each take a
 * different request shape: a history data request, a history-export request, an export report
 * template, or an export object turned into a text condition. Each of them asks getEnhanceConfig
 * for the rules that apply. getEnhanceConfig parses the configuration on first use into a static
 * list, through the template service that init publishes into a static instance, so init must run
 * before any entry point. For a batch export, the framework id is first replaced on a cloned copy
 * of the info by one looked up by report name.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.GroupObject;
import com.huawei.clouddragon.utrafficreportservice.model.ResGroup;
import com.huawei.nce.reportservice.enums.SwitchType;
import com.huawei.nce.reportservice.handler.report.NetworkServiceTrafficHandler;
import com.huawei.nce.reportservice.model.EnhanceConfig;
import com.huawei.nce.reportservice.model.EnhanceReportConfig;
import com.huawei.nce.reportservice.model.EnhanceRule;
import com.huawei.nce.reportservice.model.ExportBO;
import com.ralledor.app.sbf.report.service.inf.IReportTemplateService;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.XCondition;
import com.misara.app.report.groupanalysis.service.inf.IResGroupSrvService;
import com.misara.app.report.handler.autoexportsendreport.QueryTaskInfo;
import com.misara.app.report.handler.autoexporttask.bean.ExportReportInfo;
import com.misara.app.report.handler.autoexporttask.bean.SendReportInfo;
import com.misara.app.report.model.historydata.ExportGroupReportReq;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.dataquery.history.req.Condition;
import com.misara.cbb.dataquery.history.req.Expression;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 拼接增强配置工具类
 *
 */
@Component
public final class EnhanceConfigUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(NetworkServiceTrafficHandler.class);

    /**
     * Framework id that marks a batch export. When an export info carries it, the real framework
     * id is taken from REPORT_NAME_MAP by the single report's name.
     */
    private static final String BATCH_EXPORT = "32nDUjXjTzqAx31IoFPLHw";

    /**
     * Name under which the template service stores the enhancement configuration JSON. It is used
     * both as the lookup argument and as the key read from the returned map.
     */
    private static final String GROUP_REPORT_ENHANCE_CONFIG = "group_report_enhanceconfig";

    /**
     * Parsed configs, filled by getEnhanceConfig on first use and shared by all callers. An empty
     * list, including one left by a failed or empty parse, makes the next call parse again.
     */
    private static List<EnhanceConfig> configList = new ArrayList<>();

    /**
     * Maps report names, both display names and some internal names, to framework ids. Several
     * names share one id, so rules keyed by that id apply to each of those names.
     */
    private static final Map<String, String> REPORT_NAME_MAP = new HashMap<>();

    /**
     * Static handle to the container-created bean, so the static methods can reach the injected
     * template service.
     */
    private static EnhanceConfigUtil enhanceConfigUtilClass;

    @Autowired
    private IReportTemplateService reportTemplateService;

    static {
        // Only names listed here resolve during a batch export. Any other name yields a null
        // framework id, which equals no configured report id, so no rules are added.
        REPORT_NAME_MAP.put("PTN网络流量日报表", "q_cb5EvlQbG3m59p-Ob2hQ");
        REPORT_NAME_MAP.put("PTN网络业务流量日报表", "xEbBsz_rSyK_5fIJZ8s5OAen");
        REPORT_NAME_MAP.put("TOP利用率接入环分析", "BLJGCJQgQgCC-K59ZJzGmg");
        REPORT_NAME_MAP.put("TOP利用率汇聚环分析", "bGgQZ6faSjmp9VJL4KnyNw");
        REPORT_NAME_MAP.put("TOP流速LTE基站分析", "V9KdhMAZTQiA-MT68J6Q8g");
        REPORT_NAME_MAP.put("TOP利用率集客业务分析", "xULi0vzogTlapn2OIW6DM01Q");
        REPORT_NAME_MAP.put("LTE基站业务流量", "Yl24Pl1MTVKP6JezYJu8ww");
        REPORT_NAME_MAP.put("集客业务流量", "iy5M4vQlTZuk1D0VvwIssw");
        REPORT_NAME_MAP.put("家客回传业务流量", "JKhC4Rv1QslsTZImsF0SCw");
        REPORT_NAME_MAP.put("接入层流量", "iVsPbQc3RmSYFnNHQAPgfQ");
        REPORT_NAME_MAP.put("汇聚层流量", "r7VWfPnYR2yRjg5Vhl28dw");
        REPORT_NAME_MAP.put("核心层流量", "8zjwrotJSrKvQTCqXTfpbA");
        REPORT_NAME_MAP.put("与核心网对接端口流量(全部)", "V9KdhMAZTQiA-MT68J6Q8g");
        REPORT_NAME_MAP.put("分时业务流量汇总", "TWiFqhf1TuWgTtdLiHwizg");
        REPORT_NAME_MAP.put("NetworkServiceTraffic", "xEbBsz_rSyK_5fIJZ8s5OAen");
        REPORT_NAME_MAP.put("topspeedltesite", "V9KdhMAZTQiA-MT68J6Q8g");
        REPORT_NAME_MAP.put("TopUtilizationGroupCustomer", "xULi0vzogTlapn2OIW6DM01Q");
        REPORT_NAME_MAP.put("LTEBaseStationTraffic", "Yl24Pl1MTVKP6JezYJu8ww");
    }

    /**
     * The container creates the bean; callers use only the static methods.
     */
    private EnhanceConfigUtil() {

    }

    /**
     * Runs after injection and publishes this bean as the static instance that parseEnhanceConfig
     * reads. Until it runs, that instance is null.
     */
    @PostConstruct
    public void init() {
        EnhanceConfigUtil.setEnhanceConfigUtilClass(this);
        enhanceConfigUtilClass.reportTemplateService = this.reportTemplateService;
    }

    public static void setEnhanceConfigUtilClass(EnhanceConfigUtil enhanceConfigUtilObj) {
        enhanceConfigUtilClass = enhanceConfigUtilObj;
    }

    /**
     * ExportReportInfo与HistoryDataReq报文一致，但是保留了reportFrameworkId
     * 区分批量导出和单个单个导出，根据单个报表名称获取 reportId
     */
    public static void enhanceHistoryDataReq(HistoryDataReq groupReportReq, ExportReportInfo exportReportInfo) {
        // A null request is left as it is and nothing is logged.
        if (groupReportReq == null) {
            return;
        }
        ExportReportInfo reportInfo;
        try {
            // For a batch export, this resolves a per-report framework id on a clone, so the
            // caller's exportReportInfo keeps the batch id. If reflective copying fails, the
            // request is left unchanged.
            reportInfo = setReportFrameworkId(groupReportReq, exportReportInfo);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            LOGGER.error("handle export report info failed");
            return;
        }
        List<EnhanceRule> rules = getEnhanceConfig(reportInfo);
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        LOGGER.warn("ExportGroupReportReq add before: {}", JsonUtil.toJson(groupReportReq));
        // The existing data filter may be null; enhanceDataFilter then builds a new condition with
        // an empty list. The merged filter is written back, and the operator is set to "and".
        Condition dataFilter = enhanceDataFilter(groupReportReq.getFilter().getDataFilter(), rules);
        groupReportReq.getFilter().setDataFilter(dataFilter);
        groupReportReq.getFilter().setOperator("and");
        LOGGER.warn("ExportGroupReportReq add later: {}", JsonUtil.toJson(groupReportReq));
    }

    private static ExportReportInfo setReportFrameworkId(HistoryDataReq groupReportReq,
            ExportReportInfo exportReportInfo) throws
            InvocationTargetException,
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException {
        // Applies only when the info carries the batch id and the request is a group report
        // request; that request also gets the original info attached. Example: report name
        // "LTEBaseStationTraffic" yields its mapped id on the clone, while exportReportInfo keeps
        // the batch id. exportReportInfo and its framework id must be non-null.
        if (exportReportInfo.getReportFrameworkId().equals(BATCH_EXPORT)
                && groupReportReq instanceof ExportGroupReportReq) {
            ExportGroupReportReq exportGroupReportReq = (ExportGroupReportReq)groupReportReq;
            exportGroupReportReq.setExportReportInfo(exportReportInfo);
            String reportFrameworkId = REPORT_NAME_MAP.get(exportGroupReportReq.getReportName());
            // cloneBean creates a new instance and copies the bean properties, so setting the id
            // on the clone does not touch the caller's object.
            ExportReportInfo reportInfo = (ExportReportInfo)BeanUtils.cloneBean(exportReportInfo);
            reportInfo.setReportFrameworkId(reportFrameworkId);
            return reportInfo;
        }
        return exportReportInfo;
    }

    /**
     * Unlike enhanceHistoryDataReq, this uses the info as given, with no batch-id translation. The
     * query request and its filter must be non-null once rules apply.
     */
    public static void enhanceExportHisDataReq(ExportHisDataReq exportHisDataReq, ExportReportInfo exportReportInfo) {
        if (exportHisDataReq == null) {
            return;
        }
        List<EnhanceRule> rules = getEnhanceConfig(exportReportInfo);
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        LOGGER.warn("exportHisDataReq add before: {}", JsonUtil.toJson(exportHisDataReq));
        Condition dataFilter = enhanceDataFilter(exportHisDataReq.getQueryReq().getFilter().getDataFilter(), rules);
        exportHisDataReq.getQueryReq().getFilter().setDataFilter(dataFilter);
        exportHisDataReq.getQueryReq().getFilter().setOperator("and");
        LOGGER.warn("exportHisDataReq add later: {}", JsonUtil.toJson(exportHisDataReq));
    }

    /**
     * 在原有基础上增加(field 条件 or field is null)
     * eg:group1 and group2 and ((group3 < value) or (group3 is null))
     * Condition 属性为null处理
     */
    private static Condition enhanceDataFilter(Condition filter, List<EnhanceRule> rules) {
        // The given filter is changed in place and returned. Example: criteria "c1" and a rule
        // (util, "<", 80) add expressions condition_util (util < 80) and condition_null_util (util
        // is null), and the criteria becomes "c1 and (condition_util or condition_null_util)".
        Condition dataFilter = filter;
        if (dataFilter == null) {
            dataFilter = new Condition();
            dataFilter.setCondList(new ArrayList<>());
        }
        String criteria = dataFilter.getCriteria();
        List<Expression> conditions = dataFilter.getCondList();
        for (EnhanceRule rule : rules) {
            Expression expression = new Expression();
            expression.setId("condition_" + rule.getReportKPI());
            expression.setName(String.valueOf(rule.getReportKPI()));
            expression.setOperator(String.valueOf(rule.getReportRuleOperator()));
            expression.setValue(String.valueOf(rule.getReportThreshold()));
            conditions.add(expression);
            Expression nullCondition = new Expression();
            nullCondition.setId("condition_null_" + rule.getReportKPI());
            nullCondition.setName(String.valueOf(rule.getReportKPI()));
            nullCondition.setOperator("is");
            nullCondition.setValue("null");
            conditions.add(nullCondition);
            // With empty criteria, the first rule starts the expression without a leading " and ".
            // Two rules A and B give "(condition_A or condition_null_A) and (condition_B or
            // condition_null_B)".
            if (StringUtils.isEmpty(criteria)) {
                criteria = "(" + expression.getId() + " or " + nullCondition.getId() + ")";
            } else {
                criteria = criteria + " and (" + expression.getId() + " or " + nullCondition.getId() + ")";
            }
        }
        dataFilter.setCriteria(criteria);
        dataFilter.setCondList(conditions);
        return dataFilter;
    }

    /**
     * 为导出报表模板补充资源组条件和增强指标条件
     */
    public static void enhanceExportReportTemplate(ExportReportTemplate exportReportTemplate,
                                                   ExportReportInfo exportReportInfo,
                                                   IResGroupSrvService resGroupSrvService) throws ServiceException {
        // A null template, or one with no contents, is returned without change.
        if (exportReportTemplate == null) {
            return;
        }
        List<ExportReportContent> contents = exportReportTemplate.getExportReportContents();
        if (CollectionUtils.isEmpty(contents)) {
            return;
        }
        // Only the first content is enhanced; any further contents are left as they are.
        ExportReportContent content = contents.get(0);
        // Group conditions are added before the rule check, so they apply even when no enhancement
        // rule matches.
        dealBasicCondition(exportReportInfo, resGroupSrvService, content);
        List<EnhanceRule> rules = getEnhanceConfig(exportReportInfo);
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        // For each rule, an existing i-condition whose id equals the KPI is rewritten in place.
        // Otherwise a new one is appended, with the query's resource type id and the KPI as name
        // and id.
        String resTypeId = content.getSingleReportTemplate().getQueryCondition().getResTypeId();
        List<XCondition> conditions = content.getSingleReportTemplate().getQueryCondition().getIcondition();
        for (EnhanceRule rule : rules) {
            boolean isContained = false;
            for (XCondition condition : conditions) {
                if (!condition.getId().equals(rule.getReportKPI())) {
                    continue;
                }
                ConditionDto conditionDto = condition.getCondition();
                // A condition with no ConditionDto gets a new one, which getConditionDto then
                // fills.
                if (conditionDto == null) {
                    conditionDto = new ConditionDto();
                }
                condition.setName(rule.getReportKPI());
                condition.setCondition(getConditionDto(rule, conditionDto));
                isContained = true;
                break;
            }
            if (!isContained) {
                ConditionDto conditionDto = new ConditionDto();
                XCondition condition = new XCondition();
                condition.setName(rule.getReportKPI());
                condition.setResTypeID(resTypeId);
                condition.setId(String.valueOf(rule.getReportKPI()));
                condition.setCondition(getConditionDto(rule, conditionDto));
                conditions.add(condition);
            }
        }
    }

    private static void dealBasicCondition(ExportReportInfo exportReportInfo,
                                           IResGroupSrvService resGroupSrvService,
                                           ExportReportContent content) throws ServiceException {
        // The p-condition and g-condition lists are modified in place, so they must be non-null
        // when groups are given.
        List<XCondition> pconditions = content.getSingleReportTemplate().getQueryCondition().getPcondition();
        List<GCondition> gConditions = content.getSingleReportTemplate().getQueryCondition().getGcondition();
        LOGGER.warn("exportReportInfo is {}", JsonUtil.toJson(exportReportInfo));
        // Each group is fetched by id. Data source "Misara" goes to the p-conditions, any other
        // value to the g-conditions.
        List<String> groupIds = exportReportInfo.getGroupIds();
        if (CollectionUtils.isNotEmpty(groupIds)) {
            for (String groupId : groupIds) {
                // Each fetched group must have a non-empty object list, because the handlers name
                // the condition after the first object's reference item.
                ResGroup resGroup = resGroupSrvService.getResGroup(groupId);
                List<GroupObject> objectList = resGroup.getObjectList();
                if ("Misara".equals(exportReportInfo.getDataSource())) {
                    dealMisara(pconditions, resGroup, objectList);
                } else {
                    delNotMisara(gConditions, resGroup, objectList);
                }
            }
        }
    }

    /**
     * Finds the g-condition named after the first group object's reference item and merges the
     * group's object ids into its right-hand set. Example: stored ids ["a","b"] and objects a and
     * c give {"a","b","c"}. If no g-condition has that name, constructGconditions appends a new
     * "in" condition.
     */
    private static void delNotMisara(List<GCondition> gConditions, ResGroup resGroup, List<GroupObject> objectList) {
        boolean isContained = false;
        for (GCondition gCondition : gConditions) {
            if (!gCondition.getName().equals(
                    objectList.get(0).getRefObjectItem())) {
                continue;
            }
            ConditionDto condition = gCondition.getCondition();
            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson converts the stored right operand, such as a list of ids, into a Set of
            // strings. A null operand converts to null; then nothing is merged, but the condition
            // still counts as found.
            Set<String> refObjectIdList = objectMapper.convertValue(condition.getRightOpObject(),
                    new ResultReference());
            for (GroupObject object : objectList) {
                if (refObjectIdList != null) {
                    refObjectIdList.add(object.getRefObjectID());
                }
            }
            if (refObjectIdList != null) {
                condition.setRightOpObject(refObjectIdList);
            }
            isContained = true;
            break;
        }
        constructGconditions(gConditions, resGroup, objectList, isContained);
    }

    /**
     * Same merge as delNotMisara but on the p-conditions. A missing condition is added by
     * constructPcondition, which also flags it as a group condition.
     */
    private static void dealMisara(List<XCondition> pconditions, ResGroup resGroup, List<GroupObject> objectList) {
        boolean isContained = false;
        for (XCondition pcondition : pconditions) {
            if (!pcondition.getName().equals(
                    objectList.get(0).getRefObjectItem())) {
                continue;
            }
            ConditionDto condition = pcondition.getCondition();
            ObjectMapper objectMapper = new ObjectMapper();
            Set<String> refObjectIdList = objectMapper.convertValue(condition.getRightOpObject(),
                    new ResultReference());
            for (GroupObject object : objectList) {
                if (refObjectIdList != null) {
                    refObjectIdList.add(object.getRefObjectID());
                }
            }
            if (refObjectIdList != null) {
                condition.setRightOpObject(refObjectIdList);
            }
            isContained = true;
            break;
        }
        constructPcondition(pconditions, resGroup, objectList, isContained);
    }

    /**
     * Type token that makes Jackson's convertValue produce a Set of id strings rather than a raw
     * collection.
     */
    static class ResultReference extends TypeReference<Set<String>> {
    }

    /**
     * Appends only when no existing g-condition matched. Name and id both come from the first
     * object's reference item, and the resource type comes from the group's resource id.
     */
    private static void constructGconditions(List<GCondition> gConditions,
                                             ResGroup resGroup,
                                             List<GroupObject> objectList,
                                             boolean isContained) {
        if (!isContained) {
            GCondition gCondition = new GCondition();
            gCondition.setName(objectList.get(0).getRefObjectItem());
            gCondition.setResTypeID(resGroup.getResID());
            gCondition.setId(objectList.get(0).getRefObjectItem());
            gCondition.setCondition(getConditionDto(objectList));
            gConditions.add(gCondition);
        }
    }

    /**
     * Like constructGconditions, but the new p-condition is also marked as a group condition.
     */
    private static void constructPcondition(List<XCondition> pconditions,
                                            ResGroup resGroup,
                                            List<GroupObject> objectList,
                                            boolean isContained) {
        if (!isContained) {
            XCondition condition = new XCondition();
            condition.setName(objectList.get(0).getRefObjectItem());
            condition.setResTypeID(resGroup.getResID());
            condition.setId(objectList.get(0).getRefObjectItem());
            condition.setCondition(getConditionDto(objectList));
            condition.setIsgroup(true);
            pconditions.add(condition);
        }
    }

    /**
     * Builds "item in {ids}", with the first object's reference item as the left operand. The ids
     * are collected in a HashSet, so duplicate object ids collapse. The list must be non-empty.
     */
    private static ConditionDto getConditionDto(List<GroupObject> groupObjectList) {
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setOperator("in");
        conditionDto.setLeftOpObject(groupObjectList.get(0).getRefObjectItem());
        Set<String> objectIdList = new HashSet<>();
        for (GroupObject object : groupObjectList) {
            objectIdList.add(object.getRefObjectID());
        }
        conditionDto.setRightOpObject(objectIdList);
        return conditionDto;
    }

    /**
     * Overwrites the operator and both operands of the given condition. Example: KPI util,
     * operator ">", threshold 80 gives "||" with left {op: is, left_op_obj: util, right_op_obj:
     * "null"} and right {op: ">", left_op_obj: util, right_op_obj: 80}.
     */
    private static ConditionDto getConditionDto(EnhanceRule rule, ConditionDto conditionDto) {
        conditionDto.setOperator("||");
        Map<String, Object> conditionDtoLeft = new HashMap<>();
        conditionDtoLeft.put("op", "is");
        conditionDtoLeft.put("left_op_obj", rule.getReportKPI());
        conditionDtoLeft.put("right_op_obj", "null");
        Map<String, Object> conditionDtoRight = new HashMap<>();
        conditionDtoRight.put("op", rule.getReportRuleOperator());
        conditionDtoRight.put("left_op_obj", rule.getReportKPI());
        conditionDtoRight.put("right_op_obj", rule.getReportThreshold());
        conditionDto.setLeftOpObject(conditionDtoLeft);
        conditionDto.setRightOpObject(conditionDtoRight);
        return conditionDto;
    }

    /**
     * 获取tql条件
     */
    public static String enhanceCondition(ExportBO exportBO) {
        // Returns an empty string for a null input, a reflective copy failure, or when no rule
        // applies, so callers get no extra condition.
        if (exportBO == null) {
            return "";
        }
        LOGGER.warn("exportBO : {}", JsonUtil.toJson(exportBO));
        ExportReportInfo exportReportInfo = null;
        try {
            exportReportInfo = getNewExportReportInfo(exportBO);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            return "";
        }
        List<EnhanceRule> rules = getEnhanceConfig(exportReportInfo);
        if (CollectionUtils.isEmpty(rules)) {
            return "";
        }

        // Example: rules (util, "<", 80) and (rate, ">", 5) give "(util<80 or util is null) and
        // (rate>5 or rate is null)". The KPI, operator and threshold are joined with no spaces, so
        // the configured operator text must fit that.
        int index = 0;
        int length = rules.size();
        StringBuilder sb = new StringBuilder();
        for (EnhanceRule rule : rules) {
            sb.append("(").append(rule.getReportKPI()).append(rule.getReportRuleOperator())
                    .append(rule.getReportThreshold());
            sb.append(" or ").append(rule.getReportKPI()).append(" is null)");
            // " and " is appended only between entries, never after the last one.
            if (index < length - 1) {
                sb.append(" and ");
            }
            index++;
        }

        LOGGER.warn("create tql condition : {}", sb.toString());
        return sb.toString();
    }

    /**
     * 区分批量导出和单个单个导出，根据单个报表名称获取 reportId
     */
    private static ExportReportInfo getNewExportReportInfo(ExportBO exportParam) throws
            InvocationTargetException,
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException {
        // A null result makes getEnhanceConfig return an empty list, which ends enhanceCondition
        // with an empty string.
        if (exportParam == null || exportParam.getExportReportInfo() == null) {
            return null;
        }
        ExportReportInfo exportReportInfo = exportParam.getExportReportInfo();
        // Unlike setReportFrameworkId, this needs no request type check and takes the report name
        // from the export object itself.
        if (exportReportInfo.getReportFrameworkId().equals(BATCH_EXPORT)) {
            String reportFrameworkId = REPORT_NAME_MAP.get(exportParam.getReportName());
            ExportReportInfo reportInfo = (ExportReportInfo)BeanUtils.cloneBean(exportReportInfo);
            reportInfo.setReportFrameworkId(reportFrameworkId);
            return reportInfo;
        }
        return exportReportInfo;
    }

    /**
     * Collects the rules from every config that lists the report and matches the task. A report
     * listed in two matching configs therefore gets both rule sets, in config order.
     */
    private static List<EnhanceRule> getEnhanceConfig(ExportReportInfo exportReportInfo) {
        if (CollectionUtils.isEmpty(configList)) {
            configList = parseEnhanceConfig();
        }
        List<EnhanceRule> needConfigList = new ArrayList<>();
        if (exportReportInfo == null || CollectionUtils.isEmpty(configList)) {
            return needConfigList;
        }
        for (EnhanceConfig config : configList) {
            if (!needHandleReport(exportReportInfo.getReportFrameworkId(), config.getReportConfigList())
                    || !needHandleExportTask(exportReportInfo, config)) {
                continue;
            }
            needConfigList.addAll(
                    getEnhanceRules(exportReportInfo.getReportFrameworkId(), config.getReportConfigList()));
        }
        return needConfigList;
    }

    private static List<EnhanceRule> getEnhanceRules(String reportId, List<EnhanceReportConfig> reportConfigList) {
        List<EnhanceRule> rules = new ArrayList<>();
        if (CollectionUtils.isEmpty(reportConfigList)) {
            return rules;
        }
        for (EnhanceReportConfig reportConfig : reportConfigList) {
            if (reportConfig.getReportId().equals(reportId)) {
                rules.addAll(reportConfig.getRules());
            }
        }
        return rules;
    }

    private static boolean needHandleReport(String reportId, List<EnhanceReportConfig> reportConfigList) {
        if (CollectionUtils.isEmpty(reportConfigList)) {
            return false;
        }
        for (EnhanceReportConfig reportConfig : reportConfigList) {
            if (reportConfig.getReportId().equals(reportId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call queries the task's send records, once per config checked, and uses only the first
     * record. The send method is upper-cased with the English locale and compared to the enum
     * constant's name, so "sftp" matches SFTP.
     */
    private static boolean needHandleExportTask(ExportReportInfo exportReportInfo, EnhanceConfig config) {
        if (config == null) {
            return false;
        }
        if (SwitchType.OFF.equals(config.getSwitchType())) {
            return false;
        }
        QueryTaskInfo queryTaskInfo = new QueryTaskInfo();
        List<SendReportInfo> sendReportInfos = queryTaskInfo.querySendReportInfoById(exportReportInfo.getTaskId());
        if (CollectionUtils.isEmpty(sendReportInfos)) {
            return false;
        }
        SendReportInfo sendReportInfo = sendReportInfos.get(0);
        if (sendReportInfo.getSendmethod().toUpperCase(Locale.ENGLISH).equals(config.getSendMethod().name())) {
            // A config with an SFTP IP matches only a task with the same IP. A config with no IP
            // skips this check.
            if (!StringUtils.isEmpty(config.getSftpIp()) && !config.getSftpIp().equals(sendReportInfo.getSftpIp())) {
                return false;
            }
            // A match also needs a non-empty config path and a non-empty task catalog that
            // contains it; example: "/report" matches "/data/report/daily". Every other case
            // returns false.
            if (!StringUtils.isEmpty(config.getSftpPath()) && !StringUtils.isEmpty(sendReportInfo.getSftpcatlg())) {
                return sendReportInfo.getSftpcatlg().contains(config.getSftpPath());
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Reads the stored content through the template service published by init and parses it as a
     * JSON array of EnhanceConfig with fastjson. Service and parse errors are logged and give an
     * empty list, which getEnhanceConfig then retries on its next call.
     */
    private static List<EnhanceConfig> parseEnhanceConfig() {
        LOGGER.info("parseEnhanceConfig start");
        List<EnhanceConfig> enhanceConfigs = new ArrayList<>();
        try {
            Map<String, String> content =
                    enhanceConfigUtilClass.reportTemplateService.getReportTemplateContent(GROUP_REPORT_ENHANCE_CONFIG);
            LOGGER.warn("parseEnhanceConfig content: {}", JsonUtil.toJson(content));
            if (StringUtils.isNotEmpty(content.get(GROUP_REPORT_ENHANCE_CONFIG))) {
                String enhanceConfigContent = content.get(GROUP_REPORT_ENHANCE_CONFIG);
                enhanceConfigs = JSON.parseArray(enhanceConfigContent, EnhanceConfig.class);
            }
        } catch (ServiceException e) {
            LOGGER.error("parseEnhanceConfig get content is error: {}", e.getMessage());
        } catch (JSONException e) {
            LOGGER.error("parseEnhanceConfig parse to EnhanceConfig is error: {}", e.getMessage());
        }
        LOGGER.warn("parseEnhanceConfig end enhanceConfigs: {}", JsonUtil.toJson(enhanceConfigs));
        return enhanceConfigs;
    }
}
