/*
 * Stand-in for the performance inventory SDK's PerfInventoryFilterResp: the answer of the
 * inventory filter query (/rest/perfinvolapanlyservice/v1/inventory/{resTypeId}/0), the instances
 * found.
 */
package com.misara.cbb.perfinventory.model.inv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerfInventoryFilterResp {
    private List<PerformanceInventory> addedInventoryData = new ArrayList<>();
}
