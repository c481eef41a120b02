/*
 * Holds relative REST paths on the system configuration service; the paths with %s are filled by
 * String.format in EnvinfoQryUtil, while QRY_NODE_TYPE gets its inputs as query parameters.
 */
package com.misara.srv.dashboard.setting;

public class Urls {
    /**
     * 查询网元类型
     */
    public static final String QRY_NODE_TYPE = "/rest/misara/svc-sysconfig/v1/paraconfig";

    /**
     * 查询解决方案
     */
    public static final String QRY_DOMAIN_OF_SOLUTION =
            "/rest/misara/svc-sysconfig/v1/license/scene/domaininfo?solutiontypeid=%s";

    /**
     * 查询领域
     */
    public static final String GET_DOMAIN_BY_SOLUTIONTYPE =
            "/rest/misaRa/svc-sysconfig/v1/license/domain/query?appId=%s";

    /**
     * 基于领域查询特性
     */
    public static final String QRY_FRATURE_OF_DOMAIN =
            "/rest/misara/svc-sysconfig/v1/license/scene/resourceinfo?" + "solution=%s&featureid=%s";
}
