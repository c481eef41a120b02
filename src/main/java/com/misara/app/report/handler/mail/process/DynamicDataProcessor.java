/*
 * Renders the table from a DynamicDataReader supplied at construction, either as a fragment
 * written under the temporary HTML directory or as a complete export document written to a given
 * path.
 */
package com.misara.app.report.handler.mail.process;

import com.misara.app.report.handler.autoexportsendreport.AutoSendThread;
import com.misara.app.report.handler.mail.reader.DataReader;
import com.misara.app.report.handler.mail.reader.DynamicDataReader;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

public class DynamicDataProcessor extends CommonProcessor
{
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(DynamicDataProcessor.class);

    private static final int TIMELENGTH = 20;

    private final DataReader dataReader;

    /**
     * Captured once per instance at construction; process writes under this directory.
     */
    private final String tempHtmlFilePath = AutoSendThread.getTempHmtlFilePath();
    public DynamicDataProcessor(DynamicDataReader dataReader)
    {
        this.dataReader = dataReader;
    }

    @Override
    public DataReader makeReader()
    {
        return dataReader;
    }

    /**
     * 动态表格处理
     */

    public void process(String fileName)
    {


        // The heading uses the shortened name, while the file is named after the full fileName
        // plus ".html", e.g. "Cpu_Daily.xls" becomes "Cpu_Daily.xls.html" with heading "Cpu
        // Top10".
        String fileNameShort = super.getSplitStr(fileName);
        super.writeTmpFile(tempHtmlFilePath, fileName, super.createSingleHtml(fileNameShort));
        LOGGER.warn("writeTmpFile success filePath={}", tempHtmlFilePath);


    }

    public void processExportHtml(String fileNamePath, String reportName)
    {
        // The two-argument form passes true for extraTimeLineFlag.
        this.processExportHtml(fileNamePath, reportName, true);
    }

    public void processExportHtml(String fileNamePath, String reportName, boolean extraTimeLineFlag)
    {
        try
        {
            String shortReportName = reportName;
            LOGGER.warn("shortReportName is {} extraTimeLineFlag is {}", reportName, extraTimeLineFlag);
            // reportName is used as the heading unchanged, without getSplitStr shortening.
            String htmlContent = super.createExportSingleHtml(shortReportName);
            //写入临时文件供以读取和发送邮件
            super.writeTmpFile(fileNamePath, htmlContent);
            LOGGER.warn("writeTmpFile success filePath is {}", fileNamePath);
        }
        catch (Exception e)
        {
            // Any runtime failure while rendering is logged and swallowed, so callers get no
            // signal; write errors are already swallowed inside writeTmpFile.
            LOGGER.error("[ServiceException]: process error Exception {}", e);
        }
    }
}
