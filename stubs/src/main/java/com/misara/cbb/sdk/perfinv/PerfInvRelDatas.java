/*
 * Stand-in for the performance inventory SDK's PerfInvRelDatas: the relation records of one
 * resource specification, by relation id, each a map of field name to value (src_uuid, dst_uuid,
 * src_restype, dst_restype, servicetype, ...).
 */
package com.misara.cbb.sdk.perfinv;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PerfInvRelDatas {
    private Map<String, Map<String, Object>> datas = new LinkedHashMap<>();
}
