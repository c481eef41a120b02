/*
 * Forwards file-status lookups to the IFileManagerService bean named fileManagerWebsiteService and
 * returns its String result unchanged, keeping the context-first argument order of the delegate.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.FileManagerWebsiteResourceDelegate;
import com.misara.website.app.report.service.inf.IFileManagerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class FileManagerWebsiteResourceDelegateImpl implements FileManagerWebsiteResourceDelegate {

    private static final Logger LOGGER = OssLogFactory.getLogger(FileManagerWebsiteResourceDelegateImpl.class);
    
    /**
     * The qualifier selects the fileManagerWebsiteService bean among IFileManagerService
     * implementations, so that variant is injected rather than any other.
     */
    @Autowired
    @Qualifier("fileManagerWebsiteService")
    private IFileManagerService fileManagerService;
    
    @Override
    public String getFileStatus(HttpContext context, String fileName)
            throws ServiceException {
        // Logged at warn level with a fixed message; the actual file name value is not written to
        // the log.
        LOGGER.warn("[Begin]: fileManagerResource fileName");
        return fileManagerService.getFileStatus(context, fileName);
    }

}
