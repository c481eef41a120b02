/*
 * Lets a request whose path begins with a configured prefix pass straight down the filter chain,
 * and hands every other request to the SecurityURLFilter checks. The prefix set comes in through
 * setNoAuthUrls and must be set before the first request arrives.
 */
package com.misara.app.report;

import com.misara.cbb.common.filter.SecurityURLFilter;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ReportSecurityURLFilter extends SecurityURLFilter
{
    private Set<String> noAuthUrls;

    public ReportSecurityURLFilter(final String appName)
    {
        super(appName);
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException
    {
        // The cast assumes an HTTP request. The path is context path + servlet path + path info,
        // with no query string; for example "/app" + "/rest" + "/report/x" gives
        // "/app/rest/report/x".
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String realUri = new StringBuilder().append(httpRequest.getContextPath()).append(httpRequest.getServletPath()).toString();
        String pathInfo = httpRequest.getPathInfo();

        if (pathInfo != null)
        {
            realUri = new StringBuilder().append(realUri).append(pathInfo).toString();
        }

        // This is a plain prefix test in set iteration order, and the first hit returns without
        // calling super; a null set throws here.
        for (String noAuthUrl : noAuthUrls)
        {
            if (realUri.startsWith(noAuthUrl))
            {
                chain.doFilter(request, response);
                return;
            }
        }

        // 其他的访问请求权限判断交给父类处理
        super.doFilter(request, response, chain);
    }

    public Set<String> getNoAuthUrls()
    {
        return noAuthUrls;
    }

    public void setNoAuthUrls(Set<String> noAuthUrls)
    {
        this.noAuthUrls = noAuthUrls;
    }

}
