/*
 * Stand-in for the security library's access-control error: an action was refused.
 */
package com.huawei.org.owasp.esapi.errors;

public class AccessControlException extends Exception {
    private static final long serialVersionUID = 1L;

    public AccessControlException(String message) {
        super(message);
    }
}
