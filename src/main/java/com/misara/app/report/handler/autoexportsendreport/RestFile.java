/*
 * Lombok holder of one mail attachment.
 */
package com.misara.app.report.handler.autoexportsendreport;

import lombok.Data;

/**
 * 自动导出发送--邮件附件：文件名和文件内容（JSON 中为 Base64）
 */
@Data
public class RestFile {

    private String fileName;

    /**
     * Jackson writes byte[] as Base64 text.
     */
    private byte[] content;
}
