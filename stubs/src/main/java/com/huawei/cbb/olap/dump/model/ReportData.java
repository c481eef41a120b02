/*
 * Stand-in for the OLAP dump library's ReportData: one batch of rows of an export task, with the
 * column header, the total row count of the task and a status text.
 */
package com.huawei.cbb.olap.dump.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportData {
    private long total;

    private List<String> header;

    private List<List<String>> datas = new ArrayList<>();

    private String statusInfo;
}
