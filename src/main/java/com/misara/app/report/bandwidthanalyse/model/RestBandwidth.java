/*
 * Jackson-bound pair of a resource ID and its remaining bandwidth; it is the element type of
 * AnalyseData.restBandwidths.
 */
package com.misara.app.report.bandwidthanalyse.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestBandwidth
{
    // 资源ID
    @Valid
    @JsonProperty("resId")
    private String resId;
    
    // 剩余带宽
    @Valid
    @JsonProperty("restBandwidth")
    private long restBandwidth;
    
    public RestBandwidth()
    {
        ;
    }
    
    public String getResId()
    {
        return resId;
    }
    
    /**
     * A primitive long, so a payload without "restBandwidth" reads back as 0 and cannot be told
     * apart from an explicit 0.
     */
    public long getRestBandwidth()
    {
        return restBandwidth;
    }
    
    @JsonProperty("resId")
    public void setResId(String resId)
    {
        this.resId = resId;
    }
    
    @JsonProperty("restBandwidth")
    public void setRestBandwidth(long restBandwidth)
    {
        this.restBandwidth = restBandwidth;
    }
    
}
