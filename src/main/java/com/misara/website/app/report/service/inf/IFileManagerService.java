package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import org.springframework.stereotype.Service;

@Service
public interface IFileManagerService {
    /**
     * Takes the file name and returns the status as a string.
     */
    String getFileStatus(HttpContext context, String fileName)throws ServiceException;
}
