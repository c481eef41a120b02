/*
 * Jackson-bound container for a bandwidth analysis payload, holding a list of AnalyseService
 * entries and a list of RestBandwidth entries under JSON keys of the same names. Unknown keys are
 * ignored.
 */
package com.misara.app.report.bandwidthanalyse.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyseData
{
    // 隧道数据
    @Valid
    @JsonProperty("analyseServices")
    private List<AnalyseService> analyseServices = new ArrayList<AnalyseService>();

    // 链路剩余带宽数据
    @Valid
    @JsonProperty("restBandwidths")
    private List<RestBandwidth> restBandwidths = new ArrayList<RestBandwidth>();

    public AnalyseData()
    {
        ;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this object. A JSON null
     * for the key makes this return null instead of the default empty list.
     */
    public List<AnalyseService> getAnalyseServices()
    {
        return analyseServices;
    }

    public List<RestBandwidth> getRestBandwidths()
    {
        return restBandwidths;
    }

    @JsonProperty("analyseServices")
    public void setAnalyseServices(List<AnalyseService> analyseServices)
    {
        this.analyseServices = analyseServices;
    }

    @JsonProperty("restBandwidths")
    public void setRestBandwidths(List<RestBandwidth> restBandwidths)
    {
        this.restBandwidths = restBandwidths;
    }

}
