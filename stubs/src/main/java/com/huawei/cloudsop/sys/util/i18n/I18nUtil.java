/*
 * Stand-in for the platform's i18n messages in the install's language (DefaultEnvUtil.getOssLang()),
 * from the same bundles as ResourceUtil. A missing key answers the key.
 */
package com.huawei.cloudsop.sys.util.i18n;

public final class I18nUtil {
    private I18nUtil() {
    }

    public static String getMessage(String key) {
        return ResourceUtil.getMessage(key);
    }
}
