package com.misara.website.app.report.service.check;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Validates one request type; a rejected field is reported as ServiceException.
 */
public interface IParameterCheck {
    /**
     * 校验参数
     *
     * @param params 参数对象
     * @throws ServiceException 异常
     */
    void checkParameter(Object params) throws ServiceException;
}
