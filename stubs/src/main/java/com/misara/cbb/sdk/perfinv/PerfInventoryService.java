/*
 * Stand-in for the performance inventory SDK's PerfInventoryService: reads the property values of
 * inventory instances from the inventory analysis service's filter query.
 *
 * POST /rest/perfinvolapanlyservice/v1/inventory/{resTypeId}/0 (the query that MisaraDataSource
 * also makes), with the query parameter "attrlist" (the property ids wanted, as a list's text,
 * e.g. "[1002, 1008]") and either "invIDList" (the instance ids, e.g. "[42]") or, for a request
 * object, the request as JSON body (its filter, order, pageSize and pageToken). The answer is a
 * PerfInventoryFilterResp; each instance becomes an entry of InvQueryData.invAddedData keyed by its
 * unique id, mapping each property id to its values.
 */
package com.misara.cbb.sdk.perfinv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.misara.cbb.data.inventory.InvQueryData;
import com.misara.cbb.data.inventory.InvQueryRequest;
import com.misara.cbb.perfinventory.model.inv.PerfInventoryFilterResp;
import com.misara.cbb.perfinventory.model.inv.PerformanceInventory;
import com.misara.cbb.perfinventory.model.inv.PropertyIDValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PerfInventoryService {
    private static final String INVENTORY_URL = "/rest/perfinvolapanlyservice/v1/inventory/";

    private PerfInventoryService() {
    }

    /**
     * The requested fields of the instances of the request's resource type that its filter
     * selects, in its order, one page.
     */
    public static InvQueryData qryInventory(InvQueryRequest request) throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        putList(params, "attrlist", request.getInventoryFields());
        params.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            params.setRawData(PerfInvService.MAPPER.writeValueAsString(request));
        } catch (JsonProcessingException e) {
            throw new ServiceException("cannot write the inventory request: " + e.getMessage(), e);
        }
        return query(request.getResSpecType(), params);
    }

    /**
     * The given fields of one instance of the resource type.
     */
    public static InvQueryData qryInventory(String resTypeId, List<String> fields, String uuid)
        throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        putList(params, "attrlist", fields);
        putList(params, "invIDList", Collections.singletonList(uuid));
        return query(resTypeId, params);
    }

    private static void putList(RestfulParametes params, String name, List<String> values) {
        params.put(name, values == null ? null : values.toString());
    }

    private static InvQueryData query(String resTypeId, RestfulParametes params) throws ServiceException {
        String url = INVENTORY_URL + resTypeId + "/0";
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).post(url, params);
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException("POST " + url + " answered " + response.getStatus(), response.getStatus());
        }
        PerfInventoryFilterResp rsp;
        try {
            rsp = PerfInvService.MAPPER.readValue(response.getResponseContent(), PerfInventoryFilterResp.class);
        } catch (JsonProcessingException e) {
            throw new ServiceException("POST " + url + " gave an unreadable answer: " + e.getMessage(), e);
        }
        Map<String, Map<String, List<String>>> added = new LinkedHashMap<>();
        if (rsp.getAddedInventoryData() != null) {
            for (PerformanceInventory inventory : rsp.getAddedInventoryData()) {
                Map<String, List<String>> values = new LinkedHashMap<>();
                if (inventory.getPropValues() != null) {
                    for (PropertyIDValue value : inventory.getPropValues()) {
                        values.computeIfAbsent(String.valueOf(value.getPropID()), id -> new ArrayList<>())
                            .add(value.getPropValue());
                    }
                }
                added.put(String.valueOf(inventory.getUniqueid()), values);
            }
        }
        InvQueryData data = new InvQueryData();
        data.setInvAddedData(added);
        data.setErrorCode(0);
        return data;
    }
}
