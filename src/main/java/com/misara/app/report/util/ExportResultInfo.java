package com.misara.app.report.util;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Result of creating, updating or deleting an auto export/send task: the task result of
 * autoexporttask, plus the task name used in operation logs.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class ExportResultInfo extends com.misara.app.report.handler.autoexporttask.bean.ExportResultInfo {
    private String taskName;
}
