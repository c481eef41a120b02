/*
 * Plain string bundle of a report type, name and period label, formatted start, end and export
 * times, and timeZong.
 */
package com.huawei.nce.reportservice.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportNameByTypeDto {

    private String type;

    private String startTimeStr;

    private String endTimeStr;

    private String exportTimeStr;

    private String reportName;

    private String periodLabel;

    private String timeZong;

}
