/*
 * Declares a single check, verifyWithSIG, that works only from the request context and returns its
 * result as a string.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

public interface IBusinessVisibilityService {
    /**
     * 业务不可视校验SIG
     */
    public String verifyWithSIG(HttpContext context) throws ServiceException;
}
