/*
 * Holds the lowercase words that name edit operations as shared string constants.
 */
package com.misara.srv.dashboard.utils;

public class Constants {

    public static final String MODIFY = "modify";

    public static final String DELETE = "delete";

    public static final String RENAME = "rename";

    public static final String ADD = "add";

    public static final String STICK = "stick";

}
