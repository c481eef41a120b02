/*
 * Builds and inspects report query-condition DTOs that restrict results to an area. Each area
 * filter wraps the area name in % on both sides. It takes the city-selector operator when an
 * OCondition grouping is present and the like operator otherwise, and can be nested under an &&
 * node whose left side is a GroupBy condition. The public factories put these filters on Bases and
 * XCondition objects. getResTypeId searches a query for its resource type id, falling back from
 * the top-level field to the X-axis conditions, then the OCondition bases, then the pie condition.
 */
package com.misara.website.app.report.service.impl;

import com.ralledor.framework.report.dto.Bases;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

/**
 * 条件过滤器工具类
 */
public final class ConditionUtils
{
    /**
     * 城市选择器
     */
    public static final String OP_CITY_SLCT = "CSLCT";
    
    /**
     * OCondition的分组条件
     */
    private static final String OP_GROUP_BY = "GroupBy";
    
    /**
     * OCondition的模糊条件
     */
    private static final String OP_LIKE = "like";
    
    /**
     * 与操作
     */
    private static final String OP_AND = "&&";
    
    private ConditionUtils() {
        // 工具类，不需要对象
    }
    
    /**
     * 创建城市选择器参数
     * @param area 区域名称
     * @param resTypeId 资源类型ID
     * @param areaPropertyId 区域属性id
     * @return 创建的城市选择器参数
     */
    public static Bases createAreaBases(String area, String resTypeId, String areaPropertyId) {
        Bases base = new Bases();
        // Label and name share the form resTypeId.areaPropertyId; for example "12" and "7" give
        // "12.7".
        String baseLable = resTypeId + "." + areaPropertyId;
        // In this method a Bases always takes the city-selector operator, never like.
        base.setCondition(getAreaCondition(area, OP_CITY_SLCT, false));
        base.setId(areaPropertyId);
        base.setLabel(baseLable);
        base.setName(baseLable);
        base.setResTypeID(resTypeId);
        return base;
    }
    
    /**
     * 获取城市选择过滤信息
     * @param area 区域名称
     * @param needAreaGroupBy 是否需要额外增加城市分组条件，当X轴不是城市且Y轴有多个不同城市的查询指标时，Y轴的分组条件变为分不同的城市进行展示
     * @param hasOcondition 是否有OpCondition
     * @return 城市选择过滤信息
     */
    public static ConditionDto getAreaCondition(String area, boolean needAreaGroupBy, boolean hasOcondition) {
        // hasOcondition picks the operator: true gives CSLCT and false gives like, both on %area%.
        ConditionDto areaConditon = hasOcondition ? getAreaCondition(area, OP_CITY_SLCT, false)
            : getAreaCondition(area, OP_LIKE, true);
        if (needAreaGroupBy)
        {
            // 这种情况是X轴不是城市，Y轴有多个不同城市的查询指标，这时Y轴的分组条件变为分不同的城市进行展示
            ConditionDto groupByAreaCondition = new ConditionDto();
            // For area "Paris" with needAreaGroupBy true and hasOcondition false, the result is &&
            // with {GroupBy, right ""} on the left and {like, "%Paris%"} on the right.
            groupByAreaCondition.setLeftOpObject(createGroupByCondition());
            groupByAreaCondition.setRightOpObject(areaConditon);
            groupByAreaCondition.setOperator(OP_AND);
            return groupByAreaCondition;
        }
        return areaConditon;
    }
    
    /**
     * 获取城市选择过滤信息
     * @param area 区域名称
     * @param oper 操作名称
     * @param needNullCond 是否需要null的条件
     * @return 城市选择过滤信息
     */
    private static ConditionDto getAreaCondition(String area, String oper, boolean needNullCond) {
        // The left operand is null and the right is the area wrapped in %; a null area yields
        // "%null%" through string concatenation.
        ConditionDto areaConditon = new ConditionDto();
        areaConditon.setOperator(oper);
        areaConditon.setLeftOpObject(null);
        areaConditon.setRightOpObject("%" + area + "%");
        return areaConditon;
    }
    
    /**
     * 创建XCondition分组
     * @return XCondition分组
     */
    private static ConditionDto createGroupByCondition() {
        ConditionDto groupByCondition = new ConditionDto();
        groupByCondition.setOperator(OP_GROUP_BY);
        // The right operand is an empty string, and no left operand is set.
        groupByCondition.setRightOpObject("");
        return groupByCondition;
    }
    
    /**
     * 创建region的XCondition
     * 不需要OCondition分组
     * @param areaProperty 属性ID
     * @param resTypeId 资源类型ID
     * @param area 区域名称
     * @return XCondition
     */
    public static XCondition createXCondition(int areaProperty, int resTypeId, String area)
    {
        // Name and id both carry the area property id as text. The filter is always a plain like
        // on %area%, the same result as the five-argument overload with needGroupBy and
        // hasOcondition both false.
        XCondition condition = new XCondition();
        condition.setName(String.valueOf(areaProperty));
        condition.setResTypeID(String.valueOf(resTypeId));
        condition.setId(String.valueOf(areaProperty));
        condition.setDataunit(null);
        condition.setCondition(null);
        ConditionDto areaCondition = new ConditionDto();
        areaCondition.setOperator(ConditionUtils.OP_LIKE);
        areaCondition.setLeftOpObject(null);
        areaCondition.setRightOpObject("%" + area + "%");
        condition.setCondition(areaCondition);
        return condition;
    }
    
    /**
     * 创建region的XCondition
     * @param areaProperty 属性ID
     * @param resTypeId 资源类型ID
     * @param area 区域名称
     * @param needGroupBy 是否需要额外增加城市分组条件，当X轴不是城市且Y轴有多个不同城市的查询指标时，Y轴的分组条件变为分不同的城市进行展示
     * @param hasOcondition 是否有OpCondition
     * @return XCondition
     */
    public static XCondition createXCondition(int areaProperty, int resTypeId, String area, boolean needGroupBy, boolean hasOcondition)
    {
        XCondition condition = new XCondition();
        condition.setName(String.valueOf(areaProperty));
        condition.setResTypeID(String.valueOf(resTypeId));
        condition.setId(String.valueOf(areaProperty));
        condition.setDataunit(null);
        // Delegates so that the operator choice and the group-by nesting follow the public
        // getAreaCondition rules.
        ConditionDto areaCondition = ConditionUtils.getAreaCondition(area,needGroupBy, hasOcondition);
        condition.setCondition(areaCondition);
        return condition;
    }
    
    
    /**
     * 获取资源类型id
     * 
     * @param queryCondition 必填
     * @return 资源类型id
     */
    public static String getResTypeId(QueryConditionDto queryCondition)
    {
        String resTypeId = queryCondition.getResTypeId();
        // Only a null top-level id triggers the fallbacks; an empty string is returned as it is.
        // Each later source is tried only when the one before gave null or empty, so the result
        // can still be null or "".
        if (resTypeId == null) {
            resTypeId = getResTypeInXCondition(queryCondition);
            if (StringUtils.isEmpty(resTypeId)) {
                resTypeId = getOConditionResTypeId(queryCondition);
                if (StringUtils.isEmpty(resTypeId) && queryCondition.getPieCondition() != null) {
                    //饼图数据中可能pConditions,iConditions,oCondition都为空
                    resTypeId = queryCondition.getPieCondition().getResTypeID();
                }
            }
        }
        return resTypeId;
    }
    
    /**
     * 从X轴条件中获取资源类型ID
     * 
     * @param queryCondition 必填
     * @return 资源类型ID
     */
    private static String getResTypeInXCondition(QueryConditionDto queryCondition)
    {
        // pconditions are copied before iconditions, so the first non-empty resTypeID comes from a
        // pcondition when any has one. Null collections are skipped, and no match yields "" rather
        // than null.
        List<XCondition> conditions = new ArrayList<XCondition>();
        Collection<XCondition> pConds = queryCondition.getPcondition();
        Collection<XCondition> iConds = queryCondition.getIcondition();
        Optional.ofNullable(pConds)
            .ifPresent(conds -> conditions.addAll(conds));
        Optional.ofNullable(iConds)
            .ifPresent(conds -> conditions.addAll(conds));
        for (XCondition condition : conditions)
        {
            String resType = condition.getResTypeID();
            if (!StringUtils.isEmpty(resType)) {
                return resType;
            }
        }
        return "";
    }
    
    /**
     * 从OCondition中获取资源类型
     * 
     * @param condition 必填
     * @return 资源类型
     */
    private static String getOConditionResTypeId(QueryConditionDto condition) {   
        if (condition.getOcondition() == null) {
            return null;
        }
        // Only the first OCondition's bases are examined, in the map's iteration order. If no base
        // has a non-empty id, the value from the last entry checked is returned, which may be null
        // or "".
        List<OCondition> oCond = new ArrayList<OCondition>(condition.getOcondition());
        String resTypeId = null; 
        if (!oCond.isEmpty()) {
            Map<String, Bases> bases = oCond.get(0).getBases();
            for (Map.Entry<String, Bases> entry : bases.entrySet()) {
               resTypeId = entry.getValue().getResTypeID();
               if (!StringUtils.isEmpty(resTypeId)) {
                   return resTypeId;
               }
            }
        }
        return resTypeId;
    }
}
