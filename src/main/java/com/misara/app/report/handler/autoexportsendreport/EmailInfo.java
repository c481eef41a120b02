/*
 * Plain Lombok data holder for one mail forward request.
 */
package com.misara.app.report.handler.autoexportsendreport;

import java.util.List;

import lombok.Data;

/**
 * 自动导出发送--邮件转发请求：收件组、主题、正文和附件
 */
@Data
public class EmailInfo {

    /**
     * Recipient group ids, not addresses.
     */
    private List<Integer> groupIds;

    private String subject;

    private String content;

    private List<RestFile> restFile;
}
