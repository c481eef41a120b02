/*
 * Static helpers for the report module. They do null and empty checks, look up an enum constant by
 * its string form, copy resource specifications parsed from JSON into the sysconfig module types,
 * write one export entry to the operation log, and put a tab in front of cell text that starts
 * with a symbol. convertExtFilterDesc turns a report request's extended parameters into a
 * one-condition MapInvFilter for a topology jump. It picks how the jump is resolved, builds the
 * condition through setExpressionFromReport, setExpressionFromRelarion/addTblLink2Expression or
 * inline code, and joins condition ids with unionExpression. The only shared state is
 * NUMBER_OPER_MAP, filled once when the class loads.
 */
package com.misara.app.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.datasource.InventoryQueryUtil;
import com.misara.app.report.datasource.ResourceProvider;
import com.misara.app.report.datasource.MisaraDataSource;
import com.misara.app.report.model.historydata.Operation;
import com.misara.app.report.model.historydata.OperationType;
import com.misara.app.report.model.historydata.ResRelation;
import com.misara.cbb.common.log.LogLevel;
import com.misara.cbb.common.log.LogResult;
import com.misara.cbb.common.log.OperationLogUtils;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.cbb.olap.model.MapInvCondition;
import com.misara.cbb.olap.model.MapInvFilter;
import com.misara.cbb.sysconfig.model.sdk.Indicator;
import com.misara.cbb.sysconfig.model.sdk.Property;
import com.misara.cbb.sysconfig.module.IndicatorSpecification;
import com.misara.cbb.sysconfig.module.PropertySpecification;
import com.misara.cbb.sysconfig.module.ResourceSpecification;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 辅助类, 非业务类.
 */
public final class Util {

    /**
     * 数字型查询条件.
     */
    private static final Map<String, OperationType> NUMBER_OPER_MAP = new HashMap<>();

    static {
        // The only entry maps the literal "==" to NumberOper.Equal. getOperType reads this map
        // only when it is asked for NumberOper.
        NUMBER_OPER_MAP.put("==", Operation.NumberOper.Equal);
    }

    /**
     * A private constructor means the class cannot be instantiated; every member is static.
     */
    private Util() {
        // ignore
    }

    /**
     * reject null parameter.
     *
     * @param obj
     *            Object
     */
    public static void rejectNullParam(Object obj) {
        // Fails fast with an unchecked exception instead of returning. Callers do not need to
        // declare anything.
        if (obj == null) {
            throw new IllegalArgumentException("obj is null");
        }
    }

    /**
     * check List is null or empty.
     *
     * @param objList
     *            List
     * @return check result
     */
    public static boolean isNullOrEmpty(List<?> objList) {
        // A null list and an empty list are treated the same.
        return objList == null || objList.isEmpty();
    }

    /**
     * check string is null or empty.
     *
     * @param str
     *            the string
     * @return check result
     */
    public static boolean isNullOrEmpty(String str) {
        // Only null and zero length count as empty, so a whitespace-only string returns false.
        return str == null || str.isEmpty();
    }

    /**
     * get match enum item of given enum class by string "value".
     *
     * @param enumClass
     *            enum class
     * @param value
     *            the string
     * @param <T>
     *            enum type
     * @return the enum match with value
     */
    public static <T extends Enum<T>> T getEnum(Class<?> enumClass, String value) {
        // getEnumConstants gives null for a class that is not an enum, so a non-enum class or a
        // null class falls through to null.
        if (null != enumClass && null != enumClass.getEnumConstants()) {
            for (Object aEnum : enumClass.getEnumConstants()) {
                // The match uses toString(), not name(), so constants that override toString are
                // found by that text. The first match wins, and a null value never matches.
                if (null != aEnum && aEnum.toString().equals(value)) {
                    return (T) aEnum;
                }
            }
        }

        return null;
    }

    /**
     * json to ResourceSpecification.
     *
     * @param json
     *            json
     * @return ResourceSpecification list
     */
    public static List<ResourceSpecification> parseJsonToResSpecificationList(String json) {
        // 转成资源规格列表
        List<com.misara.cbb.sysconfig.model.sdk.ResourceSpecification> originList = JsonUtil.jsonToList(json,
                com.misara.cbb.sysconfig.model.sdk.ResourceSpecification.class);
        // Each SDK spec becomes a new module spec with its fields copied one by one. Property and
        // indicator lists go through the private converters.
        List<ResourceSpecification> result = new ArrayList<>(originList.size());
        for (com.misara.cbb.sysconfig.model.sdk.ResourceSpecification origin : originList) {
            ResourceSpecification resSpec = new ResourceSpecification();
            resSpec.setID(origin.getID());
            resSpec.setSolutionID(origin.getSolutionID());
            resSpec.setName(origin.getName());
            resSpec.setKind(origin.getKind());
            resSpec.setDescription(origin.getDescription());
            resSpec.setGenerationRule(origin.getGenerationRule());
            String inheResSpecId = origin.getInheritanceResSpecID();
            List<Integer> listInHeResSpec = new ArrayList<>();
            // A null inheritance string gives an empty list here. In contrast,
            // parseJsonToResSpecification gives null for a null or empty string. An empty non-null
            // string is still handed to the parser in this method.
            if (null != inheResSpecId) {
                listInHeResSpec = com.huawei.bsp.util.JsonUtil.parseJsonToJavaList(inheResSpecId, Integer.class);
            }
            resSpec.setInheritanceResSpecID(listInHeResSpec);
            resSpec.setPropertySpecificationList(covProperty2PropSpec(origin.getPropertySpecification()));
            resSpec.setIndicatorSpecificationList(covIndi2IndiSpec(origin.getIndicatorSpecification()));

            result.add(resSpec);
        }
        return result;
    }

    /**
     * json to ResourceSpecification.
     *
     * @param json
     *            json
     * @return ResourceSpecification
     */
    public static ResourceSpecification parseJsonToResSpecification(String json) {
        // Same field mapping as the list variant, but for a single JSON object.
        com.misara.cbb.sysconfig.model.sdk.ResourceSpecification origin = JsonUtil.fromJson(json,
                com.misara.cbb.sysconfig.model.sdk.ResourceSpecification.class);
        ResourceSpecification resSpec = new ResourceSpecification();
        resSpec.setID(origin.getID());
        resSpec.setSolutionID(origin.getSolutionID());
        resSpec.setName(origin.getName());
        resSpec.setKind(origin.getKind());
        resSpec.setDescription(origin.getDescription());
        resSpec.setGenerationRule(origin.getGenerationRule());
        String inheResSpecId = origin.getInheritanceResSpecID();
        // Stays null unless the inheritance text is non-empty, so callers of this method may see a
        // null inheritance list.
        List<Integer> listInHeResSpec = null;
        if (null != inheResSpecId && !inheResSpecId.isEmpty()) {
            listInHeResSpec = JsonUtil.jsonToList(inheResSpecId, Integer.class);
        }
        resSpec.setInheritanceResSpecID(listInHeResSpec);
        resSpec.setPropertySpecificationList(covProperty2PropSpec(origin.getPropertySpecification()));
        resSpec.setIndicatorSpecificationList(covIndi2IndiSpec(origin.getIndicatorSpecification()));

        return resSpec;
    }

    /**
     * Copies each SDK Property into a PropertySpecification in input order. The properties list
     * must not be null, because its size is read at once.
     */
    private static List<PropertySpecification> covProperty2PropSpec(List<Property> properties) {
        // 转成属性列表
        List<PropertySpecification> result = new ArrayList<>(properties.size());
        for (Property property : properties) {
            PropertySpecification propSpec = new PropertySpecification();
            propSpec.setId(property.getID());
            propSpec.setResourceSpecificationID(property.getResourceSpecificationID());
            propSpec.setSolutionId(property.getSolutionId());
            propSpec.setName(property.getName());
            propSpec.setDescription(property.getDescription());
            propSpec.setOwner(property.getOwner());
            propSpec.setIsVisible(property.getIsVisible());
            propSpec.setRelatedResourceSpecificationID(property.getRelatedResourceSpecificationID());
            propSpec.setType(property.getType());
            propSpec.setLength(property.getLength());
            propSpec.setDefaultValue(property.getDefaultValue());
            propSpec.setMandatory(property.isMandatory());
            propSpec.setMultivalued(property.isMultivalued());
            propSpec.setKind(property.getKind());
            propSpec.setThresholdParamType(property.getThresholdParamType());
            propSpec.setRangeType(property.getRangeType());
            propSpec.setRelationEnumTypeID(property.getRelationEnumTypeID());
            result.add(propSpec);
        }
        return result;
    }

    /**
     * Copies each SDK Indicator into an IndicatorSpecification in input order. The indicators list
     * must not be null.
     */
    private static List<IndicatorSpecification> covIndi2IndiSpec(List<Indicator> indicators) {
        List<IndicatorSpecification> result = new ArrayList<>(indicators.size());
        for (Indicator indicator : indicators) {
            IndicatorSpecification indSpec = new IndicatorSpecification();
            indSpec.setId(indicator.getID());
            indSpec.setName(indicator.getName());
            indSpec.setDescription(indicator.getDescription());
            indSpec.setResourceSpecificationID(indicator.getResourceSpecificationID());
            indSpec.setSolutionID(indicator.getSolutionID());
            indSpec.setOwner(indicator.getOwner());
            indSpec.setPrecisionValue(indicator.getPrecisionValue());
            indSpec.setUnit(indicator.getUnit());
            indSpec.setDataType(indicator.getDataType());
            // Goes through the string form, so the flag is true only when that text equals "true",
            // ignoring case. A null value becomes "null" and so false.
            indSpec.setIscurrentaggr(Boolean.parseBoolean(String.valueOf(indicator.getIscurrentaggr())));
            indSpec.setCalendar(indicator.getCalendar());
            indSpec.setLabel(indicator.getLabel());
            indSpec.setVendor(indicator.getVendor());
            indSpec.setSolution(indicator.getSolution());
            indSpec.setCapability(indicator.getCapability());
            indSpec.setUserField(indicator.getUserField());
            indSpec.setFunction(indicator.getFunction());
            indSpec.setRecoveryPolicy(indicator.getRecoveryPolicy());
            indSpec.setIndicatorFormula(indicator.getIndicatorFormula());
            indSpec.setAcratetype(indicator.getACRATEType());
            indSpec.setAggregationType(indicator.getAggregationType());
            result.add(indSpec);
        }
        return result;
    }

    /**
     * 记录操作日志.
     * 
     * @param httpContext
     *            对应请求的上下文信息
     */
    public static void operationLog(HttpContext httpContext) {

        // Shortcut for a successful export entry with no extra description.
        operationLog(httpContext, null, LogResult.SUCCESSFUL);
    }

    /**
     * 记录操作日志.
     * 
     * @param httpContext
     *            对应请求的上下文信息
     * @param addiDescKey
     *            附加描述的国际化key, 可为null
     * @param result
     *            操作结果
     */
    public static void operationLog(HttpContext httpContext, String addiDescKey, LogResult result) {

        // Every text in the log entry is looked up in the system locale, not the request's locale.
        Locale loc = SysEnvironment.getLocale();
        // The extra description is added after a colon. For example, a key resolving to "timeout"
        // makes the detail "<exportDetail>:timeout". A null key adds nothing. httpContext must be
        // non-null.
        String additionDesc = addiDescKey == null ? "" : (":" + ResourceUtil.getMessage(addiDescKey, loc));

        OperationLogUtils.writeLogString(httpContext.getHttpServletRequest(), LogLevel.MINOR,
                ResourceUtil.getMessage("com.misara.app.report.reports", loc),
                ResourceUtil.getMessage("com.misara.app.report.reportManage", loc),
                ResourceUtil.getMessage("com.misara.ui.sysconfig.export", loc),
                ResourceUtil.getMessage("com.misara.app.report.exportDetail", loc) + additionDesc, result);
    }

    /**
     * 判断String是否为空的方法.
     *
     * @param cs
     *            字符串
     * @return true:为空, false:不为空
     */
    public static boolean isEmpty(CharSequence cs) {
        // Same rule as isNullOrEmpty(String), but it accepts any CharSequence.
        return cs == null || cs.length() == 0;
    }

    /**
     * 判断String是否不为空的方法.
     *
     * @param cs
     *            字符串
     * @return true:不为空, false:为空
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * 值以非中文、非单词字符开头时, 在前面加制表符.
     *
     * @param value
     *            value
     * @return String
     */
    public static String translate(String value) {
        // These three cases come back untouched: null, the "--" placeholder, and text starting
        // with "[". They are never checked against the pattern.
        if (null == value || "--".equals(value) || value.startsWith("[")) {
            return value;
        }

        // Matches a leading run of characters that are neither in the CJK ideograph range nor
        // regex word characters (letters, digits, underscore).
        Pattern patten = Pattern.compile("^[^\\u4e00-\\u9fa5\\w]+");
        // The check runs on an NFKC-normalised copy, so a full-width "＝" is tested as "=". The
        // original unnormalised value is what gets returned, with a tab in front if needed.
        String inputValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
        boolean haveMatch = patten.matcher(inputValue).find();
        // Example: "=SUM(A1)" becomes "\t=SUM(A1)", while "abc" and "报表" come back unchanged.
        if (!haveMatch) {
            return value;
        } else {
            return "\t" + value;
        }
    }

    /* 根据查询条件生成相应表达式 */
    private static String unionExpression(List<MapInvCondition> expressions) {
        // Joins condition ids with the FieldOper.and operator, with a space on each side. Ids
        // [a_e, b_e] give "a_e <and> b_e". One id gives just that id, and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < expressions.size(); i++) {
            sb.append(expressions.get(i).getId());
            if (i != expressions.size() - 1) {
                sb.append(" ").append(Operation.FieldOper.and).append(" ");
            }
        }
        return sb.toString();
    }

    private static <T extends Enum<T> & OperationType> OperationType getOperType(Class<T> operationEnum,
            String operator) {
        OperationType result = null;
        // An operator beginning with "==" (for example "==12") is reduced to "=" before lookup.
        String operator1 = operator;
        if (operator != null && !operator.isEmpty() && operator.indexOf("==") == 0) {
            // 处理"==" 值格式   vvv==12
            operator1 = "=";
        }
        // Only number operators look in NUMBER_OPER_MAP first. Any other class, or a missed map
        // lookup, falls back to matching the enum's toString against the reduced operator. A null
        // operator returns null.
        if (operationEnum.equals(Operation.NumberOper.class)) {
            result = NUMBER_OPER_MAP.get(operator1);
        }
        if (result == null) {
            result = (OperationType) getEnum(operationEnum, operator1);
        }
        return result;
    }

    /**
     * 获取拓扑图跳转的过滤条件信息,原始条件或扩展条件.
     *
     * @param reportReq
     *            报表请求dto对象
     * @return 过滤器对象
     */
    public static <T extends Enum<T> & OperationType> MapInvFilter convertExtFilterDesc(QueryConditionDto reportReq)
            throws ServiceException {

        Map<String, Object> extParam = reportReq.getExtParam();
        // With no extended parameters there is no jump filter, and the caller gets null instead of
        // an empty filter.
        if (extParam == null || extParam.isEmpty()) {
            return null;
        }

        ResourceProvider resourceProvider = new ResourceProvider();
        MapInvFilter extParamFilter = null;
        String srcResType = MisaraDataSource.getSrcResType(reportReq);
        String dstResType = MisaraDataSource.getResTypeID(reportReq);
        // 扩展条件对象,后面的过滤处理会使用
        MapInvCondition expression = null;

        // The branches are tried in order: link-table data in the request, then a configured
        // source-to-destination resource relation, then a jump between two resources of the same
        // type. If no branch builds a condition, the method returns null.
        if (JumpUtil.isJumpByLinkTable(reportReq)) {
            // 1.从传递过来的tbl_link表(resRelationJson或resRelationReal)配置中获取跳转信息
            expression = setExpressionFromReport(reportReq);
        } else {
            if (JumpUtil.isJumpByResRelationJson(srcResType, dstResType)) {
                // 2.从全局配置文件resRelationJson获取
                ResRelation relation = resourceProvider.getRelation(srcResType, dstResType);
                if (relation != null) {
                    expression = setExpressionFromRelarion(relation, extParam, dstResType, srcResType);
                }
            } else {
                if (dstResType.equals(srcResType)) {
                    // resId is checked before filterConditionID, so a request holding both filters
                    // by instance id only.
                    if (extParam.containsKey("resId")) {
                        expression = new MapInvCondition();
                        expression.setId("res_ins_id" + CondiNameSuffix.EXT.value());
                        expression.setName("res_ins_id");
                        expression.setOperator(Operation.NumberOper.Equal.toString());
                        // Gives a condition with id "res_ins_id_e" that compares the instance id
                        // for equality with the resId parameter.
                        expression.setValue(Operation.NumberOper.Equal.getValueEx(extParam.get("resId")));
                    } else if (extParam.get("filterConditionID") != null) {
                        // 过滤指定条件
                        expression = new MapInvCondition();
                        // The value of filterConditionID names another key in extParam, and that
                        // key's value is the comparison value. With filterConditionID="vendor" and
                        // vendor="X", the condition has id "vendor_l", name "vendor" and value
                        // StringOper.Equal.getValueEx("X").
                        String filterConditionID = String.valueOf(extParam.get("filterConditionID"));
                        expression.setId(filterConditionID + CondiNameSuffix.LEFT.value());
                        expression.setName(filterConditionID);
                        expression.setOperator(Operation.StringOper.Equal.toString());
                        expression.setValue(Operation.StringOper.Equal.getValueEx(extParam.get(filterConditionID)));
                    }
                }
                // 3.不存在跳转关系--不需要做业务处理
            }
        }
        // The filter always holds exactly one condition, so the criteria is just that condition's
        // id.
        if (expression != null) {
            extParamFilter = new MapInvFilter();
            List<MapInvCondition> expressions = new ArrayList<>();
            expressions.add(expression);
            extParamFilter.setCondList(expressions);
            String criteria = unionExpression(expressions);
            extParamFilter.setCriteria(criteria);
        }
        return extParamFilter;
    }

    private static MapInvCondition setExpressionFromReport(QueryConditionDto reportReq) {

        // Builds a fixed "res_ins_id_e" IN condition. Its value list comes from the request
        // through JumpUtil, passed through maskEmptyValues4InOper before formatting.
        MapInvCondition expression = new MapInvCondition();
        expression.setId("res_ins_id" + CondiNameSuffix.EXT.value());
        expression.setName("res_ins_id");
        expression.setOperator(Operation.NumberOper.In.toString());
        String valueStr = JumpUtil.getDstValueList(reportReq);
        String values = JumpUtil.maskEmptyValues4InOper(valueStr);
        expression.setValue(Operation.NumberOper.In.getValueEx(values));

        return expression;
    }

    private static MapInvCondition setExpressionFromRelarion(ResRelation relation, Map<String, Object> extParam,
            String dstResType, String srcResType) throws ServiceException {

        // The relation's source property picks the value out of extParam. The destination property
        // names the field filtered in the target report.
        String dstProperty = relation.getDstProperty();
        String srcProperty = relation.getSrcProperty();

        MapInvCondition expression = new MapInvCondition();
        expression.setId(dstProperty + CondiNameSuffix.EXT.value());
        expression.setName(dstProperty);

        // The relation operator is resolved as a string operator. If it does not resolve, the
        // condition keeps only its id and name, with no operator or value.
        OperationType operation = getOperType(Operation.StringOper.class, relation.getOperator());
        if (null != operation) {
            // 兼容"map.infTable.portTable.addr.coverage_zone":
            // "in/tbl_bypass_gz where dst_uuid in ?"
            String dstTable = relation.getDstTable();
            // value
            String expressionValue = operation.getValueEx(extParam.get(srcProperty));
            expression.setOperator(operation.toString());
            // dstTable must be non-null once the operator resolves. An empty dstTable means a
            // plain comparison against the parameter value.
            if (dstTable.length() >= 1) {
                // A "tbl_link" table triggers a link-table lookup. Any other table text is used as
                // a template: every "?" is replaced with the formatted value and the result is
                // wrapped as " (...)".
                if (dstTable.contains("tbl_link")) {
                    addTblLink2Expression(expression, relation, expressionValue, dstResType, srcResType);
                } else {
                    // 替换后的条件, 加括号
                    expression.setValue(" (" + dstTable.replace("?", expressionValue) + ")");
                }
            } else {
                expression.setValue(operation.getValueEx(extParam.get(srcProperty)));
            }
        }

        return expression;
    }

    /**
     * 合成 in(uuid1, uuid2...) 类条件的处理。 该方法修改了expression参数.
     *
     * @throws ServiceException
     *             查询link表失败
     */
    private static void addTblLink2Expression(MapInvCondition expression, ResRelation relation, String expressionValue,
            String dstResType, String srcResType) throws ServiceException {

        List<String> uuids;
        String dstTable = relation.getDstTable();
        String resTypeId = "";
        // The link table's resource type is taken from the relation's destination type if the
        // table text names it, otherwise from its source type. If neither matches, the empty id ""
        // is used.
        if (dstTable.contains("tbl_link_" + relation.getDstResType())) {
            resTypeId = String.valueOf(relation.getDstResType());
        } else if (dstTable.contains("tbl_link_" + relation.getSrcResType())) {
            resTypeId = String.valueOf(relation.getSrcResType());
        }
        String inventoryName = InventoryQueryUtil.getInventoryNameById(resTypeId);
        // 获取link表中的uuids;
        if (dstTable.contains("where src_uuid")) {
            uuids = InventoryQueryUtil.getDstIdListBySrcId(expressionValue, inventoryName, dstResType);
        } else if (dstTable.contains("where dst_uuid")) {
            uuids = InventoryQueryUtil.getSrcIdListByDstId(expressionValue, inventoryName, srcResType);
        } else {
            uuids = null;
        }
        // If the lookup finds no ids, the value stays unset, even though the caller has already
        // set the operator.
        if (CollectionUtils.isNotEmpty(uuids)) {
            // 拼条件串
            StringBuilder strb = new StringBuilder();
            for (String uuid : uuids) {
                // Each id is quoted and followed by a comma, and the last comma is then cut off.
                // For [a, b] the value becomes " ('a','b')".
                uuid = "'" + uuid + "',";
                strb.append(uuid);
            }
            String uuidStr = "";
            if (strb.length() > 0) {
                uuidStr = strb.toString().substring(0, strb.toString().length() - 1);
            }
            // 实体中的 value 字段设值
            expression.setValue(" (" + uuidStr + ")");
        }
    }

    /**
     * 过滤条件名称, 对应单个条件中的后缀.
     */
    private enum CondiNameSuffix {
        /**
         * Each suffix is appended to a field name to form a condition id. In the code above, EXT
         * marks jump conditions and LEFT marks filterConditionID conditions.
         */
        ATOM("_m"),
        LEFT("_l"),
        RIGHT("_r"),
        EXT("_e");

        private final String suffix;

        public String value() {
            return suffix;
        }

        CondiNameSuffix(String suffix) {
            this.suffix = suffix;
        }
    }
}
