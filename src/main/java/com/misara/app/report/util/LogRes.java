/*
 * Declares five public string constants, each a dotted key under com.misara.report.map, for a
 * service failure, an illegal parameter, a map object, a resource type and an indicator; there is
 * no behaviour.
 */
package com.misara.app.report.util;

public class LogRes {

    public static final String OPERAT_SERVICE_FAILED = "com.misara.report.map.service.failed";

    public static final String OPERAT_PARAMETER_ILLEGAL = "com.misara.report.map.parameter.illegal";

    public static final String OPERAT_MAP_OBJECT = "com.misara.report.map.object";

    public static final String OPERAT_RES_TYPE = "com.misara.report.map.res.type";

    public static final String OPERAT_INDICATOR_TYPE = "com.misara.report.map.indicator";
}
