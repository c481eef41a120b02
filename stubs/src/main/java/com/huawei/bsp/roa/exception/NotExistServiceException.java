/*
 * Stand-in for the ROA framework's exception for a REST service that is not registered.
 */
package com.huawei.bsp.roa.exception;

public class NotExistServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotExistServiceException(String message) {
        super(message);
    }
}
