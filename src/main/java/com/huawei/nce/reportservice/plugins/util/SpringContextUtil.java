package com.huawei.nce.reportservice.plugins.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供非Spring管理的类按名称获取Bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    /**
     * set application context
     *
     * @param context the context
     */
    public static void setContext(ApplicationContext context) {
        SpringContextUtil.context = context;
    }

    @Override
    public void setApplicationContext(ApplicationContext context)
            throws BeansException {
        setContext(context);
    }

    /**
     * 按名称和类型获取Bean
     * Throws IllegalStateException while the context is not set yet, and a BeansException when no
     * bean of that name and type exists; callers that wait for the bean retry on either.
     *
     * @param name  bean名称
     * @param clazz bean类型
     * @param <T>   bean类型
     * @return bean
     */
    public static <T> T getBean(String name, Class<T> clazz) {
        if (context == null) {
            throw new IllegalStateException("spring context is not ready");
        }
        return context.getBean(name, clazz);
    }
}
