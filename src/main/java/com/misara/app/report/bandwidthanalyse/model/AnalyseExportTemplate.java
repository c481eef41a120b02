/*
 * Jackson-bound description of an exported analysis table: a report type string, a file name, the
 * column titles and the AnalyseService rows. Unknown JSON keys are skipped. Both lists start
 * empty, so a payload that omits them still yields lists.
 */
package com.misara.app.report.bandwidthanalyse.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyseExportTemplate
{
    // 报表类型
    @Valid
    @JsonProperty("analyseType")
    private String analyseType;

    // 文件名
    @Valid
    @JsonProperty("filename")
    private String fileName;

    // 表的各列标题
    @Valid
    @JsonProperty("serviceTitleList")
    private List<String> serviceTitleList = new ArrayList<String>();

    // 报表数据
    @Valid
    @JsonProperty("analyseServiceList")
    private List<AnalyseService> analyseServiceList = new ArrayList<AnalyseService>();

    public AnalyseExportTemplate()
    {
        ;
    }

    public String getAnalyseType()
    {
        return analyseType;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * The returned list is the stored one, so titles added through it appear in this object
     * directly.
     */
    public List<String> getServiceTitleList()
    {
        return serviceTitleList;
    }

    public List<AnalyseService> getAnalyseServiceList()
    {
        return analyseServiceList;
    }

    @JsonProperty("analyseType")
    public void setAnalyseType(String analyseType)
    {
        this.analyseType = analyseType;
    }

    /**
     * Bound to the lowercase JSON key "filename"; because unknown keys are ignored, a payload that
     * spells it "fileName" leaves the file name null.
     */
    @JsonProperty("filename")
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    @JsonProperty("serviceTitleList")
    public void setServiceTitleList(List<String> serviceTitleList)
    {
        this.serviceTitleList = serviceTitleList;
    }

    @JsonProperty("analyseServiceList")
    public void setAnalyseServiceList(List<AnalyseService> analyseServiceList)
    {
        this.analyseServiceList = analyseServiceList;
    }

}
