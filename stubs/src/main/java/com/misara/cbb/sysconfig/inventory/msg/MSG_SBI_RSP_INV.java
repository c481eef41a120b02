/*
 * Stand-in for the system configuration SDK's inventory answer message: the data that an inventory
 * read gives back.
 */
package com.misara.cbb.sysconfig.inventory.msg;

import lombok.Data;

@Data
public class MSG_SBI_RSP_INV<T> {
    private T data;
}
