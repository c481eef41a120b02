/*
 * Holds what a PDF is built from: image strings, row maps, column headers, a title and metadata.
 */
package com.misara.app.report.model.historydata;

import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * 处理生成的pdf文件数据
 */
@Getter
@Setter
public class PdfData {
    List<String> imageStrList;
    List<Map<String,Object>> dataList;
    List<String> headers;
    String pdftitle;
    Map<String,String> metadata;
}
