/*
 * Stand-in for the platform's deployment environment: the folders and language of this install,
 * from the stand-ins' settings (app.root, app.share.dir, oss.root, oss.lang).
 */
package com.huawei.bsp.deploy.util;

import java.io.File;

import stub.StubSettings;

public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    public static String getAppRoot() {
        return folder("app.root");
    }

    public static String getAppShareDir() {
        // An install always has its share folder; the callers reach folders beside it through "..".
        String dir = folder("app.share.dir");
        new File(dir).mkdirs();
        return dir;
    }

    public static String getOssRoot() {
        return folder("oss.root");
    }

    public static String getOssLang() {
        return StubSettings.get("oss.lang");
    }

    private static String folder(String setting) {
        return new File(StubSettings.get(setting)).getAbsolutePath();
    }
}
