package com.misara.app.report.handler.mail.model;

/**
 * One header cell: its text and how many columns and rows it spans. A span of 0 means the cell
 * is not merged and no colspan or rowspan is written.
 */
public class HeaderValue
{

    private String value;

    private int colspan;

    private int rowspan;

    public String getValue()
    {
        return value;
    }

    public int getColspan()
    {
        return colspan;
    }

    public int getRowspan()
    {
        return rowspan;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    public void setRowspan(int rowspan)
    {
        this.rowspan = rowspan;
    }
}
