/*
 * Lombok bean pairing an error code with its message.
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 视频体验查询结果的错误码与错误信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result {
    /**
     * The all-args constructor takes errorCode first, then errorInfo.
     */
    private int errorCode;

    private String errorInfo;
}
