/*
 * Stand-in for the platform's key types of its encryption component (only the shared key is used).
 */
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    SHARE
}
