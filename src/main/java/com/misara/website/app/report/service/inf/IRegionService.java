/*
 * Declares how a requesting user's city and region information is resolved and kept per thread.
 * The setters store a value in a ThreadLocal, either derived from the HTTP request or given
 * directly as a region name. The getters read it back or look the name up by region id.
 */
package com.misara.website.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import javax.servlet.http.HttpServletRequest;

/**
 * 为请求的用户设置ThreadLocal中的城市信息
 *
 */
public interface IRegionService {
    /**
     * 根据用户名获取用户地域信息
     */
    String getUserCityName(HttpServletRequest request) throws ServiceException;

    /**
     * ThreadLocal中获取请求的用户信息地域信息
     *
     * @return 地域信息
     */
    String getCityNameThreadLocal();

    /**
     * Request-based overload; unlike the String overload below, it may throw ServiceException.
     */
    void setCityNameThreadLocal(HttpServletRequest request) throws ServiceException;


    /**
     * 为请求的用户设置ThreadLocal
     *
     * @param regionName 用户地域信息
     */
    void setCityNameThreadLocal(String regionName);

    /**
     * 为请求的用户设置ThreadLocal
     *
     * @param request 用户请求
     */
    void setRegionIDThreadLocal(HttpServletRequest request);

    /**
     * 根据地域ID获取地域名称
     */
    String getCityNameByRegionID();

}
