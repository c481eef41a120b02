/*
 * Returns an i18n resource string for a language key and data source name by delegating to
 * ReportRegisterService.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.ReportI18nResourceDelegate;
import com.misara.app.report.register.impl.ReportRegisterService;

import org.springframework.stereotype.Component;

@Component
public class ReportI18nResourceDelegateImpl implements ReportI18nResourceDelegate
{
    @Override
    public String  getI18nResource(HttpContext context, String languageKey, String dsName)
    {
        // A new instance is built on every call instead of an injected bean, so Spring injects
        // nothing into it.
        return new ReportRegisterService().getI18nResource(languageKey, dsName);
    }
}
