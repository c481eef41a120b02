/*
 * Holds one table cell: its text and a flag that createSingleHtml and createExportSingleHtml
 * render as red text.
 */
package com.misara.app.report.handler.mail.model;

public class DataValue
{

    private String value;

    private boolean overLimit;

    public String getValue()
    {
        return value;
    }

    public boolean isOverLimit()
    {
        return overLimit;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setOverLimit(boolean overLimit)
    {
        this.overLimit = overLimit;
    }
}
