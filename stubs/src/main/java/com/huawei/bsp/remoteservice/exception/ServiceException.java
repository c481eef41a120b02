/*
 * Stand-in for the platform's service exception: an error id, a message and the HTTP status that
 * the REST dispatcher answers with (500 unless given).
 */
package com.huawei.bsp.remoteservice.exception;

import org.slf4j.helpers.MessageFormatter;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_HTTP_CODE = 500;

    private String id;

    private int httpCode = DEFAULT_HTTP_CODE;

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(String message, int httpCode) {
        super(message);
        this.httpCode = httpCode;
    }

    public ServiceException(String id, String message) {
        super(message);
        this.id = id;
    }

    public ServiceException(String id, String message, int httpCode) {
        this(id, message);
        this.httpCode = httpCode;
    }

    /**
     * A message with {} placeholders filled from the arguments.
     */
    public ServiceException(String format, Object... args) {
        super(MessageFormatter.arrayFormat(format, args).getMessage());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
