/*
 * Contract for the operator enums: toString gives the operator text and getValueEx gives the
 * formatted operand.
 */
package com.misara.app.report.model.historydata;

public interface OperationType {
    /**
     * 源字符串
     */
    String toString();

    /**
     * 加引号等操作
     */
    String getValueEx(Object value);
}
