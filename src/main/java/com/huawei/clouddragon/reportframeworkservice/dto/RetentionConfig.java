/*
 * Plain data holder. Lombok @Data generates accessors, equals, hashCode and toString for all four
 * fields.
 */
package com.huawei.clouddragon.reportframeworkservice.dto;

import lombok.Data;

/**
 * 定时任务保存指定数目文件
 */
@Data
public class RetentionConfig {
    
    private String scene;
    
    private long temporaryFiles;
    
    private long localFiles;
    
    private double agingRatio;
}
