/*
 * Holds the query parameters of a report as a mutable bean that Jackson fills from JSON. Each
 * field is bound to a JSON key through @JsonProperty on both the field and its setter. Several
 * keys differ from the Java names: "iCondition" maps to icondition, "defaultperiod" to period and
 * "res_obj_id" to resObjId. Keys missing from the JSON leave the field initializers in place.
 * equals, hashCode and toString all cover the same fifteen fields.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralledor.framework.report.dto.GCondition;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.PieQueryCondition;
import com.ralledor.framework.report.dto.SortOrders;
import com.ralledor.framework.report.dto.XCondition;

import java.util.List;

/**
 * ignoreUnknown lets JSON with extra keys deserialize instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryCondition {

    @JsonProperty("iCondition")
    private List<XCondition> icondition;

    @JsonProperty("pCondition")
    private List<XCondition> pcondition;

    @JsonProperty("oCondition")
    private List<OCondition> ocondition;

    @JsonProperty("pieCondition")
    private PieQueryCondition pieCondition;

    @JsonProperty("gCondition")
    private List<GCondition> gCondition;

    @JsonProperty("res_obj_id")
    private List<String> resObjId;

    @JsonProperty("orders")
    private List<SortOrders> orders;

    /**
     * The key "defaultperiod" matches neither the field name nor getPeriod, so only the
     * annotations on this field and on setPeriod connect it to the JSON.
     */
    @JsonProperty("defaultperiod")
    private String period;

    /**
     * dateFrom, dateTo and resTypeId start at -1 and keep that value when their keys are absent.
     * As primitives they can never be null.
     */
    @JsonProperty("date_from")
    private long dateFrom = -1;

    @JsonProperty("date_to")
    private long dateTo = -1;

    @JsonProperty("resTypeId")
    private long resTypeId = -1;

    /**
     * "--" remains when the "defaultValue" key is absent. An explicit JSON null replaces it with
     * null through setDefaultValue.
     */
    @JsonProperty("defaultValue")
    private String defaultValue = "--";

    /**
     * recordNum is 20000 unless the JSON supplies a "recordNum" key.
     */
    @JsonProperty("recordNum")
    private int recordNum = 20000;

    @JsonProperty("modelType")
    private String modelType;

    @JsonProperty("solution")
    private String solution;

    public List<XCondition> getIcondition() {
        return this.icondition;
    }

    public List<XCondition> getPcondition() {
        return this.pcondition;
    }

    public List<OCondition> getOcondition() {
        return this.ocondition;
    }

    public PieQueryCondition getPieCondition() {
        return this.pieCondition;
    }

    public List<GCondition> getGCondition() {
        return this.gCondition;
    }

    public List<String> getResObjId() {
        return this.resObjId;
    }

    public List<SortOrders> getOrders() {
        return this.orders;
    }

    public String getPeriod() {
        return this.period;
    }

    public long getDateFrom() {
        return this.dateFrom;
    }

    public long getDateTo() {
        return this.dateTo;
    }

    public long getResTypeId() {
        return this.resTypeId;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public int getRecordNum() {
        return this.recordNum;
    }

    public String getModelType() {
        return this.modelType;
    }

    public String getSolution() {
        return this.solution;
    }

    /**
     * Each setter repeats its field's JSON key, and Jackson writes the deserialized values through
     * these setters.
     */
    @JsonProperty("iCondition")
    public void setIcondition(List<XCondition> icondition) {
        this.icondition = icondition;
    }

    @JsonProperty("pCondition")
    public void setPcondition(List<XCondition> pcondition) {
        this.pcondition = pcondition;
    }

    @JsonProperty("oCondition")
    public void setOcondition(List<OCondition> ocondition) {
        this.ocondition = ocondition;
    }

    @JsonProperty("pieCondition")
    public void setPieCondition(PieQueryCondition pieCondition) {
        this.pieCondition = pieCondition;
    }

    @JsonProperty("gCondition")
    public void setGCondition(List<GCondition> gCondition) {
        this.gCondition = gCondition;
    }

    @JsonProperty("res_obj_id")
    public void setResObjId(List<String> resObjId) {
        this.resObjId = resObjId;
    }

    @JsonProperty("orders")
    public void setOrders(List<SortOrders> orders) {
        this.orders = orders;
    }

    @JsonProperty("defaultperiod")
    public void setPeriod(String period) {
        this.period = period;
    }

    @JsonProperty("date_from")
    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    @JsonProperty("date_to")
    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    @JsonProperty("resTypeId")
    public void setResTypeId(long resTypeId) {
        this.resTypeId = resTypeId;
    }

    @JsonProperty("defaultValue")
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }


    @JsonProperty("recordNum")
    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    @JsonProperty("modelType")
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    @JsonProperty("solution")
    public void setSolution(String solution) {
        this.solution = solution;
    }

    /**
     * Returns true for the same instance. Otherwise the other object must be a QueryCondition
     * whose canEqual accepts this one, and all fifteen fields must match. Object fields match when
     * both are null or when equals says so, and lists compare element by element in order.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryCondition)) return false;
        final QueryCondition other = (QueryCondition) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain QueryCondition instances.
        if (!other.canEqual((java.lang.Object) this)) return false;
        final java.lang.Object this$icondition = this.getIcondition();
        final java.lang.Object other$icondition = other.getIcondition();
        if (this$icondition == null ? other$icondition != null : !this$icondition.equals(other$icondition)) return false;
        final java.lang.Object this$pcondition = this.getPcondition();
        final java.lang.Object other$pcondition = other.getPcondition();
        if (this$pcondition == null ? other$pcondition != null : !this$pcondition.equals(other$pcondition)) return false;
        final java.lang.Object this$ocondition = this.getOcondition();
        final java.lang.Object other$ocondition = other.getOcondition();
        if (this$ocondition == null ? other$ocondition != null : !this$ocondition.equals(other$ocondition)) return false;
        final java.lang.Object this$pieCondition = this.getPieCondition();
        final java.lang.Object other$pieCondition = other.getPieCondition();
        if (this$pieCondition == null ? other$pieCondition != null : !this$pieCondition.equals(other$pieCondition)) return false;
        final java.lang.Object this$gCondition = this.getGCondition();
        final java.lang.Object other$gCondition = other.getGCondition();
        if (this$gCondition == null ? other$gCondition != null : !this$gCondition.equals(other$gCondition)) return false;
        final java.lang.Object this$resObjId = this.getResObjId();
        final java.lang.Object other$resObjId = other.getResObjId();
        if (this$resObjId == null ? other$resObjId != null : !this$resObjId.equals(other$resObjId)) return false;
        final java.lang.Object this$orders = this.getOrders();
        final java.lang.Object other$orders = other.getOrders();
        if (this$orders == null ? other$orders != null : !this$orders.equals(other$orders)) return false;
        final java.lang.Object this$period = this.getPeriod();
        final java.lang.Object other$period = other.getPeriod();
        if (this$period == null ? other$period != null : !this$period.equals(other$period)) return false;
        // The three longs and recordNum are primitives, so they compare with != and need no null
        // check.
        if (this.getDateFrom() != other.getDateFrom()) return false;
        if (this.getDateTo() != other.getDateTo()) return false;
        if (this.getResTypeId() != other.getResTypeId()) return false;
        final java.lang.Object this$defaultValue = this.getDefaultValue();
        final java.lang.Object other$defaultValue = other.getDefaultValue();
        if (this$defaultValue == null ? other$defaultValue != null : !this$defaultValue.equals(other$defaultValue)) return false;
        if (this.getRecordNum() != other.getRecordNum()) return false;
        final java.lang.Object this$modelType = this.getModelType();
        final java.lang.Object other$modelType = other.getModelType();
        if (this$modelType == null ? other$modelType != null : !this$modelType.equals(other$modelType)) return false;
        final java.lang.Object this$solution = this.getSolution();
        final java.lang.Object other$solution = other.getSolution();
        if (this$solution == null ? other$solution != null : !this$solution.equals(other$solution)) return false;
        return true;
    }

    /**
     * If a subclass overrides this to accept only its own type, equals returns false in both
     * directions between it and a plain QueryCondition.
     */
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof QueryCondition;
    }

    @java.lang.Override
    public int hashCode() {
        // Starts at 1 and, for each field in the same order as equals, multiplies by 59 and adds
        // that field's hash, using 43 for null. For example, a null icondition gives 1*59+43 = 102
        // after the first step. The int arithmetic wraps on overflow.
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $icondition = this.getIcondition();
        result = result * PRIME + ($icondition == null ? 43 : $icondition.hashCode());
        final java.lang.Object $pcondition = this.getPcondition();
        result = result * PRIME + ($pcondition == null ? 43 : $pcondition.hashCode());
        final java.lang.Object $ocondition = this.getOcondition();
        result = result * PRIME + ($ocondition == null ? 43 : $ocondition.hashCode());
        final java.lang.Object $pieCondition = this.getPieCondition();
        result = result * PRIME + ($pieCondition == null ? 43 : $pieCondition.hashCode());
        final java.lang.Object $gCondition = this.getGCondition();
        result = result * PRIME + ($gCondition == null ? 43 : $gCondition.hashCode());
        final java.lang.Object $resObjId = this.getResObjId();
        result = result * PRIME + ($resObjId == null ? 43 : $resObjId.hashCode());
        final java.lang.Object $orders = this.getOrders();
        result = result * PRIME + ($orders == null ? 43 : $orders.hashCode());
        final java.lang.Object $period = this.getPeriod();
        result = result * PRIME + ($period == null ? 43 : $period.hashCode());
        final long $dateFrom = this.getDateFrom();
        // Each long folds its high 32 bits into the low ones with >>> and ^ before the int cast.
        // The default -1 becomes 0xFFFFFFFF00000000 after the XOR, so its low 32 bits add 0.
        result = result * PRIME + (int) ($dateFrom >>> 32 ^ $dateFrom);
        final long $dateTo = this.getDateTo();
        result = result * PRIME + (int) ($dateTo >>> 32 ^ $dateTo);
        final long $resTypeId = this.getResTypeId();
        result = result * PRIME + (int) ($resTypeId >>> 32 ^ $resTypeId);
        final java.lang.Object $defaultValue = this.getDefaultValue();
        result = result * PRIME + ($defaultValue == null ? 43 : $defaultValue.hashCode());
        // recordNum is added unchanged, so the default adds 20000 at this step.
        result = result * PRIME + this.getRecordNum();
        final java.lang.Object $modelType = this.getModelType();
        result = result * PRIME + ($modelType == null ? 43 : $modelType.hashCode());
        final java.lang.Object $solution = this.getSolution();
        result = result * PRIME + ($solution == null ? 43 : $solution.hashCode());
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        // Prints every field under its Java name rather than its JSON key, and shows null fields
        // as "null".
        return "QueryCondition(icondition=" + this.getIcondition() + ", pcondition=" + this.getPcondition() + ", ocondition=" + this.getOcondition() + ", pieCondition=" + this.getPieCondition() + ", gCondition=" + this.getGCondition() + ", resObjId=" + this.getResObjId() + ", orders=" + this.getOrders() + ", period=" + this.getPeriod() + ", dateFrom=" + this.getDateFrom() + ", dateTo=" + this.getDateTo() + ", resTypeId=" + this.getResTypeId() + ", defaultValue=" + this.getDefaultValue() + ", recordNum=" + this.getRecordNum() + ", modelType=" + this.getModelType() + ", solution=" + this.getSolution() + ")";
    }
}
