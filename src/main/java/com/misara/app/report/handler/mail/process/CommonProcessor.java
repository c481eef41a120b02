/*
 * Turns the model from a subclass-supplied DataReader into HTML tables for report mails, writes
 * HTML to files, and derives short report titles from file names. createSingleHtml returns a bare
 * table fragment with a heading, while createExportSingleHtml wraps a bordered table between
 * getCommonHeader and getCommonBottom, whose CSS classes both tables use. Both render header rows
 * from columnList, then body rows from dataList with alternating shading, truncation and red
 * over-limit cells, or one empty placeholder row when no body row has cells. makeReader is called
 * at the start of each render, so a subclass must have its reader ready before either is called.
 */
package com.misara.app.report.handler.mail.process;

import com.misara.app.report.handler.mail.model.DataValue;
import com.misara.app.report.handler.mail.model.HeaderValue;
import com.misara.app.report.handler.mail.model.ReportModel;
import com.misara.app.report.handler.mail.reader.DataReader;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public abstract class CommonProcessor
{
    public static final String TMP_HTML_FILE_SUF = ".html";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(CommonProcessor.class);

    /**
     * Display limit per body cell: a value longer than 30 characters shows its first 29 followed
     * by "...", so a 35-character value shows 29 characters plus the dots, while a 30-character
     * one is shown whole.
     */
    private static final int MAX_COLUMN_LENGTH = 30;

    private static final int TWO = 2;

    private static final String ZH_CN = "zh_CN";

    /**
     * Regex alternation of the Chinese period suffixes; getSplitStr keeps what precedes the first
     * match.
     */
    private static final String PERIOD_CN = "\\_每小时|_每天|_每周|_每月";

    /**
     * English counterpart, used for any language other than exactly zh_CN, e.g. "Cpu_Daily_1.xls"
     * splits at "_Daily" into "Cpu" and "_1.xls".
     */
    private static final String PERIOD_EN = "\\_Hour|_Daily|_Weekly|_Monthly";

    /**
     * Checked with endsWith only after period splitting, so it strips the extension from names
     * that had no period suffix.
     */
    private static final String FILE_TYPE_POST = ".xls";

    private static final String END_TD = "</td>";

    private static final String START_TR = "<tr>";

    private static final String END_TR = "</tr>";

    /**
     * Called once at the start of each render; the returned reader supplies the ReportModel via
     * generateModel.
     */
    public abstract DataReader makeReader();

    /**
     * @return html头部信息
     */
    public String getCommonHeader()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // The classes headerstyle, rowh371, datatdstyleeven and datatdstyleodd are the ones the
        // table cells reference, so renaming one here needs the same change in both table
        // builders.
        stringBuilder.append("<html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><style>")
                .append(".headerstyle{background:#f0f0f0;padding:5px 5px 5px 5px;font-family:\"Microsoft Yahei\",SimSun,Arial,Tahoma;border:solid #e3e3e3;border-width:0px 1px 1px 0px;}")
                .append(".borderstyle{font-family:\"Microsoft Yahei\",SimSun,Arial,Tahoma;font-weight:bold;color:#77777;}")
                .append(".rowh371{padding-left:5px;}")
                .append(".datatdstyleeven{border-bottom:1px solid #e3e3e3;padding-left:16px;height:24px;}")
                .append(".datatdstyleodd{border-bottom:1px solid #e3e3e3;background:#f7f7f7;padding-left:16px;height:24px;}")
                .append("</style></head>")
                .append("<body>");

        return stringBuilder.toString();
    }

    /**
     * @return html底部信息
     */
    public String getCommonBottom()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // Closes the body and html elements opened by getCommonHeader; the two only make a valid
        // document as a pair around a fragment.
        stringBuilder.append("</body>")
                .append("</html>");
        return stringBuilder.toString();
    }

    /**
     * html string 传给邮件
     **/
    public String createSingleHtml(final String title)
    {
        //从reader里面获取列表
        DataReader reader = makeReader();

        // Header rows come from this generateModel call and body rows from a second call below, so
        // the reader must return consistent data across calls.
        List<List<HeaderValue>> columnList = reader.generateModel().getColumnList();
        // A null or empty header list makes the caller get an empty string instead of a heading
        // and table.
        if (CollectionUtils.isEmpty(columnList))
        {
            LOGGER.error("[ServiceException]:  columnList is null");
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The heading reads the title followed by the fixed text " Top10", e.g. "Cpu Top10"; the
        // 10 does not limit the rows rendered below, and no html or body tags are added, so the
        // result is a fragment.
        stringBuilder.append("<p align=center style='text-align:left'>")
                .append("<b><span style='color:#0066CC;background:white'>")
                .append(title)
                .append(" Top")
                .append(10)
                .append("</span></b></p>")
                .append("<table style=\"border-collapse:collapse;font-size:12px;\" border=0 cellspacing=0 cellpadding=0>");

        //表头
        for (List<HeaderValue> headerRow : columnList)
        {
            // Null or empty header rows emit no tr at all.
            if (CollectionUtils.isNotEmpty(headerRow))
            {
                stringBuilder.append("<tr align='center'>");
                for (HeaderValue headerValue : headerRow)
                {
                    stringBuilder.append("<td nowrap  class='headerstyle' align='center' ");
                    // colspan and rowspan are written only when positive; zero or negative leaves
                    // the browser default span of 1.
                    if (headerValue.getColspan() > 0)
                    {
                        stringBuilder.append(" colspan=")
                                .append(headerValue.getColspan());
                    }
                    if (headerValue.getRowspan() > 0)
                    {
                        stringBuilder.append(" rowspan=")
                                .append(headerValue.getRowspan());
                    }
                    // Only the header text is escaped; the trailing bold span is fixed markup with
                    // no content.
                    stringBuilder.append('>')
                            .append("<span class='rowh371'><span >")
                            .append(StringEscapeUtils.escapeHtml4(headerValue.getValue()))
                            .append("</span></span><b><span lang=EN-US style='font-size:9.0pt;font-family:\"Roboto-Regular\",\"Microsoft Yahei\",\"PingFang SC\";color:#144572'><o:p></o:p></span></b>")
                            .append("</td>");
                }
                stringBuilder.append("</tr>");
            }
        }

        //表格结果值
        int index = 0;
        // Stays true unless at least one body row has cells, which decides whether the placeholder
        // row is added.
        boolean noData = true;
        List<List<DataValue>> dataList = reader.generateModel().getDataList();
        if (CollectionUtils.isNotEmpty(dataList))
        {
            for (List<DataValue> data : dataList)
            {
                // Empty body rows are skipped and do not advance index, so shading alternates over
                // rendered rows only.
                if (CollectionUtils.isNotEmpty(data))
                {
                    noData = false;
                    stringBuilder.append("<tr>");
                    for (DataValue dataValue : data)
                    {
                        //双数行暗
                        if (index % 2 == 0)
                        {
                            stringBuilder.append("<td nowrap class='datatdstyleeven'>");
                        }
                        else
                        {
                            stringBuilder.append("<td nowrap class='datatdstyleodd'>");
                        }

                        stringBuilder.append("<span lang=EN-US ");
                        // Over-limit values are shown in red; otherwise the span carries no style.
                        if (dataValue.isOverLimit())
                        {
                            stringBuilder.append("style='color:#F00'");
                        }

                        // The full escaped value goes into the title attribute, so the tooltip
                        // shows it even when the visible text is cut.
                        stringBuilder.append(" title=\"").append(StringEscapeUtils.escapeHtml4(dataValue.getValue())).append("\">");

                        // The value must not be null, since length() is called on it. Length is
                        // counted before escaping, so the cut never splits an entity such as
                        // &amp;.
                        if (dataValue.getValue().length() > MAX_COLUMN_LENGTH)
                        {
                            stringBuilder.append(StringEscapeUtils.escapeHtml4(dataValue.getValue().substring(0, MAX_COLUMN_LENGTH - 1)))
                                    .append("...");
                        }
                        else
                        {
                            stringBuilder.append(StringEscapeUtils.escapeHtml4(dataValue.getValue()));
                        }
                        stringBuilder.append("</span>")
                                .append("</td>");
                    }
                    stringBuilder.append("</tr>");
                    index++;
                }
            }
        }
        // Keeps the table from ending with headers only: one row of empty shaded cells is added.
        if (noData)
        {
            //表格结果值
            stringBuilder.append("<tr>");
            // Cannot fail since an empty header list returned earlier; the placeholder gets one
            // cell per entry of the first header row, not per spanned column, so a row of two
            // entries with colspan 3 each gives 2 cells, not 6.
            List<HeaderValue> nullRaw = columnList.get(0);
            if (CollectionUtils.isNotEmpty(nullRaw))
            {
                for (int i = 0; i < nullRaw.size(); i++)
                {
                    stringBuilder.append("<td nowrap class='datatdstyleeven'>")
                            .append("<span ></span>")
                            .append("</td>");
                }
            }
            stringBuilder.append("</tr>");
        }

        stringBuilder.append("</table>");


        LOGGER.warn("createSingleHtml success title={}", title);
        //html转字符串
        return stringBuilder.toString();
    }


    /**
     * Same heading markup as createSingleHtml but without the " Top10" suffix; used by the export
     * layout.
     */
    private String getTitleContent(final String title)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<p align=center style='text-align:left'>")
                .append("<b><span style='color:#0066CC;background:white'>")
                .append(title)
                .append("</span></b></p>");
        return stringBuilder.toString();
    }

    /**
     * html string 传给邮件
     */
    public String createExportSingleHtml(final String title)
    {
        //从reader里面获取列表
        DataReader reader = makeReader();
        // Unlike createSingleHtml, one generateModel call feeds both header and body rows.
        ReportModel reportmodel = reader.generateModel();
        List<List<HeaderValue>> columnList = reportmodel.getColumnList();
        if (CollectionUtils.isEmpty(columnList))
        {
            LOGGER.error("[ServiceException]:  columnList is null");
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The export output is a complete document: header, heading, bordered table and bottom,
        // rather than a fragment.
        stringBuilder.append(getCommonHeader());
        stringBuilder.append(getTitleContent(title));

        // Every table, row and cell here carries a 1px black inline border in addition to the
        // shared CSS classes.
        stringBuilder.append("<table style=\"border-collapse:collapse;font-size:12px;border:1px solid black;\">");

        //表头
        for (List<HeaderValue> headerRow : columnList)
        {
            if (CollectionUtils.isNotEmpty(headerRow))
            {
                stringBuilder.append("<tr style =\"align='center';border:1px solid black\">");
                for (HeaderValue headerValue : headerRow)
                {
                    stringBuilder.append("<td nowrap  class='headerstyle' style=\"align='center';border:1px solid black\"");
                    if (headerValue.getColspan() > 0)
                    {
                        stringBuilder.append(" colspan=");
                        stringBuilder.append(headerValue.getColspan());
                    }

                    if (headerValue.getRowspan() > 0)
                    {
                        stringBuilder.append(" rowspan=");
                        stringBuilder.append(headerValue.getRowspan());
                    }
                    stringBuilder.append('>');
                    stringBuilder.append("<span class='rowh371'><span >");
                    stringBuilder.append(StringEscapeUtils.escapeHtml4(headerValue.getValue()));
                    stringBuilder.append("</span></span><b><span lang=EN-US style='font-size:9.0pt;font-family:\"Roboto-Regular\",\"Microsoft Yahei\",\"PingFang SC\";color:#144572'><o:p></o:p></span></b>");
                    stringBuilder.append("</td>");
                }
                stringBuilder.append("</tr>");
            }
        }

        //表格结果值
        int index = 0;
        List<List<DataValue>> dataList = reportmodel.getDataList();
        boolean noData = true;
        if (CollectionUtils.isNotEmpty(dataList))
        {
            for (List<DataValue> data : dataList)
            {
                // As in createSingleHtml, only non-empty rows count toward noData and toward the
                // even/odd shading index.
                if (CollectionUtils.isNotEmpty(data))
                {
                    noData = false;
                    stringBuilder.append("<tr style =\"align='center';border:1px solid black\">");
                    for (DataValue dataValue : data)
                    {
                        //双数行暗
                        if (index % 2 == 0)
                        {
                            stringBuilder.append("<td nowrap class='datatdstyleeven' style=\"align='center';border:1px solid black\">");
                        }
                        else
                        {
                            stringBuilder.append("<td nowrap class='datatdstyleodd' style=\"align='center';border:1px solid black\">");
                        }

                        stringBuilder.append("<span lang=EN-US ");
                        if (dataValue.isOverLimit())
                        {
                            stringBuilder.append("style='color:#F00'");
                        }

                        stringBuilder.append(" title=\"");
                        stringBuilder.append(StringEscapeUtils.escapeHtml4(dataValue.getValue()));
                        stringBuilder.append("\">");

                        // Same 30-character cut as above: the first 29 characters of the raw value
                        // are escaped and followed by "...".
                        if (dataValue.getValue().length() > MAX_COLUMN_LENGTH)
                        {
                            stringBuilder.append(StringEscapeUtils.escapeHtml4(dataValue.getValue().substring(0, MAX_COLUMN_LENGTH - 1)))
                                    .append("...");
                        }
                        else
                        {
                            stringBuilder.append(StringEscapeUtils.escapeHtml4(dataValue.getValue()));
                        }
                        stringBuilder.append("</span>");
                        stringBuilder.append("</td>");

                    }
                    stringBuilder.append("</tr>");
                    index++;
                }
            }
        }

        //处理无数据情况
        if (noData)
        {
            //表格结果值
            stringBuilder.append("<tr>");
            // Placeholder row built as in createSingleHtml, with one empty even-shaded cell per
            // entry of the first header row.
            List<HeaderValue> nullRaw = columnList.get(0);
            if (CollectionUtils.isNotEmpty(nullRaw))
            {
                for (int i = 0; i < nullRaw.size(); i++)
                {
                    stringBuilder.append("<td nowrap class='datatdstyleeven'>");
                    {
                        stringBuilder.append("<span ></span>");
                        stringBuilder.append("</td>");
                    }
                }
            }
            stringBuilder.append("</tr>");
        }

        stringBuilder.append("</table>");

        // Closes the document opened by getCommonHeader at the top.
        stringBuilder.append(getCommonBottom());

        LOGGER.warn("createExportSingleHtml success title is {}", title);
        //html转字符串
        return stringBuilder.toString();
    }

    /**
     * 判断html中是否有本类型信息
     */
    public boolean ifAddTableData(String html, String fileName)
    {
        // Plain substring test: null or empty html gives false, and any occurrence counts, so
        // "Cpu" also matches inside "CpuLoad"; fileName must not be null when html is non-empty.
        if (StringUtils.isNotEmpty(html))
        {
            return html.contains(fileName);
        }
        return false;
    }

    /**
     * 写临时文件
     */
    public void writeTmpFile(String tmpPath, final String fileName, final String html)
    {
        // Path is tmpPath, the separator, fileName and ".html". So "/tmp" and "a.xls" give
        // "/tmp/a.xls.html". An existing file is truncated. An IOException is logged with its
        // cause and swallowed, so callers cannot tell the write failed.
        try (BufferedWriter writer = Files.newBufferedWriter(FileUtils.getFile(tmpPath + File.separator + fileName + TMP_HTML_FILE_SUF).toPath(), StandardCharsets.UTF_8))
        {
            writer.write(html);
        }
        catch (IOException e)
        {
            LOGGER.error("[ServiceException]: writeTmpFile Exception {}", e);
        }
    }

    /**
     * 写临时文件
     */
    public void writeTmpFile(final String fileName, final String html)
    {
        // fileName is the complete target path, used without adding a directory or the .html
        // suffix; an existing file is truncated, a missing parent directory makes the write fail,
        // and the IOException is only logged.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8))
        {
            writer.write(html);
        }
        catch (IOException e)
        {
            LOGGER.error("[ServiceException]: writeTmpFile Exception {}", e);
        }
    }

    public String getSplitStr(String fileName)
    {
        // Only an exact match on "zh_CN" selects the Chinese suffixes; every other language uses
        // the English ones.
        String lang = SysEnvironment.getLanguage();
        String[] splitArr;
        String fileNameTemp = "";
        if (lang.equals(ZH_CN))
        {
            splitArr = fileName.split(PERIOD_CN);
        }
        else
        {
            splitArr = fileName.split(PERIOD_EN);
        }

        // split drops trailing empty strings, so a name consisting only of a suffix, e.g.
        // "_Daily", gives an empty array and the result stays empty.
        if (splitArr.length > 0)
        {
            fileNameTemp = splitArr[0];
        }
        // A name with no period suffix, e.g. "Cpu.xls", keeps its extension until here; splitting
        // on the first dot gives "Cpu", and "a.b.xls" gives just "a".
        if (fileNameTemp.endsWith(FILE_TYPE_POST))
        {
            fileNameTemp = fileNameTemp.split("\\.")[0];
        }
        return fileNameTemp;
    }

}
