/*
 * Stand-in for the platform's sign-in check filter: this install has no sign-in service, so every
 * request goes on down the chain; subclasses add their own checks in front.
 */
package com.misara.cbb.common.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SecurityURLFilter implements Filter {
    /**
     * The application name tells the sign-in service which realm to check; there is none here.
     */
    public SecurityURLFilter(String appName) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        chain.doFilter(request, response);
    }
}
