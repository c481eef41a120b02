/*
 * Stand-in for the platform's logger factory: one slf4j-backed logger per class, plus the shared
 * run, quantity and security logs.
 */
package com.misara.cbb.common.log;

public final class MisaRaLoggerFactory {
    private MisaRaLoggerFactory() {
    }

    public static MisaRaLogger getLogger(Class<?> clazz) {
        return new MisaRaLogger(clazz.getName());
    }

    /**
     * The service's shared run log.
     */
    public static MisaRaLogger getLogger() {
        return new MisaRaLogger("misara.run");
    }

    public static MisaRaLogger getQuantityLogger() {
        return new MisaRaLogger("misara.quantity");
    }

    public static MisaRaLogger getSecurityLogger() {
        return new MisaRaLogger("misara.security");
    }
}
