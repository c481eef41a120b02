/*
 * Jackson-bound result row for one service. It carries identifiers and names, the current and
 * target committed and peak bandwidths with their adjustment values, a support type and a result
 * text. It is the element type of AnalyseData.analyseServices and
 * AnalyseExportTemplate.analyseServiceList. The numeric fields are primitive longs, so a key
 * missing from the JSON reads back as 0 rather than null, and callers cannot tell it from a real
 * zero.
 */
package com.misara.app.report.bandwidthanalyse.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyseService
{
    // 资源ID
    @Valid
    @JsonProperty("resId")
    private String resId;

    // 用户资源ID
    @Valid
    @JsonProperty("uuid")
    private String uuid;

    // 服务名称
    @Valid
    @JsonProperty("serviceName")
    private String serviceName;

    // 服务类型
    @Valid
    @JsonProperty("customServiceType")
    private String customServiceType;

    // 当前承诺带宽
    @Valid
    @JsonProperty("cir")
    private long cir;

    // 承诺调整后带宽
    @Valid
    @JsonProperty("citToBe")
    private long citToBe;

    // CIR调整值
    @Valid
    @JsonProperty("cirAdjust")
    private long cirAdjust;

    // 当前峰值带宽
    @Valid
    @JsonProperty("pir")
    private long pir;

    // 峰值调整后带宽
    @Valid
    @JsonProperty("pirToBe")
    private long pirToBe;

    // PIR调整值
    @Valid
    @JsonProperty("pirAdjust")
    private long pirAdjust;

    // 支持类型
    @Valid
    @JsonProperty("supportType")
    private long supportType;

    // 分析结果
    @Valid
    @JsonProperty("analyseResult")
    private String analyseResult;

    public AnalyseService()
    {
        ;
    }

    public String getResId()
    {
        return resId;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getCustomServiceType()
    {
        return customServiceType;
    }

    public long getCir()
    {
        return cir;
    }

    /**
     * The committed target uses the JSON key "citToBe" in both the field and setter annotations; a
     * payload that sends "cirToBe" is ignored, and this value stays 0.
     */
    public long getCitToBe()
    {
        return citToBe;
    }

    /**
     * The adjustment is stored as received. Nothing here computes it from cir and citToBe, so the
     * three values agree only if the sender makes them agree.
     */
    public long getCirAdjust()
    {
        return cirAdjust;
    }

    public long getPir()
    {
        return pir;
    }

    public long getPirToBe()
    {
        return pirToBe;
    }

    public long getPirAdjust()
    {
        return pirAdjust;
    }

    public long getSupportType()
    {
        return supportType;
    }

    /**
     * Free text; no set of allowed values is checked here.
     */
    public String getAnalyseResult()
    {
        return analyseResult;
    }

    @JsonProperty("resId")
    public void setResId(String resId)
    {
        this.resId = resId;
    }

    @JsonProperty("uuid")
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    @JsonProperty("serviceName")
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    @JsonProperty("customServiceType")
    public void setCustomServiceType(String customServiceType)
    {
        this.customServiceType = customServiceType;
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

    @JsonProperty("cirAdjust")
    public void setCirAdjust(long cirAdjust)
    {
        this.cirAdjust = cirAdjust;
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

    @JsonProperty("pirAdjust")
    public void setPirAdjust(long pirAdjust)
    {
        this.pirAdjust = pirAdjust;
    }

    @JsonProperty("supportType")
    public void setSupportType(long supportType)
    {
        this.supportType = supportType;
    }

    @JsonProperty("analyseResult")
    public void setAnalyseResult(String analyseResult)
    {
        this.analyseResult = analyseResult;
    }

}
