/*
 * Fetches report i18n text over REST by sending the language key and data source name as
 * parameters in a GET to the report service's pub i18n endpoint, then returning the raw response
 * body as a String.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportI18nWebResourceDelegate;

import org.springframework.stereotype.Component;

@Component
public class ReportI18nWebResourceDelegateImpl implements ReportI18nWebResourceDelegate
{

    @Override
    public String getReportI18n(HttpContext httpContext, String languageKey, String dsName)
        throws ServiceException
    {
        RestfulParametes param = new RestfulParametes();
        
        param.put("languageKey", languageKey);
        param.put("dsName", dsName);
        String url = "/rest/utrafficreportservice/v1/report/pub/i18n";
        // The REST client comes from RestfulBackendProxy and is wrapped in a new RestAdapter per
        // call.
        RestfulResponse res =
            new RestAdapter(RestfulBackendProxy.getRestful()).get(url, param);
        // A missing response or any status other than 200, such as 404 or 500, becomes a
        // ServiceException with no message, so an error body is never returned as text.
        if ((null == res || res.getStatus() != 200))
        {
            throw new ServiceException();
        }
        return res.getResponseContent();
    }
}
