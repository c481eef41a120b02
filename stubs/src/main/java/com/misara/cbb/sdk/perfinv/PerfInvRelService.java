/*
 * Stand-in for the performance inventory SDK's PerfInvRelService: reads the relation records of a
 * resource specification from the inventory analysis service.
 *
 * GET /rest/perfinvolapanlyservice/v1/reldata/resspec/{resSpecName}, with the query parameters
 * that are given: "srcIDList" and "dstIDList" (JSON arrays of the src_uuid / dst_uuid values
 * wanted), "filter" (JSON object, field name to the value it must equal) and "fields" (JSON array
 * of the field names wanted). The answer is {"data": {id: {field: value}}}.
 */
package com.misara.cbb.sdk.perfinv;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;

import java.util.List;
import java.util.Map;

public final class PerfInvRelService {
    private static final String REL_DATA_URL = "/rest/perfinvolapanlyservice/v1/reldata/resspec/";

    private PerfInvRelService() {
    }

    /**
     * The relation records of the specification that match the given ids and filter (all when
     * they are null). A failed call or an error status throws.
     */
    public static PerfInvRelDatas queryInvRel(String resSpecName, List<String> srcIdList, List<String> dstIdList,
        Map<String, Object> filter, List<String> fields) throws ServiceException {
        RestfulParametes params = new RestfulParametes();
        PerfInvService.putJson(params, "srcIDList", srcIdList);
        PerfInvService.putJson(params, "dstIDList", dstIdList);
        PerfInvService.putJson(params, "filter", filter);
        PerfInvService.putJson(params, "fields", fields);
        PerfInvRelDatas result = new PerfInvRelDatas();
        result.setDatas(PerfInvService.getData(REL_DATA_URL + resSpecName, params));
        return result;
    }
}
