/*
 * Keeps the Spring ApplicationContext in a static volatile field, so static code on any thread can
 * see it once it is set. Spring supplies the context through setApplicationContext, and setContext
 * can install one directly. getMapperProxy waits for that context and returns the bean named
 * "mapperProxy".
 */
package com.misara.app.report.handler.autoexporttask.util;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * zenith 资源工厂
 */
public class ResourceFactory implements ApplicationContextAware {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(ResourceFactory.class);

    private static volatile ApplicationContext act = null;

    private static final String ZENITHMAPPERPROXY = "mapperProxy";

    public static ApplicationContext getBeanFactory() {
        return act;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setContext(applicationContext);
    }

    public static void setContext(ApplicationContext applicationContext) {
        act = applicationContext;
    }

    /**
     * Tries up to 10 times with a 5 s sleep between tries, roughly 50 s in all, then returns null.
     * While the context is null each attempt also sleeps before the next one.
     */
    public static MapperProxy getMapperProxy() {

        int trytime = 0;
        // A successful lookup returns at once without sleeping. A null context or a failed getBean
        // both fall through to the sleep.
        do {
            trytime++;
            try {
                if (getBeanFactory() == null) {
                    LOGGER.error("ResourceFactory getBeanFactory is null");
                } else {
                    // A bean that is not a MapperProxy throws ClassCastException, which the catch
                    // below handles as one failed attempt.
                    return (MapperProxy) getBeanFactory().getBean(ZENITHMAPPERPROXY);
                }
            } catch (Exception e) {
                LOGGER.error("connect Zenith failed .");
            }
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException ie) {
                // An interrupt is only logged, and the loop goes on to the next attempt.
                LOGGER.error("InterruptedException", ie);
            }
        } while (trytime < 10);

        return null;
    }

}
