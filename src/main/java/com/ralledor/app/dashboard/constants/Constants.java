/*
 * Operation names that the portal save flow checks and logs by; requests must send these exact
 * strings.
 */
package com.ralledor.app.dashboard.constants;

/**
 * 系统静态变量类
 */
public class Constants {
    public static final String MODIFY= "modify";
    public static final String DELETE= "delete";
    public static final String RENAME= "rename";
    public static final String ADD = "add";
    public static final String STICK = "stick";
}
