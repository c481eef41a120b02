/*
 * Lets code look up report query handlers by report name through the Spring context. Spring calls
 * setApplicationContext when it creates this bean, which stores the context in a static field.
 * getHandlers then scans the beans that carry @Report, keeps those that are AbstractHandler
 * instances, and keys them by the annotation's value. The context must be set before getHandlers
 * is called.
 */
package com.huawei.nce.reportservice.plugins.util;

import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.handler.AbstractHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 查询处理类的相关处理逻辑
 */
@Component
public class HandlerUtil implements ApplicationContextAware {
    /**
     * Static, so the context stored through the Spring-created bean is visible from any instance.
     */
    private static ApplicationContext context;

    /**
     * set application context
     *
     * @param context the context
     */
    public static void setContext(ApplicationContext context) {
        HandlerUtil.context = context;
    }

    @Override
    public void setApplicationContext(ApplicationContext context)
            throws BeansException {
        setContext(context);
    }

    /**
     * 获取所有的查询处理类
     *
     * @return 所有查询处理类的map，Key为表名，Value为处理类
     */
    public Map<String, AbstractHandler> getHandlers() {
        Map<String, AbstractHandler> handlerMap = new HashMap<>(16);

        // A fresh map is built on every call; nothing is cached.
        Map<String, Object> map = context.getBeansWithAnnotation(Report.class);

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Annotated beans that are not AbstractHandler instances are skipped.
            if (!(value instanceof AbstractHandler)) {
                continue;
            }
            AbstractHandler handler = (AbstractHandler) value;
            // The annotation is read from the bean's runtime class. If two handlers share a report
            // name, the one met later in iteration replaces the earlier one.
            String reportName = handler.getClass().getAnnotation(Report.class).value();
            handlerMap.put(reportName, handler);
        }

        return handlerMap;
    }
}
