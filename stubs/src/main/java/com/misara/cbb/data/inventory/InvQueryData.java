/*
 * Stand-in for the inventory service's answer: an error code (0 for success) and, by resource
 * id, the values of each requested field.
 */
package com.misara.cbb.data.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvQueryData {
    private int errorCode;

    private Map<String, Map<String, List<String>>> invAddedData;
}
