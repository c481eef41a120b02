/*
 * Stand-in for the report framework's AnalyzeReportExtendTemplate: an analysis export request,
 * the analysis query, the file name and type, the period label and chart images.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyzeReportExtendTemplate {
    private String name;

    private String fileType;

    private String periodLable;

    private String timeZong;

    /**
     * Chart images (base64 text) by name.
     */
    private Map<String, String> imgmap;

    /**
     * Carries the fields of every analysis kind, the compare ranges included.
     */
    private SameCompareReqDto queryCondition;
}
