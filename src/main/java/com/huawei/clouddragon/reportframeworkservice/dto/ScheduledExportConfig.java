/*
 * Lombok generates the accessors, and both lists stay null until they are set.
 */
package com.huawei.clouddragon.reportframeworkservice.dto;

import java.util.List;

import lombok.Data;

/**
 * 导出定时任务配置
 */
@Data
public class ScheduledExportConfig {
    
    private List<RetentionConfig> retentionConfigs;
    
    private List<ScheduledTaskDelayConfig> delayConfigs;
}
