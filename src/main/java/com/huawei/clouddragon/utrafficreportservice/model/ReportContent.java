package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.app.sbf.report.bean.Namemap;

import java.util.List;

import lombok.Data;

/**
 * The parts of a report template's content that alarm links read.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportContent {
    private List<Link> link;

    private List<Namemap> namemap;

    @JsonProperty("query_condition")
    private QueryCondition queryCondition;
}
