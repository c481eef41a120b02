/*
 * Declares a three-step init, read and close lifecycle; the methods take no arguments and return
 * nothing.
 */
package com.huawei.nce.reportservice.plugins.serialization;

public interface Serializer {

    void init();

    void read();

    void close();
}
