package com.misara.app.report.model.historydata.ringdata;

import lombok.Data;

/**
 *@Description: 环高负荷数据
 */
@Data
public class LoadPeakData {

    /**
     * 峰值时间
     */
    private long time = 0;

    /**
     * 环ID
     */
    private String ringName = "";

    /**
     * 环名称
     */
    private String aliasName = "";

    /**
     * 峰值
     */
    private double val = 0;

    /**
     * 峰值告警严重次数
     */
    private int critical = 0;

    /**
     * 峰值告警重要次数
     */
    private int major = 0;

    /**
     * 峰值告警次要次数
     */
    private int minor = 0;
}
