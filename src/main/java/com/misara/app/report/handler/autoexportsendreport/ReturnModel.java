/*
 * Reads the retCode of a report interface JSON response and ignores every other property; retCode
 * stays 0 when the key is absent.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 自动导出发送--报表接口返回结果
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnModel {

    @JsonProperty("retCode")
    private int retCode = 0;

    public int getRetCode() {
        return retCode;
    }

    @JsonProperty("retCode")
    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
