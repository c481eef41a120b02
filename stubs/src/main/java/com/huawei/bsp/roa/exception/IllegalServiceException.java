/*
 * Stand-in for the ROA framework's exception for an object that is no REST service.
 */
package com.huawei.bsp.roa.exception;

public class IllegalServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public IllegalServiceException(String message) {
        super(message);
    }
}
