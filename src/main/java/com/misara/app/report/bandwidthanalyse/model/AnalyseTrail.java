/*
 * Jackson-bound record for one analysed tunnel. It holds the tunnel's resource ID, name,
 * protection type, source and sink NE names, current and target committed and peak bandwidths, the
 * remaining bandwidth of the analysed links, a result text and a list of link resource IDs.
 * Unknown keys are ignored. Unlike AnalyseService, it has no adjustment fields and carries the
 * link data inline.
 */
package com.misara.app.report.bandwidthanalyse.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyseTrail
{
    // 资源ID
    @Valid
    @JsonProperty("resId")
    private String resId;

    // 隧道名称
    @JsonProperty("trailName")
    private String trailName;

    // 隧道保护类型
    @Valid
    @JsonProperty("protectType")
    private String protectType;

    // 源端网元名称
    @JsonProperty("srcNEName")
    private String srcNEName;

    // 宿端网元名称
    @JsonProperty("sinkNEName")
    private String sinkNEName;

    // 当前承诺带宽
    @Valid
    @JsonProperty("cir")
    private long cir;

    // 承诺调整后带宽
    @Valid
    @JsonProperty("citToBe")
    private long citToBe;

    // 当前峰值带宽
    @Valid
    @JsonProperty("pir")
    private long pir;

    // 峰值调整后带宽
    @Valid
    @JsonProperty("pirToBe")
    private long pirToBe;

    // 分析链路的剩余带宽
    @Valid
    @JsonProperty("restBandwidth")
    private long restBandwidth;

    // 分析结果
    @Valid
    @JsonProperty("analyseResult")
    private String analyseResult;

    // 分析链路的资源ID列表
    @Valid
    @JsonProperty("cirResIds")
    private List<String> cirResIds = new ArrayList<String>();

    /**
     * No-argument constructor that Jackson uses to create the object before it calls the annotated
     * setters.
     */
    public AnalyseTrail()
    {
        ;
    }

    public String getResId()
    {
        return resId;
    }

    public String getTrailName()
    {
        return trailName;
    }

    public String getProtectType()
    {
        return protectType;
    }

    public String getSrcNEName()
    {
        return srcNEName;
    }

    public String getSinkNEName()
    {
        return sinkNEName;
    }

    /**
     * A primitive long, so an absent "cir" key leaves 0.
     */
    public long getCir()
    {
        return cir;
    }

    /**
     * Uses the same "citToBe" key spelling as AnalyseService, so a payload shared by both classes
     * binds this field the same way.
     */
    public long getCitToBe()
    {
        return citToBe;
    }

    public long getPir()
    {
        return pir;
    }

    public long getPirToBe()
    {
        return pirToBe;
    }

    /**
     * A single value for the analysed links, while cirResIds may list several IDs. Nothing here
     * ties this number to one ID, unlike RestBandwidth, which pairs one resId with one value.
     */
    public long getRestBandwidth()
    {
        return restBandwidth;
    }

    public String getAnalyseResult()
    {
        return analyseResult;
    }

    /**
     * The list starts empty, so an omitted key gives an empty list, but a JSON null replaces it
     * with null. The getter returns the stored list itself.
     */
    public List<String> getCirResIds()
    {
        return cirResIds;
    }

    @JsonProperty("resId")
    public void setResId(String resId)
    {
        this.resId = resId;
    }

    @JsonProperty("trailName")
    public void setTrailName(String trailName)
    {
        this.trailName = trailName;
    }

    @JsonProperty("protectType")
    public void setProtectType(String protectType)
    {
        this.protectType = protectType;
    }

    @JsonProperty("srcNEName")
    public void setSrcNEName(String srcNEName)
    {
        this.srcNEName = srcNEName;
    }

    @JsonProperty("sinkNEName")
    public void setSinkNEName(String sinkNEName)
    {
        this.sinkNEName = sinkNEName;
    }

    @JsonProperty("cir")
    public void setCir(long cir)
    {
        this.cir = cir;
    }

    @JsonProperty("citToBe")
    public void setCitToBe(long citToBe)
    {
        this.citToBe = citToBe;
    }

    @JsonProperty("pir")
    public void setPir(long pir)
    {
        this.pir = pir;
    }

    @JsonProperty("pirToBe")
    public void setPirToBe(long pirToBe)
    {
        this.pirToBe = pirToBe;
    }

    @JsonProperty("restBandwidth")
    public void setRestBandwidth(long restBandwidth)
    {
        this.restBandwidth = restBandwidth;
    }

    @JsonProperty("analyseResult")
    public void setAnalyseResult(String analyseResult)
    {
        this.analyseResult = analyseResult;
    }

    @JsonProperty("cirResIds")
    public void setCirResIds(List<String> cirResIds)
    {
        this.cirResIds = cirResIds;
    }

}
