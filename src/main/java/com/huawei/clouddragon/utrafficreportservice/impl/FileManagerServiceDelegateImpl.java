/*
 * Forwards file-status lookups to FileManagerResource, logging the file name first and then
 * passing the name and HttpContext in the resource's own argument order. The Integer status is
 * returned unchanged.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.FileManagerServiceDelegate;
import com.misara.app.report.resource.FileManagerResource;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 文件管理委托接口实现类
 * 
 */
@Component
public class FileManagerServiceDelegateImpl implements FileManagerServiceDelegate {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(FileManagerServiceDelegateImpl.class);

    @Autowired
    private FileManagerResource fileManagerResource;

    @Override
    public Integer getFileStatus(HttpContext context, String fileName) throws ServiceException {

        LOGGER.info("[Begin]: getFileStatus fileName {}", fileName);
        // Argument order differs from the delegate signature: file name first, context second.
        return fileManagerResource.getFileStatus(fileName, context);
    }

}
