/*
 * Lombok @Data bean holding periodTime plus current and history start and end times.
 */
package com.misara.app.report.model.summary;

import lombok.Data;

@Data
public class TimeProcess {
    private int periodTime;
    private long startTime;
    private long endTime;
    private long historyStartTime;
    private long historyEndTime;
}
