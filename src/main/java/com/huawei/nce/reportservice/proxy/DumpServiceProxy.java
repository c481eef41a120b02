/*
 * Holds a fixed relative REST path for the dump export endpoint.
 */
package com.huawei.nce.reportservice.proxy;

public class DumpServiceProxy {
    private static final String URL = "/rest/odae/v1/dump/export";
}
