/*
 * HTTP status codes and numeric error ids that the report download servlet writes into its
 * responses.
 */
package com.ralledor.app.report.ui.download;

public class Constant {
    public static final int RSP_OK = 200;
    
    public static final int RSP_ERROR = 599;
    
    public static final int INVALID_NAME = 7000008;
    
    public static final int INVALID_DOWNLOAD = 7000009;
}
