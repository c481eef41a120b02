/*
 * Contract for export writers: call init once with the target name, headers and column keys, then
 * write batches of rows, then close to finish the output.
 */
package com.huawei.nce.reportservice.plugins.serialization;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.List;
import java.util.Map;

public interface DeSerializer {

    /**
     * 初始化数据序列化
     * EXCEL直接创建xlsx文件
     */
    void init(String fileName, List<String> headerList, List<String> aliaList) throws ServiceException;

    /**
     * 写入map list数据
     */
    void write(List<Map<String, Object>> list);

    /**
     * 写入数据文件
     * 如果为CSV 压缩csv文件为zip包；EXCEL关闭io流
     */
    void close();
}
