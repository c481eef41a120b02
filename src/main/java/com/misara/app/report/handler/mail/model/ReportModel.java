/*
 * Carries one table for rendering: columnList holds header rows of HeaderValue cells and dataList
 * holds body rows of DataValue cells, each inner list being one row.
 */
package com.misara.app.report.handler.mail.model;

import java.util.List;

public class ReportModel
{
    private List<List<HeaderValue>> columnList;

    private List<List<DataValue>> dataList;

    public List<List<HeaderValue>> getColumnList()
    {
        return columnList;
    }

    public List<List<DataValue>> getDataList()
    {
        return dataList;
    }

    public void setColumnList(List<List<HeaderValue>> columnList)
    {
        this.columnList = columnList;
    }

    public void setDataList(List<List<DataValue>> dataList)
    {
        this.dataList = dataList;
    }
}
