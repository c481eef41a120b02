/*
 * Stand-in for the platform's system environment: the install's folders, language and address,
 * from the stand-ins' settings (app.root, var.path, oss.lang).
 */
package com.misara.cbb.common.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import stub.StubSettings;

public final class SysEnvironment {
    private SysEnvironment() {
    }

    public static String getAppRoot() {
        return DefaultEnvUtil.getAppRoot();
    }

    /**
     * The folder of one application module: {@code <appRoot>/module/<name>}.
     */
    public static String getAppPath(String name) {
        return getAppRoot() + File.separator + "module" + File.separator + name;
    }

    /**
     * The service's own data folder (its last part names the service, MisaraReportService).
     */
    public static String getVarPath() {
        return new File(StubSettings.get("var.path")).getAbsolutePath();
    }

    /**
     * The install language, such as en_US or zh_CN.
     */
    public static String getLanguage() {
        return StubSettings.get("oss.lang");
    }

    public static Locale getLocale() {
        String[] parts = getLanguage().split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static String getLocalHostIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
