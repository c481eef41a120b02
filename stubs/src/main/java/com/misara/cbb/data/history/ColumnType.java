/*
 * Stand-in for the history data server's column kind. Its text form is what order columns carry
 * in requests: "data" for an indicator, "inventory" for a property.
 */
package com.misara.cbb.data.history;

public enum ColumnType {
    INDICATOR("data"),
    INVENTORY("inventory");

    private final String text;

    ColumnType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
