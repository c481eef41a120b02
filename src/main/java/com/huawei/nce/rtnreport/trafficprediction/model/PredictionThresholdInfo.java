/*
 * Threshold settings for wizard-mode prediction: one base value, five severity levels from urgent
 * to clear, and a day count for each level, plus the indicator code they apply to. All numbers are
 * boxed Double, so an unset level is null rather than 0.
 */
package com.huawei.nce.rtnreport.trafficprediction.model;

/**
 * 向导模式预测相关的阈值信息
 *
 */
public class PredictionThresholdInfo {
    /** 阈值 */
    private Double thValue;

    /** 阈值紧急 */
    private Double press;

    /** 阈值重要 */
    private Double major;

    /** 阈值次要 */
    private Double minor;

    /** 阈值提示 */
    private Double tip;

    /** 阈值清除 */
    private Double clear;

    /** 计算指标code */
    private String indicator;

    /** 阈值紧急 天数 */
    private Double pressD;

    /** 阈值重要 天数 */
    private Double majorD;

    /** 阈值次要 天数 */
    private Double minorD;

    /** 阈值提示 天数 */
    private Double tipD;

    /** 阈值清除 天数 */
    private Double clearD;

    /**
     * May return null when the value was never set; unboxing to double without a check throws
     * NullPointerException.
     */
    public Double getThValue() {
        return thValue;
    }

    public Double getPress() {
        return press;
    }

    public Double getMajor() {
        return major;
    }

    public Double getMinor() {
        return minor;
    }

    public Double getTip() {
        return tip;
    }

    public Double getClear() {
        return clear;
    }

    public String getIndicator() {
        return indicator;
    }

    /**
     * The five D fields hold the day count for the severity level of the same name, so pressD
     * belongs with press and clearD with clear.
     */
    public Double getPressD() {
        return pressD;
    }

    public Double getMajorD() {
        return majorD;
    }

    public Double getMinorD() {
        return minorD;
    }

    public Double getTipD() {
        return tipD;
    }

    public Double getClearD() {
        return clearD;
    }

    public void setThValue(Double thValue) {
        this.thValue = thValue;
    }

    public void setPress(Double press) {
        this.press = press;
    }

    public void setMajor(Double major) {
        this.major = major;
    }

    public void setMinor(Double minor) {
        this.minor = minor;
    }

    public void setTip(Double tip) {
        this.tip = tip;
    }

    public void setClear(Double clear) {
        this.clear = clear;
    }

    /**
     * Holds the code of the indicator these thresholds are calculated for.
     */
    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public void setPressD(Double pressD) {
        this.pressD = pressD;
    }

    public void setMajorD(Double majorD) {
        this.majorD = majorD;
    }

    public void setMinorD(Double minorD) {
        this.minorD = minorD;
    }

    public void setTipD(Double tipD) {
        this.tipD = tipD;
    }

    public void setClearD(Double clearD) {
        this.clearD = clearD;
    }
}
