/*
 * Stand-in for the performance inventory SDK's PerfInvDatas: the instances of one resource
 * specification, by instance id, each a map of field name to value.
 */
package com.misara.cbb.sdk.perfinv;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PerfInvDatas {
    private Map<String, Map<String, Object>> datas = new LinkedHashMap<>();
}
