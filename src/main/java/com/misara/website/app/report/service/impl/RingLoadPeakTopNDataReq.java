/*
 * Request body for the load-peak top-N query: it adds a top-N count and three level values to
 * HistoryDataReq. RingDataService can therefore parse it, attach an area condition through the
 * inherited type and filter, and serialise it back.
 */
package com.misara.website.app.report.service.impl;

import com.misara.cbb.data.history.HistoryDataReq;

/**
 * 负载峰值TOPN发送请求
 */
public class RingLoadPeakTopNDataReq extends HistoryDataReq {
    /**
     * These ints are 0 until a setter runs; the accessors only store and return them, with no
     * range check.
     */
    private int topnvalue;
    private int criticallevel;
    private int majorlevel;
    private int minorlevel;

    /**
     * 获取top值
     *
     * @return
     */
    public int getTopnvalue() {
        return topnvalue;
    }
    /**
     * 获取严重级别
     *
     * @return
     */
    public int getCriticallevel() {
        return criticallevel;
    }
    /**
     * 获取重要级别
     *
     * @return
     */
    public int getMajorlevel() {
        return majorlevel;
    }
    /**
     * 获取次要级别
     *
     * @return
     */
    public int getMinorlevel() {
        return minorlevel;
    }

    /**
     * 设置top值
     *
     * @param topnvalue
     */
    public void setTopnvalue(int topnvalue) {
        this.topnvalue = topnvalue;
    }
    /**
     * 设置严重级别
     *
     * @param criticallevel
     */
    public void setCriticallevel(int criticallevel) {
        this.criticallevel = criticallevel;
    }
    /**
     * 设置重要级别
     *
     * @param majorlevel
     */
    public void setMajorlevel(int majorlevel) {
        this.majorlevel = majorlevel;
    }
    /**
     * 设置次要级别
     *
     * @param minorlevel
     */
    public void setMinorlevel(int minorlevel) {
        this.minorlevel = minorlevel;
    }
}
