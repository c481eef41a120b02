/*
 * Stand-in for the call-chain tracer's operation status.
 */
package com.huawei.u2020.callchain.extinfo;

public enum OpsStatus {
    ERROR
}
