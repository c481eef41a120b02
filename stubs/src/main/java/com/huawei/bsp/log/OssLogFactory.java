/*
 * Stand-in for the platform's logger factory: one slf4j-backed logger per class.
 */
package com.huawei.bsp.log;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static OssLog getLogger(Class<?> clazz) {
        return new OssLog(clazz.getName());
    }

    public static OssLog getLog(Class<?> clazz) {
        return getLogger(clazz);
    }

    public static OssLog getLog(String name) {
        return new OssLog(name);
    }
}
