/*
 * Builds a lookup from the upper-cased property name to the public getter method of a class.
 */
package com.misara.app.report.service.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 反射类型工具类
 *
 */
public final class ReflectUtil
{

    private ReflectUtil()
    {
    }

    /**
     * 取出类中以get开头的公共方法，键为去掉get前缀后的大写名称
     * 
     * @param clazz
     *            类元数据
     * @return Method类型集合
     */
    public static Map<String, Method> getMethodMap(Class<?> clazz)
    {

        Method[] methodArray = clazz.getMethods();
        Map<String, Method> methodMap = new HashMap<>(methodArray.length);
        String name;
        for (Method method : methodArray)
        {
            name = method.getName();
            if (name.startsWith("get"))
            {
                // Strips the three-letter "get" prefix and upper-cases with a fixed locale, so
                // getUserName maps to "USERNAME". The inherited getClass lands under "CLASS", and
                // methods sharing a name overwrite each other in getMethods order.
                methodMap.put(name.substring(3).toUpperCase(Locale.CHINA),
                        method);
            }
        }
        return methodMap;
    }

}
