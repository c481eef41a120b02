/*
 * Lombok-generated holder pairing a period string with a delay that defaults to zero.
 */
package com.huawei.clouddragon.reportframeworkservice.dto;

import lombok.Data;

/**
 * 导出定时任务配置
 */
@Data
public class ScheduledTask {
    
    private String period;
    
    private long delay;
}
