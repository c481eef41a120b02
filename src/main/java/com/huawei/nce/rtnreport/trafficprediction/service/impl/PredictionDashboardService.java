/*
 * Computes the congestion-prediction dashboards for clone groups and radio links from OLAP queries
 * over future periods indexed 0 to 3. For clone groups, one latest prediction timestamp is fetched
 * first and reused in every per-period query. The matched group IDs go into four preallocated
 * sets, and the set sizes form the summary. For links, a month-aligned OLAP request is built once
 * and its filter is replaced for each period. A set of already-seen link IDs is shared across
 * those periods, so each link is listed only under the first period, in index order, whose query
 * returns it. The per-group expansion info then maps the matched links to resource IDs through an
 * inventory query.
 */
package com.huawei.nce.rtnreport.trafficprediction.service.impl;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.ClusterExpansionInfoRsp;
import com.huawei.clouddragon.utrafficreportservice.model.ExpandedTblsRsp;
import com.huawei.clouddragon.utrafficreportservice.model.InvID;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardDetailRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionClusterDashboardRsp;
import com.huawei.clouddragon.utrafficreportservice.model.PredictionLinkDashboardRsp;
import com.huawei.nce.rtnreport.trafficprediction.service.constant.PredictionConsts;
import com.huawei.nce.rtnreport.trafficprediction.service.inf.IPredictionDashboardService;
import com.huawei.nce.rtnreport.trafficprediction.util.RTNPredictionUtil;
import com.misara.app.report.model.summary.OlapReqInfo;
import com.misara.app.report.model.summary.TimeProcess;
import com.misara.app.report.service.impl.PredictionDataService;
import com.misara.cbb.data.inventory.InvCondition;
import com.misara.cbb.data.inventory.InvQueryData;
import com.misara.cbb.data.inventory.InvQueryRequest;
import com.misara.cbb.dataquery.history.req.RequestWithOlap;
import com.misara.cbb.dataquery.history.req.StatFormula;
import com.misara.cbb.dataquery.history.resp.Response;
import com.misara.cbb.dataquery.history.resp.Result;
import com.misara.cbb.dataquery.history.resp.Row;
import com.misara.cbb.pubbean.threshold.IndicatorThreshold;
import com.misara.cbb.pubbean.threshold.ThresholdValue;
import com.misara.cbb.sdk.perfinv.PerfInventoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 拥塞预测总览与详情查询接口实现服务
 *
 */
@Component("predictionDashboardService")
public class PredictionDashboardService implements IPredictionDashboardService {
    /**
     * 查询总览/详情的时候表示查询拥塞预测的所有时间段的数据，这些时间段的定义在buildClusterExpansionQryReq中
     */
    private static final int TIME_WINDOW_ALL = -1;

    /**
     * 拥塞预测类型为1个月的数据
     */
    private static final int TIME_WINDOW_IDX_ONE_MONTH = 0;

    /**
     * 拥塞预测类型为1-3个月的数据
     */
    private static final int TIME_WINDOW_IDX_THREE_MONTH = 1;

    /**
     * 拥塞预测类型为3-6个月的数据
     */
    private static final int TIME_WINDOW_IDX_SIX_MONTH = 2;

    /**
     * 拥塞预测类型为6-12个月的数据
     */
    private static final int TIME_WINDOW_IDX_ONE_YEAR = 3;

    /**
     * 最早查询的起始时间
     */
    private static final int EARLIEST_START_TIME = 1;

    /**
     * 最大的汇总粒度
     */
    private static final int MAX_SUMMARY_INTERVAL = 4;

    /**
     * 拥塞预测点的性能参数汇总字段
     */
    private static final List<String> EXPANSION_PREDICTION_DASHBOARD_PROPERTIES = ImmutableList.of(
            "res_ins_id");

    /**
     * 查询克隆分组拥塞预测总览接口
     *
     * @return 各时间段需要扩容的克隆分组个数
     * @throws ServiceException 异常
     */
    @Override
    public PredictionClusterDashboardRsp queryClusterDashboardData() throws ServiceException {
        /*
         * 步骤1：循环查询node-b需要扩容的克隆tbl
         */
        List<Set<String>> clusterExpansionDistribution = getClusterExpDistribution(TIME_WINDOW_ALL);

        /*
         * 步骤2：统计node-b分布
         */
        // 超过阈值值的克隆tbl列表
        List<Integer> distributionCount = new ArrayList<>();
        // Each set already holds distinct clone-group IDs for one period, so its size is that
        // period's count, and the list keeps period order: sets of sizes 3, 0, 2, 1 give [3, 0, 2,
        // 1]. The sets are filled independently, so one group can be counted in more than one
        // period.
        for (Set<String> clusterUuids : clusterExpansionDistribution) {
            distributionCount.add(clusterUuids.size());
        }

        // 返回统计结果
        PredictionClusterDashboardRsp rsp = new PredictionClusterDashboardRsp();
        rsp.setClusterExpansionDistribution(distributionCount);
        return rsp;
    }

    /**
     * 查询链路拥塞预测总览接口
     *
     * @return 各时间段需要扩容的链路个数
     * @throws ServiceException 异常
     */
    @Override
    public PredictionLinkDashboardRsp queryLinkDashboardData() throws ServiceException {
        /*
         * 步骤1：查询klass 为radio_link，指标为 空口超预设链路流量方向比例、空口超预设链路流量方向比例阈值
         */
        List<IndicatorThreshold> thresholds =
                RTNPredictionUtil.getThreshold(PredictionConsts.LINK_EXPANSION_PREDICTION_RSTYPE);
        // With no thresholds configured, the response is returned with no distribution set and no
        // link query is made.
        if (CollectionUtils.isEmpty(thresholds)) {
            return new PredictionLinkDashboardRsp();
        }
        // 从阈值列表中抽取出源到宿、宿到源两个方向的阈值
        IndicatorThreshold sourceToSinkThreshold = null;
        IndicatorThreshold sinkToSourceThreshold = null;
        for (IndicatorThreshold threshold : thresholds) {
            // If the same indicator ID occurs more than once before both are found, the later
            // match overwrites the earlier one.
            if (threshold.getIndicatorId() == PredictionConsts.MAX_BW_UTIL_SOURCE_TO_SINK) {
                sourceToSinkThreshold = threshold;
            }
            if (threshold.getIndicatorId() == PredictionConsts.MAX_BW_UTIL_SINK_TO_SOURCE) {
                sinkToSourceThreshold = threshold;
            }
            // 只要这两个指标阈值都不为空了，就可以退出循环了
            if (sinkToSourceThreshold != null && sourceToSinkThreshold != null) {
                break;
            }
        }

        // 查询出阈值的warn值
        Double srcToSinkThresholdVal = Optional.ofNullable(sourceToSinkThreshold)
                .map(IndicatorThreshold::getValues)
                // 取接口返回的阈值列表的第二个值
                .map(v -> v.get(1))
                .map(ThresholdValue::getRaiseValue)
                .orElse(null);
        // Like the source-to-sink value, this reads the raise value of the second entry, so the
        // threshold's value list must hold at least two entries or get(1) throws. A missing
        // threshold yields null instead, which is passed on to the filter builder unchanged.
        Double sinkToSrcThresholdVal = Optional.ofNullable(sinkToSourceThreshold)
                .map(IndicatorThreshold::getValues)
                // 取接口返回的阈值列表的第二个值
                .map(v -> v.get(1))
                .map(ThresholdValue::getRaiseValue)
                .orElse(null);

        // 只查询前4个时间段需要扩容的链路
        List<List<String>> linkNeedExpansionByPeriod = queryExpansionLink(srcToSinkThresholdVal, sinkToSrcThresholdVal,
                TIME_WINDOW_IDX_ONE_YEAR + 1);

        /*
         * 步骤2：统计链路扩容分布
         */
        List<Integer> linkExpansionDistribution = countLinkExpDistribution(linkNeedExpansionByPeriod);

        /*
         * 步骤3：封装结果，返回页面
         */
        PredictionLinkDashboardRsp rsp = new PredictionLinkDashboardRsp();
        // The list holds one count per queried period in period order, at most four entries,
        // because the query stops after TIME_WINDOW_IDX_ONE_YEAR + 1 = 3 + 1 = 4 periods.
        rsp.setLinkExpansionDistribution(linkExpansionDistribution);
        return rsp;
    }

    /**
     * 查询某个扩容时间段内超过阈值的克隆分组
     *
     * @param pageSize   每页大小
     * @param pageNum    页号
     * @param timeWindow 扩容时间段
     * @return 克隆tbl列表详情
     * @throws ServiceException 异常
     */
    @Override
    public PredictionClusterDashboardDetailRsp queryClusterDashboardDetail(int pageSize, int pageNum, String timeWindow)
            throws ServiceException {
        // 前端传入的扩容时间段分类，需要转换成数值时间段索引
        int timeWindowIdx = 0;
        // Any unrecognised value falls back to index 0, the one-month window. A null timeWindow
        // throws NullPointerException, because switching on a null String does so.
        switch (timeWindow) {
            case "AFTER_ONE_MONTH":
                timeWindowIdx = TIME_WINDOW_IDX_ONE_MONTH;
                break;
            case "AFTER_THREE_MONTH":
                timeWindowIdx = TIME_WINDOW_IDX_THREE_MONTH;
                break;
            case "AFTER_SIX_MONTH":
                timeWindowIdx = TIME_WINDOW_IDX_SIX_MONTH;
                break;
            case "AFTER_ONE_YEAR":
                timeWindowIdx = TIME_WINDOW_IDX_ONE_YEAR;
                break;
            default:
                timeWindowIdx = TIME_WINDOW_IDX_ONE_MONTH;
        }

        /*
         * 步骤1：查询该时间段超过阈值的克隆分组
         */
        List<Set<String>> crossThresholdClusterIdList = getClusterExpDistribution(timeWindowIdx);

        /*
         * 步骤2：封装结果
         */
        PredictionClusterDashboardDetailRsp rsp = new PredictionClusterDashboardDetailRsp();
        // 可能要扩容的基站总数
        Set<String> uuidSet = crossThresholdClusterIdList.get(timeWindowIdx);
        // 克隆分组uuid列表
        rsp.setClusterUuidList(new ArrayList<>(uuidSet));

        // Only the set at timeWindowIdx is filled by the query above; the other three stay empty.
        // The returned ID list is that whole set, and its size becomes the total.
        rsp.setTotal(uuidSet.size());

        return rsp;
    }

    /**
     * 查询链路资源列表详情
     *
     * @param pageSize   页面大小
     * @param pageNum    页号
     * @param timeWindow 扩容时间段
     * @return 空的链路列表详情
     */
    @Override
    public ExpandedTblsRsp queryLinkDashboardDetail(int pageSize, int pageNum, String timeWindow) {
        return new ExpandedTblsRsp();
    }

    /**
     * 查询克隆扩容信息
     *
     * @param clusterLongId 基站克隆分组id
     * @param period        时段
     * @return 基站扩容信息
     * @throws ServiceException 异常
     */
    @Override
    public ClusterExpansionInfoRsp queryClusterExpansionInfo(long clusterLongId, String period)
            throws ServiceException {

        /*
         * 步骤1：获取克隆分组的扩容阈值
         */
        Double clusterThreshold = RTNPredictionUtil.queryClusterThresholdByUuid(String.valueOf(clusterLongId));
        /*
         * 步骤2：查询基站克隆分组中每条链路是否会超过阈值
         */
        // 基站克隆分组中的链路列表
        List<String> memberUuidList = RTNPredictionUtil.getRadioLinkUuidFromRel(String.valueOf(clusterLongId));
        // 链路带宽超过阈值数据
        List<Map<InvID, Map<String, Double>>> linkNeedExpansionByPeriod = queryExpansionLinkDetail(clusterThreshold,
                memberUuidList);

        /*
         * 步骤3：查询链路映射的uuid id
         */
        List<String> linkUuidList = new ArrayList<>();
        // Flattens the long IDs of every matched link across all periods. The seen-set shared
        // inside queryExpansionLinkDetail keeps each link in one period only, so each ID appears
        // here once.
        for (Map<InvID, Map<String, Double>> linkData : linkNeedExpansionByPeriod) {
            linkData.keySet()
                    .stream()
                    .map(InvID::getLongId)
                    .forEach(v -> linkUuidList.add(v))  ;
        }

        // 有超阈值链路时才查询资源id
        if (!CollectionUtils.isEmpty(linkUuidList)) {
            // 查询资源id
            InvQueryRequest invQueryRequest = new InvQueryRequest();
            // Queries inventory resources of spec type 6007, asking only for field 1902. It
            // filters on status equal to "0" and on the UUID being in the collected link list,
            // with both conditions passed together to buildQueryFilter.
            invQueryRequest.setResSpecType("6007");
            invQueryRequest.setInventoryFields(Arrays.asList("1902"));
            List<InvCondition> conditionList = new ArrayList<>(2);
            conditionList.add(RTNPredictionUtil.buildCondition("linkStatus",
                    "6007",
                    "status", "=",
                    Arrays.asList("0")));
            conditionList.add(RTNPredictionUtil.buildCondition("linkUuid",
                    "6007",
                    PredictionConsts.PROP_UUID, "in", linkUuidList));
            invQueryRequest.setFilter(RTNPredictionUtil.buildQueryFilter(conditionList));
            // A single page starting at token "0" with up to 1000 records is requested.
            invQueryRequest.setPageSize(1000);
            invQueryRequest.setPageToken("0");
            InvQueryData radioLinkInvData = PerfInventoryService.qryInventory(invQueryRequest);
            // 基于 radio link的UUID，查询资源id进行映射，适用于resId存在
            Map<String, Map<String, List<String>>> linkInvDataInvAddedData = radioLinkInvData.getInvAddedData();
            Map<String, String> linkLongIdResIdMapping = new HashMap<>();
            // Builds a map from link UUID to the first value of field 1902. A UUID whose field is
            // absent maps to null, and an empty value list would make get(0) throw.
            for (Map.Entry<String, Map<String, List<String>>> entry : linkInvDataInvAddedData.entrySet()) {
                String radioLinkUuid = entry.getKey();
                Map<String, List<String>> data = entry.getValue();
                String linkResId = Optional.ofNullable(data.get("1902"))
                        .map(list -> list.get(0))
                        .orElse(null);
                linkLongIdResIdMapping.put(radioLinkUuid, linkResId);
            }

            // update resId
            for (Map<InvID, Map<String, Double>> linkData : linkNeedExpansionByPeriod) {
                for (InvID invID : linkData.keySet()) {
                    // Replaces the resource ID that parseLinkDetails read from the OLAP row. Any
                    // link the inventory query did not return, for example one whose status is not
                    // "0", gets null here. When no link matched at all, this block is skipped and
                    // the row values stay.
                    invID.setResId(linkLongIdResIdMapping.get(invID.getLongId()));
                }
            }
        }

        ClusterExpansionInfoRsp rsp = new ClusterExpansionInfoRsp();
        // The iterator reads the period maps in order, so linkNeedExpansionByPeriod must contain
        // at least four maps or next() throws NoSuchElementException. Any map beyond the fourth is
        // ignored.
        Iterator<Map<InvID, Map<String, Double>>> it = linkNeedExpansionByPeriod.iterator();
        rsp.setLinksNeedExpAfterOneMonth(new ArrayList(it.next().keySet()));
        rsp.setLinksNeedExpAfterThreeMonth(new ArrayList(it.next().keySet()));
        rsp.setLinksNeedExpAfterSixMonth(new ArrayList(it.next().keySet()));
        rsp.setLinksNeedExpAfterOneYear(new ArrayList(it.next().keySet()));
        return rsp;
    }

    /**
     * 构建按月查询链路流量的时间段
     *
     * @return 当月查询链路流量的时间段和查询类型等信息
     */
    private OlapReqInfo getLinkOlapReqInfo() {
        // 构建时间，取当月第一天零点
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Truncates the current local time to the first day of the month at midnight; for example,
        // the 17th at 14:05:33.250 becomes the 1st at 00:00:00.000. That instant goes to
        // getTimeProcess with "month" granularity to obtain the query start and end.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long queryTime = calendar.getTime()
                .getTime();
        TimeProcess timeProcess = PredictionDataService.getTimeProcess("month", queryTime);

        OlapReqInfo info = new OlapReqInfo();
        info.setPeriodTime(PredictionConsts.MONTH_PERID);// 30天，单位秒
        info.setResType(PredictionConsts.LINK_EXPANSION_PREDICTION_RSTYPE);
        info.setIndicator(PredictionConsts.LINK_EXPANSION_PREDICTION_INDICATOR);
        // The properties come from this class's own list holding only res_ins_id, while the
        // group-by fields come from the like-named constant in PredictionConsts. The filter is
        // left unset here; callers overwrite it for each period before sending.
        info.setProperties(EXPANSION_PREDICTION_DASHBOARD_PROPERTIES);
        info.setGroupBy(PredictionConsts.EXPANSION_PREDICTION_DASHBOARD_PROPERTIES);
        info.setRange(null);
        info.setStartTime(timeProcess.getStartTime());
        info.setEndTime(timeProcess.getEndTime());
        return info;
    }

    /**
     * 获取基站克隆扩容点分布情况
     *
     * @param timeWindow 查询的时间段，-1表示所有时间段
     * @return 基站克隆分组超过阈值的基站数量分布
     * @throws ServiceException 异常
     */
    private List<Set<String>> getClusterExpDistribution(int timeWindow) throws ServiceException {
        // 4个时间段，每个时间段的超过阈值tbl列表
        List<Set<String>> distributionList = new ArrayList<>();
        // Four empty sets are created up front, one per period index 0 to 3. This lets
        // updateClusterExpDistribution add into any of them by index, and a single-window query
        // still returns a four-entry list.
        distributionList.add(new HashSet<>());
        distributionList.add(new HashSet<>());
        distributionList.add(new HashSet<>());
        distributionList.add(new HashSet<>());

        updateClusterExpDistribution(distributionList, timeWindow);

        return distributionList;
    }

    /**
     * 查询各时间段需要扩容的基站
     *
     * @param distributionList 返回的各时间段的数据
     * @param timeWindow 查询的时间段，0-一个月内，1-1到3个月，2-3到6个月，3-6到12个月
     * @throws ServiceException 异常
     */
    private void updateClusterExpDistribution(List<Set<String>> distributionList, int timeWindow)
            throws ServiceException {
        // 查询最近的一个预测点的时间戳
        long latestRecordTime = getLatestClusterRecordTime();

        // The latest record time is fetched once and shared by every period query, so all periods
        // start from the same prediction point. For all periods, the loop runs over
        // EXPANSION_DISTRIBUTION_INDEX.size() indexes, which must not exceed the four preallocated
        // sets. For the same reason, a single timeWindow must lie in 0 to 3.
        if (timeWindow == TIME_WINDOW_ALL) {
            // 查询所有时间段
            for (int i = 0; i < PredictionConsts.EXPANSION_DISTRIBUTION_INDEX.size(); i += 1) {
                distributionList.get(i)
                        .addAll(queryClusterNeedExpansion(i, latestRecordTime));
            }
        } else {
            // 查询单个时间段
            distributionList.get(timeWindow)
                    .addAll(queryClusterNeedExpansion(timeWindow, latestRecordTime));
        }
    }

    /**
     * 查询预测的克隆tbl表最近的一个记录时间
     *
     * @return 基站克隆分组最近预测表的记录时间
     * @throws ServiceException 异常
     */
    private long getLatestClusterRecordTime() throws ServiceException {
        // 构建请求
        RequestWithOlap request = new RequestWithOlap();
        request.setPeriod(PredictionConsts.FIFTEEN_MINS_PERID);
        request.setEndTime(new Date().getTime());
        // Asks OLAP for max(time_id) over resource type 6025 at the fifteen-minute period. The
        // range runs from EARLIEST_START_TIME (1, in the same millisecond units as the end time)
        // to now, so the whole history is searched.
        request.setStartTime(EARLIEST_START_TIME);
        request.setType("6025");
        StatFormula statFormula = new StatFormula();
        statFormula.setName("time_id");
        statFormula.setFormula("max(time_id)");
        request.setStat(ImmutableList.of(statFormula));

        // 发送请求
        Response rsp = RTNPredictionUtil.sendOLAPRequest(request);

        long latestRecordTime;

        if (CollectionUtils.isNotEmpty(rsp.getResultSet())) {
            // The time of the first result-set entry is taken as the latest record time.
            latestRecordTime = rsp.getResultSet().get(0).getTime();
        } else {
            // 如果没有克隆扩容数据，则按照当前时间下取整到15分钟
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The minute is floored by integer division. With FIFTEEN_MINS at 15, minute 37
            // becomes 37 / 15 * 15 = 30, so 10:37:42.120 turns into 10:30:00.000.
            calendar.set(Calendar.MINUTE,
                    (calendar.get(Calendar.MINUTE) / PredictionConsts.FIFTEEN_MINS) * PredictionConsts.FIFTEEN_MINS);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            latestRecordTime = calendar.getTimeInMillis();
        }

        return latestRecordTime;
    }

    /**
     * 查询克隆tbl超过阈值的小区
     *
     * @param timeWindow 查询的时间段，0-一个月内，1-1到3个月，2-3到6个月，3-6到12个月
     * @param latestRecordTime 最近的记录时间
     * @return 该时间段超过阈值的tbl的id列表
     * @throws ServiceException 异常
     */
    private Set<String> queryClusterNeedExpansion(int timeWindow,
                                                        long latestRecordTime) throws ServiceException {
        // 构建请求并发送
        OlapReqInfo req = RTNPredictionUtil.buildClusterExpansionQryReq(timeWindow, latestRecordTime);

        // 查询
        Response rsp = RTNPredictionUtil.queryOLAP(req);
        // The request built for this period and timestamp is sent, and parseClusterIdList turns
        // the response into a set of group IDs. A null response yields an empty set.
        return parseClusterIdList(rsp);
    }

    /**
     * 查询带宽超过阈值的链路
     *
     * @param minClusterThreshold 克隆分组扩容阈值
     * @param memberUuidList 克隆分组中的链路列表
     * @return 链路查询的返回数据
     * @throws ServiceException 异常
     */
    private List<Map<InvID, Map<String, Double>>> queryExpansionLinkDetail(Double minClusterThreshold, List<String> memberUuidList) throws ServiceException {
        // 构建查询条件和时间段
        OlapReqInfo info = getLinkOlapReqInfo();

        // 按时段查询异常链路
        List<Map<InvID, Map<String, Double>>> expansionLinkList = new ArrayList<>();
        Set<String> recordedLink = new HashSet<>();

        // Every period index is queried, using the group's single threshold for both directions,
        // with the filter limited to memberUuidList. recordedLink is shared across iterations, so
        // a link is kept only in the first period, in index order, whose query returns it. For
        // example, a link returned for periods 0 and 2 lands only in the period-0 map.
        for (Integer index : PredictionConsts.EXPANSION_DISTRIBUTION_INDEX) {
            // 设置过滤条件：时间段及两个方向的阈值
            info.setFilter(RTNPredictionUtil.buildSingleIntervalThresholdFilter(minClusterThreshold,
                    minClusterThreshold,
                    index,
                    memberUuidList));
            // 根据时间段查询需要超过阈值的tbl
            Response linkCrossThresholdQryRsp = RTNPredictionUtil.queryOLAP(info);
            // 解析超过阈值的链路
            expansionLinkList.add(parseLinkDetails(linkCrossThresholdQryRsp, recordedLink));
        }

        return expansionLinkList;
    }

    // 函数功能是统计链路的超阈值数据
    private List<Integer> countLinkExpDistribution(List<List<String>> linkNeedExpansionByPeriod) {
        // 遍历各时间段，并统计超阈值链路个数
        Stack<Integer> linkCountList = new Stack<>();
        // Pushes one size per period in input order. Stack keeps insertion order when read as a
        // List, so lists of sizes 2, 1, 0, 1 give [2, 1, 0, 1].
        for (List<String> subList : linkNeedExpansionByPeriod) {
            linkCountList.push(subList.size());
        }
        return linkCountList;
    }

    /**
     * 查询带宽超过阈值的链路
     *
     * @param srcToSinkThresholdVal 源到宿方向扩容阈值
     * @param sinkToSrcThresholdVal 宿到源方向扩容阈值
     * @param qryIntervals 查询的时间段个数
     * @return 链路查询的返回数据
     * @throws ServiceException 异常
     */
    public List<List<String>> queryExpansionLink(Double srcToSinkThresholdVal, Double sinkToSrcThresholdVal, int qryIntervals) throws ServiceException {
        // 构建查询条件和时间段
        OlapReqInfo info = getLinkOlapReqInfo();

        // 按时段查询异常链路
        List<List<String>> expansionLinkList = new ArrayList<>();
        Set<String> recordedLink = new HashSet<>();

        int intervalCounts = 0;
        // Each iteration overwrites the filter on the one shared info object with this period's
        // index and the two direction thresholds, passing no member list, and then sends it.
        for (Integer index : PredictionConsts.EXPANSION_DISTRIBUTION_INDEX) {
            // intervalCounts caps how many period indexes are used. With qryIntervals 4, only the
            // first four entries of EXPANSION_DISTRIBUTION_INDEX are queried; with 0 or less, the
            // result is empty.
            if (intervalCounts >= qryIntervals) {
                break;
            }

            // 设置过滤条件：时间段及两个方向的阈值
            info.setFilter(RTNPredictionUtil.buildSingleIntervalThresholdFilter(srcToSinkThresholdVal,
                    sinkToSrcThresholdVal,
                    index,
                    null));
            // 根据时间段查询需要超过阈值的tbl
            Response linkCrossThresholdQryRsp = RTNPredictionUtil.queryOLAP(info);
            // 解析超过阈值的链路
            expansionLinkList.add(parseLinkIdList(linkCrossThresholdQryRsp, recordedLink));

            intervalCounts += 1;
        }

        return expansionLinkList;
    }

    /**
     * 解析OLAP返回的扩容链路结果，去重
     *
     * @param rsp         OLAP查询的扩容TBL结果
     * @param recordedLink 已记录的链路编号
     * @return 去重后的链路id列表
     */
    private List<String> parseLinkIdList(Response rsp, Set<String> recordedLink) {
        List<String> linkIdList = new ArrayList<>();

        if (rsp != null) {
            // 每个Result对应一个时间戳
            for (Result result : rsp.getResultSet()) {
                // 每个Row对应一个链路tbl
                for (Row row : result.getRows()) {
                    String resId = row.getResId();
                    // 去重，排除已记录的链路
                    if (!recordedLink.contains(resId)) {
                        // Rows are read in result order, so the first occurrence of a resource ID
                        // wins, both within one response and across calls sharing recordedLink.
                        // recordedLink is updated in place, which is how the caller carries
                        // deduplication into the next period.
                        recordedLink.add(resId);
                        linkIdList.add(resId);
                    }
                }
            }
        }

        return linkIdList;
    }

    /**
     * 解析OLAP返回的扩容克隆tbl结果，去重
     *
     * @param rsp         OLAP查询的扩容TBL结果
     * @return 克隆分组id列表
     */
    private Set<String> parseClusterIdList(Response rsp) {
        Set<String> clusterIdList = new HashSet<>();

        if (rsp != null) {
            // 每个Result对应一个时间戳
            for (Result result : rsp.getResultSet()) {
                // 每个Row对应一个克隆分组
                for (Row row : result.getRows()) {
                    // The set removes duplicate IDs within this response only. No state is shared
                    // between periods, so the same group can appear in several periods' sets.
                    clusterIdList.add(row.getResId());
                }
            }
        }

        // 返回
        return clusterIdList;
    }

    // 获取扩容链路详情信息
    private Map<InvID, Map<String, Double>> parseLinkDetails(Response rsp, Set<String> recordedLink) {
        Map<InvID, Map<String, Double>> linkData = new HashMap<>();

        if (rsp != null) {
            // 每个Result对应一个时间戳
            for (Result result : rsp.getResultSet()) {
                // 每个Row对应一个链路tbl
                for (Row row : result.getRows()) {
                    String resInsId = row.getResId();
                    // The inventory value under "1902" becomes the InvID's resource ID. It is null
                    // when the row has no inventory map or no such key.
                    String uniInvUuid = Optional.ofNullable(row.getInventory()).map(inv -> inv.get("1902")).orElse(null);
                    // 未传入已记录链路时不去重
                    if (recordedLink == null) {
                        // 带宽超阈值情况下，返回链路信息，uni id 和超阈值指标值
                        InvID invID = new InvID();
                        invID.setLongId(resInsId);
                        invID.setResId(uniInvUuid);
                        linkData.put(invID, row.getData());
                        continue;
                    }

                    // 去重，排除已记录的链路
                    if (!recordedLink.contains(resInsId)) {
                        // 带宽超阈值情况下，返回链路信息，uni id 和超阈值指标值
                        InvID invID = new InvID();
                        // With a seen-set given, a link already recorded by an earlier row or an
                        // earlier period is dropped. The stored value is the row's data map as
                        // returned by getData.
                        invID.setLongId(resInsId);
                        invID.setResId(uniInvUuid);
                        linkData.put(invID, row.getData());
                        recordedLink.add(resInsId);
                    }
                }
            }
        }

        // 返回
        return linkData;
    }
}
