package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A named group of dashlets; isCustomer is 1 for the customer's own group, 0 otherwise.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashletGroup {
    private String id;

    private String name;

    private int isCustomer;

    private List<Dashlet> brickList;
}
