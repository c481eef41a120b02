/*
 * Builds a network element and subnet topology tree from inventory queries and caches it in Redis
 * under one fixed key, from which getNeInfo reads it. init starts a single-thread scheduler that
 * runs constructNeIn two minutes later and then hourly. Each run fills local maps of NE info,
 * subnet info, parent-to-children subnet ids and NE-to-subnet relations, converts them with
 * adapteRsp into a ResourceResponse, and replaces the cached value. A failing query is logged by
 * the scheduled task, so the previously cached tree stays and later runs still happen. Readers get
 * an empty ResourceResponse until a run has stored one.
 */
package com.misara.app.report.service.tasks;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.redis.oper.MapOper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.clouddragon.utrafficreportservice.model.NeNodeInfo;
import com.huawei.clouddragon.utrafficreportservice.model.ResourceResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ResultObject;
import com.huawei.clouddragon.utrafficreportservice.model.SubnetNodeInfo;
import com.misara.app.report.model.group.NeInfoBean;
import com.misara.app.report.model.group.SubnetInfoBean;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.sdk.perfinv.PerfInvDatas;
import com.misara.cbb.sdk.perfinv.PerfInvRelDatas;
import com.misara.cbb.sdk.perfinv.PerfInvRelService;
import com.misara.cbb.sdk.perfinv.PerfInvService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ReportObjectManager {
    private static final Logger LOGGER = OssLogFactory.getLogger(ReportObjectManager.class);
    /**
     * Initial delay of the refresh schedule, in seconds (two minutes).
     */
    private static final int DELAY_TIME = 120;
    /**
     * Refresh period in seconds, so the tree is rebuilt hourly.
     */
    private static final int DELAY_HOURE = 3600;
    /**
     * Used both as the Redis map key and as the single field name under which the whole
     * ResourceResponse is stored.
     */
    private static final String IP_NE_KRY = "IP_NE_REDIS";
    private static final String UUID = "uuid";
    private static final String SHOWNAME = "showName";
    private static final String PARENTSUBNETID = "parentSubnetID";
    /**
     * In relation records dst_uuid carries the NE id and src_uuid the subnet id, as
     * constructNeAndSubnetRel reads them.
     */
    private static final String NE_ID = "dst_uuid";
    private static final String SUBNET_ID = "src_uuid";
    private static final List<String> NEINVFIELDS = Arrays.asList(UUID, SHOWNAME);
    private static final List<String> SUBNETINVFIELDS = Arrays.asList(UUID, SHOWNAME, PARENTSUBNETID);
    private static final List<String> NEANDSUBNETREL = Arrays.asList(NE_ID, SUBNET_ID);

    /**
     * Builds a new proxy on each call over the reportrdb store; protected so a subclass can supply
     * another one.
     */
    protected MapOper<ResourceResponse> getCacheProxy() {
        return new MapOper<ResourceResponse>("reportrdb", "reportrdb");
    }

    protected void init() {
        LOGGER.warn("begin to get information of NE_IP");
        // Each call creates its own single-thread scheduler, so calling init twice starts two
        // independent refresh loops.
        ScheduledExecutorService oExecutorService = Executors.newScheduledThreadPool(1);
        oExecutorService.scheduleAtFixedRate(new NeTaskTime(), DELAY_TIME, DELAY_HOURE, TimeUnit.SECONDS);
        // Logged right after scheduling, before any data is loaded.
        LOGGER.warn("end to get information of NE_IP");
    }

    /**
     * Catches every exception because a ScheduledExecutorService suppresses all later runs of a
     * fixed-rate task once a run throws.
     */
    class NeTaskTime implements Runnable {
        @Override
        public void run() {
            try {
                constructNeIn();
            } catch (Exception e) {
                LOGGER.error("Exception where get information of NE_IP", e);
            }
        }
    }

    /**
     * Store Ne and subnet data information in redis
     * @throws ServiceException
     */
    private void constructNeIn() throws ServiceException {
        // NEs must be loaded first: the relation step keeps only relations whose NE id is already
        // in neInfoMap.
        Map<String, NeInfoBean> neInfoMap = new HashMap<String, NeInfoBean>();
        constructNeInvInfo(null, NEINVFIELDS, neInfoMap);
        Map<String, SubnetInfoBean> subnetInfoMap = new HashMap<String, SubnetInfoBean>();
        Map<String, List<String>> subnetChildsMap = new HashMap<String, List<String>>();
        constructSubnetInvInfo(null, SUBNETINVFIELDS, subnetInfoMap, subnetChildsMap);
        Map<String, List<NeNodeInfo>> relationsubnetAndNeMap = new HashMap<String, List<NeNodeInfo>>();
        Map<String, String> relationNeAndSubnetMap = new HashMap<String, String>();
        constructNeAndSubnetRel(NEANDSUBNETREL, relationNeAndSubnetMap, relationsubnetAndNeMap, neInfoMap);
        LOGGER.warn("subnetChildsMap is {}", JsonUtil.toJson(subnetChildsMap));
        LOGGER.warn("relationsubnetAndNeMap is{} ", JsonUtil.toJson(relationsubnetAndNeMap));
        LOGGER.warn("relationNeAndSubnetMap is{} ", JsonUtil.toJson(relationNeAndSubnetMap));
        ResourceResponse respose = adapteRsp(neInfoMap, subnetInfoMap, subnetChildsMap, relationsubnetAndNeMap,
                relationNeAndSubnetMap);
        LOGGER.warn("end to get All ResourceInfos {}", JsonUtil.toJson(respose));
        MapOper<ResourceResponse> cacheProxy = getCacheProxy();
        // The old entry is removed only if one exists, then the new response is stored; if any
        // query above threw, this point is never reached and the previous cached tree stays.
        if (CollectionUtils.isNotEmpty(cacheProxy
                .get(IP_NE_KRY, ResourceResponse.class, new String[] {IP_NE_KRY}))) {
            cacheProxy.remove(IP_NE_KRY, new String[] {IP_NE_KRY});
        }
        cacheProxy.put(IP_NE_KRY, IP_NE_KRY, respose);
    }

    /**
     * Loads every IP_NE record (the caller passes a null filter) and keys an NeInfoBean by uuid; a
     * record lacking uuid is keyed by the string "null" via String.valueOf, and a repeated uuid
     * overwrites the earlier bean. A ServiceException is logged and replaced by one with a fixed
     * message.
     */
    private void constructNeInvInfo(Map<String, Object> filter, List<String> fields, Map<String, NeInfoBean> neInfoMap)
            throws ServiceException {
        try {
            PerfInvDatas perfInvDatas = PerfInvService.queryInventory("IP_NE", filter, fields, null, null);
            LOGGER.warn("get IP_NE data : {}", JsonUtil.toJson(perfInvDatas));
            // Only the values of the returned data map are used; its keys are ignored.
            List<Map<String, Object>> neInventory = new ArrayList<Map<String, Object>>(perfInvDatas.getDatas().values());
            for (Map<String, Object> inventory : neInventory) {
                if (inventory != null) {
                    NeInfoBean neInfoBean = new NeInfoBean();
                    neInfoBean.setUuid(String.valueOf(inventory.get(UUID)));
                    neInfoBean.setShowName(String.valueOf(inventory.get(SHOWNAME)));
                    neInfoMap.put(String.valueOf(inventory.get(UUID)), neInfoBean);
                }
            }
            LOGGER.warn("get IP_NE data end");
        } catch (ServiceException e) {
            LOGGER.error("getGPInv error {}", e.getMessage());
            throw new ServiceException("get IP_NE data failed");
        }
    }

    /**
     * Fills subnetInfoMap by uuid and subnetChildsMap from parent id to child ids. Example: A is a
     * root and B and C have parent A, giving {A: [B, C]}; if B arrives before A, the entry A: [B]
     * is created first and A's root check below keeps it.
     */
    private void constructSubnetInvInfo(Map<String, Object> filter, List<String> fields, Map<String,
            SubnetInfoBean> subnetInfoMap, Map<String, List<String>> subnetChildsMap) throws ServiceException {
        try {
            PerfInvDatas perfInvDatas = PerfInvService.queryInventory("Subnet", filter, fields, null, null);
            LOGGER.warn("get subnet data : {}", JsonUtil.toJson(perfInvDatas));
            List<Map<String, Object>> neInventory = new ArrayList<Map<String, Object>>(perfInvDatas.getDatas().values());
            for (Map<String, Object> inventory : neInventory) {
                if (inventory == null) {
                    LOGGER.warn("subnet is null");
                    continue;
                } else {
                    SubnetInfoBean subnetInfoBean = new SubnetInfoBean();
                    subnetInfoBean.setUuid(String.valueOf(inventory.get(UUID)));
                    subnetInfoBean.setShowName(String.valueOf(inventory.get(SHOWNAME)));
                    // A missing parentSubnetID becomes the string "null", which is not empty, so
                    // such a subnet is treated as a child of a parent keyed "null".
                    subnetInfoBean.setParentSubnetID(String.valueOf(inventory.get(PARENTSUBNETID)));
                    subnetInfoMap.put(String.valueOf(inventory.get(UUID)), subnetInfoBean);
                    String parentSubnetId = subnetInfoBean.getParentSubnetID();
                    String childId = String.valueOf(inventory.get(UUID));
                    // A root is a subnet whose parent id is empty or equal to its own id; it
                    // always gets an entry, possibly with no children.
                    if (StringUtils.isEmpty(parentSubnetId) || parentSubnetId.equals(childId)) {
                        LOGGER.warn("root node uuid is {}", childId);
                        // keep children already collected for this root
                        if (!subnetChildsMap.keySet().contains(childId)) {
                            subnetChildsMap.put(childId, new ArrayList<String>());
                        }
                        continue;
                    } else if (subnetChildsMap.keySet().contains(parentSubnetId)) {
                        List<String> childIds = subnetChildsMap.get(parentSubnetId);
                        childIds.add(childId);
                        subnetChildsMap.put(parentSubnetId, childIds);
                    } else {
                        List<String> childIds = new ArrayList<String>();
                        childIds.add(childId);
                        subnetChildsMap.put(parentSubnetId, childIds);
                    }
                }
            }
            LOGGER.warn("get subnet data end");
        } catch (ServiceException e) {
            LOGGER.error("get subnet data error {}", e.getMessage());
            throw new ServiceException("get subnet data failed");
        }
    }

    /**
     * Queries all subnet relations and, for each whose NE is known, records NE id to subnet id (a
     * later relation for the same NE replaces the earlier one) and adds an NeNodeInfo to that
     * subnet's NE list through removeDuplicateNe. The fields argument only appears in the log
     * call.
     */
    private void constructNeAndSubnetRel(List<String> fields, Map<String, String> relationNeAndSubnetMap,
            Map<String, List<NeNodeInfo>> relationsubnetAndNeMap, Map<String, NeInfoBean> neInfoMap)
            throws ServiceException {
        try {
            PerfInvRelDatas perfInvRelDatas = PerfInvRelService.queryInvRel("Subnet", null, null, null, null);
            LOGGER.warn("get subnet fields realatin data : {}", JsonUtil.toJson(fields),
                    JsonUtil.toJson(perfInvRelDatas));
            List<Map<String, Object>> neAndSubnetRel = new ArrayList<Map<String, Object>>
                    (perfInvRelDatas.getDatas().values());
            for (Map<String, Object> inventory : neAndSubnetRel) {
                if (inventory == null) {
                    LOGGER.warn("subnet realatin data is null");
                    continue;
                } else {
                    // Relations to NEs not returned by the IP_NE query are dropped.
                    if (neInfoMap.get(String.valueOf(inventory.get(NE_ID))) != null) {
                        relationNeAndSubnetMap.put(String.valueOf(inventory.get(NE_ID)),
                                String.valueOf(inventory.get(SUBNET_ID)));
                        NeNodeInfo neNodeInfo = new NeNodeInfo();
                        neNodeInfo.setDsrcResId(String.valueOf(inventory.get(NE_ID)));
                        neNodeInfo.setName(neInfoMap.get(String.valueOf(inventory.get(NE_ID))).getShowName());
                        neNodeInfo.setParentId(String.valueOf(inventory.get(SUBNET_ID)));
                        removeDuplicateNe(String.valueOf(inventory.get(SUBNET_ID)), neNodeInfo, relationsubnetAndNeMap);
                    }
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("get subnet realatin data error {}", e.getMessage());
            throw new ServiceException("get subnet realatin data failed");
        }
    }

    /**
     * The first argument receives the subnet id from its caller and is the key into
     * relationsubnetAndNeMap. A subnet not yet in the map gets a new list; otherwise the node is
     * appended only if no non-null entry has the same DsrcResId. Example: with s1 holding [n1],
     * adding n1 again leaves [n1], while adding n2 gives [n1, n2].
     */
    private void removeDuplicateNe(String neUuid, NeNodeInfo neNodeInfo,
            Map<String, List<NeNodeInfo>> relationsubnetAndNeMap) {
        if (relationsubnetAndNeMap.isEmpty() || relationsubnetAndNeMap.get(neUuid) == null) {
            List<NeNodeInfo> tmpNeList = new ArrayList<NeNodeInfo>();
            tmpNeList.add(neNodeInfo);
            relationsubnetAndNeMap.put(neUuid, tmpNeList);
            LOGGER.warn("relationsubnetAndNeMap is empty");
        } else {
            boolean isExist = false;
            List<NeNodeInfo> neList = relationsubnetAndNeMap.get(neUuid);
            for (NeNodeInfo neInfo : neList) {
                if (neInfo == null || !neNodeInfo.getDsrcResId().equals(neInfo.getDsrcResId())) {
                    continue;
                } else {
                    isExist = true;
                }
            }
            if (!isExist) {
                LOGGER.warn("enter isExist");
                relationsubnetAndNeMap.get(neUuid).add(neNodeInfo);
            }
        }
    }

    /**
     * Convert to a tree topology node
     */
    private ResourceResponse adapteRsp(Map<String, NeInfoBean> neInfoMap,
            Map<String, SubnetInfoBean> subnetInfoMap, Map<String, List<String>> subnetChildsMap,
            Map<String, List<NeNodeInfo>> relationsubnetAndNeMap, Map<String, String> relationNeAndSubnetMap) {
        ResourceResponse rsp = new ResourceResponse();
        List<NeNodeInfo> neInfoList = new ArrayList<NeNodeInfo>();
        for (Map.Entry<String, NeInfoBean> neEntry : neInfoMap.entrySet()) {
            // Top-level NE list: an NE with no subnet relation is kept with a null parent id, and
            // an NE whose related subnet id equals its own id is also kept; every other NE is
            // skipped because it already sits in its subnet's NE list. Example: n1 in s1 is
            // skipped, n2 with no relation is listed with parent null.
            if (!StringUtils.isEmpty(relationNeAndSubnetMap.get(neEntry.getKey()))
                    && !relationNeAndSubnetMap.get(neEntry.getKey()).equals(neEntry.getKey())) {
                continue;
            }
            NeNodeInfo neNodeInfo = new NeNodeInfo();
            neNodeInfo.setDsrcResId(neEntry.getKey());
            neNodeInfo.setName(neEntry.getValue().getShowName());
            neNodeInfo.setParentId(relationNeAndSubnetMap.get(neEntry.getKey()));
            neInfoList.add(neNodeInfo);
        }
        List<SubnetNodeInfo> subnetInfoList = getSubnetNodeInfos(subnetInfoMap, subnetChildsMap,
                relationsubnetAndNeMap);
        rsp.setNeInfoList(neInfoList);
        rsp.setSubnetInfoList(subnetInfoList);
        // The result object is left at its defaults.
        rsp.setResultObj(new ResultObject());
        LOGGER.warn("adapteRsp end");
        return rsp;
    }

    private List<SubnetNodeInfo> getSubnetNodeInfos(Map<String, SubnetInfoBean> subnetInfoMap,
            Map<String, List<String>> subnetChildsMap, Map<String, List<NeNodeInfo>> relationsubnetAndNeMap) {
        List<SubnetNodeInfo> subnetInfoList = new ArrayList<SubnetNodeInfo>();
        // Only roots, and subnets whose parent is not in the inventory, become top-level nodes.
        // Keys that are plain parents are reached through
        // recursion from their root.
        for (Map.Entry<String, List<String>> entry : subnetChildsMap.entrySet()) {
            String rootSubnetId = entry.getKey();
            SubnetInfoBean rootSubnetInfo = subnetInfoMap.get(rootSubnetId);
            // A key missing from the subnet inventory is a parent id that no listed subnet has,
            // including "null"; its children become top-level nodes carrying that id as parentId.
            // Example: P absent with children [B] puts B and its subtree at top level.
            if (rootSubnetInfo == null) {
                subnetInfoList.addAll(getSubnetChilds(entry.getValue(), subnetInfoMap, relationsubnetAndNeMap,
                        subnetChildsMap));
                continue;
            }
            String parentSubnetId = rootSubnetInfo.getParentSubnetID();
            if (!StringUtils.isEmpty(parentSubnetId) && !rootSubnetId.equals(parentSubnetId)) {
                continue;
            } else {
                SubnetNodeInfo subnetInfo = new SubnetNodeInfo();
                subnetInfo.setDsrcResId(entry.getKey());
                subnetInfo.setName(subnetInfoMap.get(entry.getKey()).getShowName());
                subnetInfo.setParentId(subnetInfoMap.get(entry.getKey()).getParentSubnetID());
                // The NE list is set only when the subnet has related NEs; otherwise the node
                // keeps the SubnetNodeInfo default.
                if (relationsubnetAndNeMap.get(entry.getKey()) != null) {
                    subnetInfo.setNeInfoList(relationsubnetAndNeMap.get(entry.getKey()));
                }
                // A root with an empty child list gets no subnet list set.
                if (CollectionUtils.isNotEmpty(subnetChildsMap.get(rootSubnetId))) {
                    subnetInfo.setSubnetInfoList(getSubnetChilds(subnetChildsMap.get(rootSubnetId), subnetInfoMap,
                            relationsubnetAndNeMap, subnetChildsMap));
                }
                subnetInfoList.add(subnetInfo);
            }
        }
        return subnetInfoList;
    }

    /**
     * Builds one node per id, depth first, attaching its NEs and, by recursion, its own children.
     * Every id in a child list came from a subnet record's uuid, the same string used as its
     * subnetInfoMap key, so the lookups below find a bean.
     */
    private List<SubnetNodeInfo> getSubnetChilds(List<String> uuids, Map<String, SubnetInfoBean> subnetInfoMap,
            Map<String, List<NeNodeInfo>> relationsubnetAndNeMap, Map<String, List<String>> subnetChildsMap) {
        List<SubnetNodeInfo> subnetInfoListtmp = new ArrayList<SubnetNodeInfo>();
        for (String uuid : uuids) {
            SubnetNodeInfo subnetNodeInfo = new SubnetNodeInfo();
            subnetNodeInfo.setDsrcResId(uuid);
            subnetNodeInfo.setName(subnetInfoMap.get(uuid).getShowName());
            subnetNodeInfo.setParentId(subnetInfoMap.get(uuid).getParentSubnetID());
            if (relationsubnetAndNeMap.get(uuid) != null) {
                subnetNodeInfo.setNeInfoList(relationsubnetAndNeMap.get(uuid));
            }
            // Only subnets that are some record's parent have an entry, so leaves get no child
            // list and the recursion ends there.
            if (subnetChildsMap.get(uuid) != null) {
                subnetNodeInfo.setSubnetInfoList(getSubnetChilds(subnetChildsMap.get(uuid), subnetInfoMap,
                        relationsubnetAndNeMap, subnetChildsMap));
            }
            subnetInfoListtmp.add(subnetNodeInfo);
        }
        return subnetInfoListtmp;
    }

    /**
     * Get network element and subnet topology information
     */
    public ResourceResponse getNeInfo() {
        // Reads the entry stored by constructNeIn; before the first successful refresh, or
        // whenever the store holds nothing, an error is logged and an empty ResourceResponse is
        // returned. Otherwise the first value returned for the single field is used.
        MapOper<ResourceResponse> cacheProxy = getCacheProxy();
        List<ResourceResponse> values = cacheProxy
                .get(IP_NE_KRY, ResourceResponse.class, new String[] {IP_NE_KRY});
        if (CollectionUtils.isEmpty(values)) {
            LOGGER.error("result is empty .");
            return new ResourceResponse();
        }
        return values.get(0);
    }
}
