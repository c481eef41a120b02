/*
 * Finds the resource ids a report should jump to from the current resource, driven by keys in the
 * query's extParam map. The "jumpByLinkTable" value picks toParent, toChild or toBrother. Each
 * path reads an attribute id, the target resource type and the source resource id from extParam,
 * fetches link records over REST in getLinkData, filters them with getLinkResIdList and joins the
 * ids with commas. toBrother chains two lookups: from the resource to its parents, then from each
 * parent to its children. The resource and attribute ids must be numeric, or parsing throws.
 */
package com.misara.app.report.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.baize.base.string.StringConvertUtils;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.perfinventory.model.inv.PerformanceInventory;
import com.misara.cbb.perfinventory.model.inv.PropertyIDValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class JumpUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(JumpUtil.class);

    /**
     * Used only in getLinkData: when a link's dst_restype parses to 1050 and its service type is a
     * key here, the mapped number replaces the attribute id on that link.
     */
    private static final Map<String, Integer> SERVICE_TYPE_TO_PROPID_MAP = new HashMap<String, Integer>();
    static {
        SERVICE_TYPE_TO_PROPID_MAP.put("parentRingList", 1010);
        SERVICE_TYPE_TO_PROPID_MAP.put("chirenRingList", 1011);
    }

    private JumpUtil() {

    }

    /**
     * 描述：判断是否需要根据Link-Table or Res-Relation-Json表进行跳转
     * 
     * @param queryParam queryParam
     * @return boolean 是则返回true ，否则返回false,默认没有值，则是通过表Res-Relation-Json来跳转
     */
    public static boolean isJumpByLinkTable(QueryConditionDto queryParam) {
        // Any non-empty value counts as true, including values getDstValueList does not recognise.
        String value = getExtParamValue(queryParam, "jumpByLinkTable");
        return !"".equals(value);
    }

    /**
     * 描述：获取跳转的类型
     * 
     * @param queryParam queryParam
     * @return String 跳转的类型
     */
    public static String getJumpType(QueryConditionDto queryParam) {

        return getExtParamValue(queryParam, "jumpByLinkTable");
    }

    /**
     * 描述：获取扩展属性的值
     * 
     * @param queryParam queryParam
     * @param extParamKey extParamKey
     * @return String 返回值
     */
    public static String getExtParamValue(QueryConditionDto queryParam, String extParamKey) {
        // queryParam must be non-null. Keys match case-insensitively after trimming the map key,
        // and the first match in the map's iteration order wins. A null value or a null key in the
        // map throws NullPointerException. An empty map, an empty key or no match returns "".
        Map<String, Object> extParams = queryParam.getExtParam();
        if (MapUtils.isEmpty(extParams) || StringUtils.isEmpty(extParamKey)) {
            return "";
        }
        String value = "";
        for (Map.Entry<String, Object> entry : extParams.entrySet()) {
            if (extParamKey.equalsIgnoreCase(entry.getKey().trim())) {
                value = entry.getValue().toString();
                break;
            }
        }
        return value;
    }

    /**
     * 描述：获取下一个对象目的类型的ID list
     * 
     * @param queryParam queryParam
     * @return String 返回
     */
    public static String getDstValueList(QueryConditionDto queryParam) {
        // The jump type is compared case-insensitively; a missing or unrecognised type leaves the
        // result "". Only one of the three branches can match.
        String values = "";
        String jumpType = getJumpType(queryParam);
        if ("toParent".equalsIgnoreCase(jumpType)) {
            values = getDstValueList(queryParam, "parentServiceType");
        }

        if ("toChild".equalsIgnoreCase(jumpType)) {
            values = getDstValueList(queryParam, "childServiceType");
        }

        // 同级则需要根据入参的链路的目的UUID去查，第一次的链路里对应的父，然后用父的UUID去查子，入参的链路的目标就是子（同级）
        if ("toBrother".equalsIgnoreCase(jumpType)) {
            values = getDstValueList(queryParam, "parentServiceType", "childServiceType");
        }
        return values;
    }

    /**
     * A null, empty or whitespace-only string becomes "0"; any other value is returned unchanged.
     */
    public static String maskEmptyValues4InOper(String values) {
        if (StringUtils.isBlank(values)) {
            return "0";
        }
        return values;
    }



    /**
     * 描述：获取目的类型UUID列表的分割字段
     * 
     * @param queryParam queryParam
     * @param attrIdConstKey attrIdConstKey
     * @return String 返回
     */
    public static String getDstValueList(QueryConditionDto queryParam, String attrIdConstKey) {
        // getLinkData runs before the parses below, and it parses resId itself after its first
        // REST call, so an empty resId throws NumberFormatException from there; an empty attribute
        // id throws at the Integer.parseInt below.
        String attrId = getExtParamValue(queryParam, attrIdConstKey);
        String resTypeId = getResTypeId(queryParam);
        String resId = getResId(queryParam);
        List<PerformanceInventory> perfList = getLinkData(queryParam, attrId, resTypeId);
        long uniqueId = Long.parseLong(resId);
        int attrID = Integer.parseInt(attrId);
        // Filtering by the same resId works because getLinkData stamps that id on the single
        // record it builds.
        List<String> valueList = getLinkResIdList(perfList, uniqueId, attrID);
        return convertToStr(valueList);
    }

    /**
     * 描述：获取目的类型UUID列表的分割字段
     * 
     * @param queryParam queryParam
     * @param toParentAttrIdConstKey toParentAttrIdConstKey
     * @param toChildAttrIdConstKey toChildAttrIdConstKey
     * @return String 返回
     */
    public static String getDstValueList(QueryConditionDto queryParam, String toParentAttrIdConstKey,
            String toChildAttrIdConstKey) {
        // 1. toParent
        String toParentAttrId = getExtParamValue(queryParam, toParentAttrIdConstKey);
        // The target resource type is read once and used for both hops, so sibling ids are
        // children of the same type as the parents' own targets.
        String resTypeId = getResTypeId(queryParam);
        String resId = getResId(queryParam);
        List<PerformanceInventory> parentPerfList = getLinkData(queryParam, toParentAttrId, resTypeId);
        long uniqueId = Long.parseLong(resId);
        int toParentAttrID = Integer.parseInt(toParentAttrId);
        List<String> valueList = getLinkResIdList(parentPerfList, uniqueId, toParentAttrID);
        String parentValues = convertToStr(valueList);
        // When no parent is found, splitting "" yields one empty element, which the loop below
        // skips.
        String[] parentArray = parentValues.split(","); // 父的UUID列表

        // toBrother
        List<String> brotherValueList = new ArrayList<>();
        for (String parent : parentArray) {
            if (StringUtils.isEmpty(parent)) {
                continue;
            }
            String toChildAttrId = getExtParamValue(queryParam, toChildAttrIdConstKey);
            // The parent id is passed as the source id, so the filter below must use
            // parentUniqueId to match the record getLinkData builds. For resource 5 with parents
            // 10 and 11, the result joins the children of 10 and of 11; the list is not
            // deduplicated.
            List<PerformanceInventory> childPerfList = getLinkData(queryParam, toChildAttrId, resTypeId, parent);
            // Each parent is the dst_uuid text of a link and must parse as a long.
            long parentUniqueId = Long.parseLong(parent);
            int toChildAttrID = Integer.parseInt(toChildAttrId);
            List<String> tmpValueList = getLinkResIdList(childPerfList, parentUniqueId, toChildAttrID);
            brotherValueList.addAll(tmpValueList);
        }
        return convertToStr(brotherValueList);
    }

    /**
     * Callers split this output on "," again, so the separator must stay in step with the split in
     * the toBrother path.
     */
    private static String convertToStr(List<String> valueList) {
        return StringConvertUtils.listToString(valueList, ",");
    }

    /**
     * 描述：获取跳转到自己的父RESID列表，即自己的父的RESID列表
     * 
     * @param queryParam queryParam
     * @return String 返回
     */
    public static String getAttrId4ToParent(QueryConditionDto queryParam) {
        // Reads the same key that getDstValueList uses for the toParent and toBrother paths.
        return getExtParamValue(queryParam, "parentServiceType");
    }

    /**
     * 描述：获取跳转到自己的子RESID列表，即自己的子的RESID列表
     * 
     * @param queryParam queryParam
     * @return String 返回
     */
    public static String getAttrId4ToChild(QueryConditionDto queryParam) {

        return getExtParamValue(queryParam, "childServiceType");
    }

    /**
     * 描述：获取资源类型
     * 
     * @param queryParam queryParam
     * @return String 返回
     */
    public static String getResTypeId(QueryConditionDto queryParam) {

        return getExtParamValue(queryParam, "resTypeID");
    }

    /**
     * 描述：获取资源ID
     * 
     * @param queryParam queryParam
     * @return String 返回
     */
    public static String getResId(QueryConditionDto queryParam) {

        return getExtParamValue(queryParam, "resId");
    }

    /**
     * 描述：获取关联表的数据
     * 
     * @param queryParam queryParam
     * @param attrId attrId
     * @param resTypeId resTypeId
     * @return List 关联数据
     */
    public static List<PerformanceInventory> getLinkData(QueryConditionDto queryParam, String attrId, String resTypeId) {
        // The source id comes from the "resId" key in extParam.
        return getLinkData(queryParam, attrId, resTypeId, getResId(queryParam));
    }

    /**
     * Makes two REST calls. The first fetches the resource spec of queryParam.getResTypeId(), the
     * DTO's own getter and not the extParam "resTypeID", to map attrId to a property spec name and
     * to get the type name. The second queries relation data for that type name with the source
     * id. It keeps only entries whose dst_restype equals resTypeId and whose servicetype equals
     * the spec name, and wraps them in one PerformanceInventory.
     */
    private static List<PerformanceInventory> getLinkData(QueryConditionDto queryParam, String attrId,
            String resTypeId, String srcResId) {
        try {
            String selfResTypeId = queryParam.getResTypeId();
            RestfulParametes restParams = new RestfulParametes();
            String sendUrl = "/rest/perfinvolapanlyservice/v1/reldata/resspec/";

            String getResSpecNameUrl = "/rest/misaRa/svc-sysconfig/v1/model/res_spec/" + selfResTypeId;
            RestfulResponse getNameByIdResp = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get(getResSpecNameUrl, new RestfulParametes());
            // The spec response must include a "propertySpecification" list; if it is absent, the
            // loop below throws NullPointerException, which the ServiceException handler does not
            // catch.
            Map<String, Object> respMap = (Map<String, Object>) JsonUtil.fromJson(getNameByIdResp.getResponseContent(),
                    Map.class);
            List<Map<?, ?>> properSpList = (List<Map<?, ?>>) respMap.get("propertySpecification");
            String properSpName = "";
            for (Map<?, ?> properSpMap : properSpList) {
                // The id is compared in its string form; if no id matches attrId, properSpName
                // stays "" and only entries whose servicetype is "" can pass the filter.
                if (properSpMap.get("id").toString().equals(attrId)) {
                    properSpName = properSpMap.get("name").toString();
                    break;
                }
            }

            String name = (String) respMap.get("name");// 资源类型名称
            sendUrl += name;

            List<Long> srcIDList = new ArrayList<>();
            srcIDList.add(Long.parseLong(srcResId));
            // The ids go as a JSON array text, for example [123]; toJsonString returns null if
            // serialisation fails.
            restParams.put("srcIDList", toJsonString(srcIDList));

            RestfulResponse resp = new RestAdapter(RestfulBackendProxy.getRestful()).get(sendUrl, restParams);

            List<PerformanceInventory> linkData = new ArrayList<>();

            if (null != resp && null != resp.getResponseContent()) {
                LOGGER.warn("getLinkData response content : {}", resp.getResponseContent());
                // The body must hold a "data" object whose values are maps of strings; the other
                // top-level keys are ignored.
                Map<String, Map<String, Map<String, String>>> responseMap = (Map<String, Map<String, Map<String, String>>>) JsonUtil
                        .fromJson(resp.getResponseContent(), Map.class);

                PerformanceInventory performanceInventory = new PerformanceInventory();
                List<PropertyIDValue> propValues = new ArrayList<>(responseMap.size());

                // All matching links go into one PerformanceInventory keyed by the source id, so
                // getLinkResIdList only finds them when asked with that same id.
                for (Map.Entry<String, Map<String, String>> entry : responseMap.get("data").entrySet()) {
                    Map<String, String> keysAndValues = entry.getValue();

                    // resTypeId must be non-null; it is "" when absent from extParam, and then
                    // only entries with an empty dst_restype match.
                    if (resTypeId.equals(keysAndValues.get("dst_restype"))
                            && properSpName.equals(keysAndValues.get("servicetype"))) {
                        PropertyIDValue propValue = new PropertyIDValue();
                        String serviceType = keysAndValues.get("servicetype");
                        // dst_restype must be numeric; because it equals resTypeId here, propId is
                        // the parsed target type.
                        int propId = Integer.parseInt(keysAndValues.get("dst_restype"));

                        // For example, dst_restype "1050" with servicetype "parentRingList" gets
                        // prop id 1010. getLinkResIdList then returns it only when the attribute
                        // id it is asked for is also 1010; every other entry carries attrId.
                        if (propId == 1050 && null != SERVICE_TYPE_TO_PROPID_MAP.get(serviceType)) {
                            propId = SERVICE_TYPE_TO_PROPID_MAP.get(serviceType);
                            propValue.setPropID(propId);
                        } else {
                            propValue.setPropID(Integer.parseInt(attrId));
                        }

                        // dst_uuid becomes the linked id; the toBrother path later parses it as a
                        // long.
                        propValue.setPropValue(keysAndValues.get("dst_uuid"));
                        propValues.add(propValue);
                    }
                }
                performanceInventory.setUniqueid(Long.parseLong(srcResId));
                performanceInventory.setPropValues(propValues);
                linkData.add(performanceInventory);
                // When a body exists, the result is always one record, even if nothing matched and
                // its property list is empty.
                return linkData;
            } else if (null == resp) {
                LOGGER.warn("getLinkData response is null");
                // Null here and the empty list from the catch block are both treated as no links
                // by getLinkResIdList.
                return null;
            } else {
                LOGGER.warn("getLinkData response content is null");
                return null;
            }
        } catch (ServiceException ex) {
            // Only ServiceException is handled; NumberFormatException, ClassCastException and
            // NullPointerException from parsing the responses reach the caller.
            LOGGER.error("[ServiceException]: Jumputil.getLinkData() is failed. exp is {}", ex.getMessage());
            return Collections.emptyList();
        }
    }



    /**
     * 描述：获取LinkResIdList
     * 
     * @param perfList perfList
     * @param uniqueId uniqueId
     * @param attrID attrID
     * @return linkResIdList
     */
    public static List<String> getLinkResIdList(List<PerformanceInventory> perfList, long uniqueId, int attrID) {
        // Always returns a new list, empty for null or empty input.
        List<String> propValueList = new ArrayList<>();
        if (perfList == null || perfList.isEmpty()) {
            return propValueList;
        }

        for (PerformanceInventory perf : perfList) {
            if (uniqueId == perf.getUniqueid()) {
                List<PropertyIDValue> propValues = perf.getPropValues();
                if (propValues == null || propValues.isEmpty()) {
                    continue;
                }
                for (PropertyIDValue propValue : propValues) {
                    // With records for ids 5 and 7, uniqueId 5 and attrID 1010, only values of id
                    // 5's properties with prop id 1010 are collected, in input order.
                    if (attrID == propValue.getPropID()) {
                        propValueList.add(propValue.getPropValue());
                    }
                }
            }
        }

        return propValueList;
    }

    // 将对象转换为Json格式
    public static String toJsonString(Object obj) throws ServiceException {
        // A new ObjectMapper is built per call; a serialisation IOException is logged and gives
        // null instead of propagating.
        String ret;
        try {
            ObjectMapper mapper = new ObjectMapper();
            ret = mapper.writeValueAsString(obj);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: JumpUtil.toJsonString() is failed.exp is {}", e.getMessage());
            return null;
        }
        return ret;
    }



    /**
     * 判断是否需要根据Res-Relation-Json表进行跳转
     * 
     * @param srcResType 源对象类型
     * @param dstResType 目标对象类型
     * @return 源对象类型不为空且与目标对象类型不同则返回true，否则返回false
     */
    public static boolean isJumpByResRelationJson(String srcResType, String dstResType) {

        // A null source returns false even if the target is null. ("a", "b") gives true, ("a",
        // "a") gives false, and ("a", null) gives true.
        return null != srcResType && !srcResType.equals(dstResType);
    }

}
