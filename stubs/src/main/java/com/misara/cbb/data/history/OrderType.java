/*
 * Stand-in for the history data server's sort direction. Its text form is what order types
 * carry in requests: "asc" or "desc".
 */
package com.misara.cbb.data.history;

public enum OrderType {
    ASCEND("asc"),
    DESCEND("desc");

    private final String text;

    OrderType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
