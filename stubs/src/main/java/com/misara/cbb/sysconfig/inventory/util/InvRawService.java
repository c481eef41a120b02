/*
 * Stand-in for the system configuration SDK's InvRawService: reads the raw inventory records of a
 * resource specification page by page, through the inventory analysis service's instance read
 * (GET /rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/{resSpecName}, see
 * com.misara.cbb.sdk.perfinv.PerfInvService): "fields" = the attributes asked for plus "uuid",
 * "pageToken" = the uuid after which the page starts, "pageSize" = 1000.
 */
package com.misara.cbb.sysconfig.inventory.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.sdk.perfinv.PerfInvService;
import com.misara.cbb.sysconfig.inventory.msg.MSG_SBI_RSP_INV;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class InvRawService {
    private static final int PAGE_SIZE = 1000;

    private static final String UUID = "uuid";

    /**
     * One page of up to 1000 records in uuid order, each with "uuid" and the comma-separated
     * attributes; the page starts after lastUuid (at the first record when it is empty).
     */
    public MSG_SBI_RSP_INV<List<Map<String, Object>>> getResListByPage(String resSpecName, String lastUuid,
        String attrs) throws ServiceException {
        Set<String> fields = new LinkedHashSet<>();
        fields.add(UUID);
        for (String attr : StringUtils.split(StringUtils.defaultString(attrs), ',')) {
            if (StringUtils.isNotBlank(attr)) {
                fields.add(attr.trim());
            }
        }
        List<Map<String, Object>> records = new ArrayList<>(PerfInvService.queryInventory(resSpecName, null,
            new ArrayList<>(fields), StringUtils.trimToNull(lastUuid), PAGE_SIZE).getDatas().values());
        records.sort(Comparator.comparing(record -> Objects.toString(record.get(UUID), "")));
        MSG_SBI_RSP_INV<List<Map<String, Object>>> rsp = new MSG_SBI_RSP_INV<>();
        rsp.setData(records);
        return rsp;
    }
}
