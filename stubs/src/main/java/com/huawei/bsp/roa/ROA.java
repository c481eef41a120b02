/*
 * Stand-in for the ROA framework's service registry: the REST services that the dispatcher serves.
 */
package com.huawei.bsp.roa;

import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.exception.IllegalServiceException;
import com.huawei.bsp.roa.exception.NotExistServiceException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ROA {
    private static final List<Object> SERVICES = new CopyOnWriteArrayList<>();

    private ROA() {
    }

    /**
     * Registers a REST service: an object whose class or one of its interfaces carries {@link Path}.
     */
    public static void addRestfulService(Object service) throws IllegalServiceException {
        if (findPath(service.getClass()) == null) {
            throw new IllegalServiceException(service.getClass().getName() + " carries no @Path");
        }
        if (!SERVICES.contains(service)) {
            SERVICES.add(service);
        }
    }

    public static void removeRestfulService(Object service) throws IllegalServiceException, NotExistServiceException {
        if (service == null || findPath(service.getClass()) == null) {
            throw new IllegalServiceException("not a REST service: " + service);
        }
        if (!SERVICES.remove(service)) {
            throw new NotExistServiceException("not registered: " + service.getClass().getName());
        }
    }

    public static List<Object> getRestfulServices() {
        return SERVICES;
    }

    /**
     * The class or interface of the given class that carries {@link Path}, or null.
     */
    public static Class<?> findPath(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Path.class)) {
                return c;
            }
            for (Class<?> i : c.getInterfaces()) {
                if (i.isAnnotationPresent(Path.class)) {
                    return i;
                }
            }
        }
        return null;
    }
}
