/*
 * Queries backend REST services for inventory data. One method reads a resource's name by id, two
 * follow relation records between resource types in either direction, and one finds instances
 * whose a-end or z-end interface matches an id. Each call builds its own RestAdapter over
 * RestfulBackendProxy, issues a GET, parses the JSON body into a Map and filters it locally. The
 * methods share no state besides the logger and can be called in any order. The three list lookups
 * return an empty list when the response, its body or its "data" entry is missing.
 */
package com.misara.app.report.datasource;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.util.JumpUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InventoryQueryUtil {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(InventoryQueryUtil.class);

    /**
     * All members are static; the private constructor prevents instances.
     */
    private InventoryQueryUtil() {
    }

    /**
    * 通过资源ID获取资源名称
    * @param id 资源实例ID
    * @return 资源实例name
    */
    public static String getInventoryNameById(String id) throws ServiceException {
        // The id becomes the last path segment; no query parameters are sent.
        String getResSpecNameUrl = "/rest/misaRa/svc-sysconfig/v1/model/res_spec/" + id;
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulParametes locNameParametes = new RestfulParametes();
        RestfulResponse getNameByIdResp = restAdapter.get(getResSpecNameUrl, locNameParametes);
        Map<String, Object> respMap = JsonUtil.fromJson(getNameByIdResp.getResponseContent(), Map.class);
        // Gives null when the body has no "name" key; a non-string value fails the cast with
        // ClassCastException.
        return (String) respMap.get("name");
    }

    /**
     * 通过资源类型及资源ID获取相连的资源ID
     * @param dstId 原资源ID
     * @param resSpecName 原资源类型名
     * @param srcResType 相连的资源类型名
     * @return 相连的资源ID列表
     * @throws ServiceException ServiceException
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSrcIdListByDstId(String dstId, String resSpecName, String srcResType) throws ServiceException {

        // The resource type name selects the relation set in the path, while the destination id
        // goes as a query parameter.
        String getSrcIdListByDstIdUrl = "/rest/perfinvolapanlyservice/v1/reldata/resspec/"+resSpecName;
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulParametes restParams = new RestfulParametes();
        List<Long> dstIdList = new ArrayList<>();
        // Drops the first and last character before parsing, e.g. "[123]" gives 123L; ids shorter
        // than two characters throw StringIndexOutOfBoundsException and a non-numeric middle
        // throws NumberFormatException.
        dstIdList.add(Long.parseLong(dstId.substring(1, dstId.length() - 1)));
        restParams.put("dstIDList", JumpUtil.toJsonString(dstIdList));
        RestfulResponse response = restAdapter.get(getSrcIdListByDstIdUrl, restParams);
        Map<String, Map<String, String>> dataMaps = null;
        // A null response or body skips parsing, and so does a body without "data"; both reach the
        // empty-list return below.
        if (null != response && null != response.getResponseContent()) {
            LOGGER.warn("getSrcIdListByDstId response content : {}", response.getResponseContent());
            Map<String, Object> responseMap = JsonUtil.fromJson(response.getResponseContent(), Map.class);
            if (null != responseMap.get("data")) {
                dataMaps = (Map<String, Map<String, String>>) responseMap.get("data");
            }
        }
        if (null == dataMaps) {
            return new ArrayList<>();
        }
        List<String> srcIdList = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : dataMaps.entrySet()) {
            // A relation is kept when either end's type equals srcResType, e.g.
            // {"src_restype":"port","dst_restype":"board","src_uuid":"7"} with srcResType "board"
            // contributes "7"; a null srcResType throws NullPointerException here.
            if (!srcResType.equals(entry.getValue().get("src_restype")) && !srcResType.equals(entry.getValue().get("dst_restype"))) {
                continue;
            }
            // Only the src_uuid field is collected, so a kept relation without that key adds
            // nothing.
            for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                if ("src_uuid".equals(subEntry.getKey())) {
                    srcIdList.add(subEntry.getValue());
                }
            }

        }
        return srcIdList;
    }

    /**
     * 与getSrcIdListByDstId效果类似，取反
     * 通过资源类型及资源ID获取相连的资源ID
     * @param srcId 原资源ID
     * @param resSpecName 原资源类型名
     * @param dstResType 相连的资源类型名
     * @return 相连的资源ID列表
     * @throws ServiceException ServiceException
     */
    @SuppressWarnings("unchecked")
    public static List<String> getDstIdListBySrcId(String srcId, String resSpecName, String dstResType) throws ServiceException {

        String getDstIdListBySrcIdUrl = "/rest/perfinvolapanlyservice/v1/reldata/resspec/"+resSpecName;
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulParametes restParams = new RestfulParametes();
        List<String> srcIdList = new ArrayList<>();
        // Unlike the reverse lookup, the trimmed id stays a string, e.g. "[abc]" is sent as the
        // single element "abc".
        srcIdList.add(srcId.substring(1, srcId.length() - 1));
        restParams.put("srcIDList", JumpUtil.toJsonString(srcIdList));
        LOGGER.warn("get link data url {}", getDstIdListBySrcIdUrl);
        RestfulResponse response = restAdapter.get(getDstIdListBySrcIdUrl, restParams);
        Map<String, Map<String, String>> dataMaps = null;
        if (null != response && null != response.getResponseContent()) {
            LOGGER.warn("getDstIdListBySrcId response content : {}", response.getResponseContent());
            Map<String, Object> responseMap = JsonUtil.fromJson(response.getResponseContent(), Map.class);
            if (null != responseMap.get("data")) {
                dataMaps = (Map<String, Map<String, String>>) responseMap.get("data");
            }
        }
        if (null == dataMaps) {
            return new ArrayList<>();
        }
        List<String> dstIdList = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : dataMaps.entrySet()) {
            // Same either-end type match as getSrcIdListByDstId, but here the dst_uuid of each
            // kept relation is collected.
            if (!dstResType.equals(entry.getValue().get("src_restype")) && !dstResType.equals(entry.getValue().get("dst_restype"))) {
                continue;
            }
            for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                if ("dst_uuid".equals(subEntry.getKey())) {
                    dstIdList.add(subEntry.getValue());
                }
            }

        }
        return dstIdList;
    }

    /**
     * 通过接口类型及接口ID获取相连的拓扑服务实例Id
     * @param resSpecName 接口类型名称
     * @param resId 接口ID
     * @return 拓扑服务实例ID
     * @throws ServiceException ServiceException
     */
    @SuppressWarnings("unchecked")
    public static List<String> getResInsIdFromInventory(String resSpecName, String resId) throws ServiceException {

        // The path fixes solutiontype at -1 and no parameters are sent, so matching against resId
        // happens locally below.
        String url = "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/" + resSpecName;
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulParametes param = new RestfulParametes();
        LOGGER.warn("get getResInsIdFromInventory data url {}", url);
        RestfulResponse response = restAdapter.get(url, param);
        Map<Long, Map<String, String>> dataObj = null;
        if (null != response && null != response.getResponseContent()) {
            LOGGER.warn("get getResInsIdFromInventory data {}", response.getResponseContent());
            Map<String, Object> responseMap = JsonUtil.fromJson(response.getResponseContent(), Map.class);
            if (null != responseMap.get("data")) {
                dataObj = (Map<Long, Map<String, String>>) responseMap.get("data");
            }
        }
        if (null == dataObj) {
            return new ArrayList<>();
        }
        List<String> resInsIdList = new ArrayList<>();
        for (Map.Entry<?, Map<String, String>> entry : dataObj.entrySet()) {
            // An entry matches when resId equals its aEndInterfaceID or its zEndInterfaceID; a
            // null resId throws NullPointerException.
            if (!resId.equals(entry.getValue().get("aEndInterfaceID")) && !resId.equals(entry.getValue().get("zEndInterfaceID"))) {
                continue;
            }
            // The matching entry's key, not a field inside it, is returned, converted with
            // String.valueOf.
            resInsIdList.add(String.valueOf(entry.getKey()));
        }
        return resInsIdList;
    }


}
