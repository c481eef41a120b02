/*
 * Builds a query that groups one traffic table by province and city twice, once for services whose
 * type contains LTE and once for a second service type, then full-joins both groups on province
 * and city. It can also export the query result to an XLS file. exportToExcel opens a
 * language-specific template and runs the same query through createQueryTql. Each result row is
 * written to the first sheet, with columns in ALIAS order. Scientific notation is expanded,
 * decimal values are rounded to two places, and the two bandwidth sums are scaled down once more.
 */
package com.huawei.nce.reportservice.handler.report;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.constant.ReportConstant;
import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.plugins.util.CommonUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.misara.app.report.model.historydata.common.PropertiesUtil;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Component;

@Component
@Report(value = "NetworkServiceTraffic")
public class NetworkServiceTrafficHandler extends AbstractHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(NetworkServiceTrafficHandler.class);
    /**
     * Because of the full join, a city may exist on only one side. Each outer CASE takes province
     * and city from whichever side has them and turns a missing count or measure into 0. The
     * placeholders {TABLENAME}, {startTime}, {endTime} and {areaCondition} are filled by
     * createQueryTql. The second group counts a service as QoS only when r2030_p1015 is at least
     * 100000; a value of 50000 counts as no-QoS.
     */
    private static final String QUERY_TEMPLATE = "select "
        + "case when a.r2030_p1213 is not empty then a.r2030_P1213 else b.r2030_P1213 end as provinceName, "
        + "case when a.r2030_P1101 is not empty then a.r2030_P1101 else b.r2030_P1101 end as cityName, "
        + "case when LteQosNum is not empty then LteQosNum else 0 end as LteQosNum,"
        + "case when LteNoQosNum is not empty then LteNoQosNum else 0 end as LteNoQosNum,"
        + "case when LtenumberOfService is not empty then LtenumberOfService else 0 end as LtenumberOfService,"
        + "case when LteSumOfBW is not empty then LteSumOfBW else 0 end as LteSumOfBW,"
        + "case when LteBusyAverage is not empty then LteBusyAverage else 0 end as LteBusyAverage,"
        + "case when LtePeakSpeed is not empty then LtePeakSpeed else 0 end as LtePeakSpeed,"
        + "case when LteBusyBW is not empty then LteBusyBW else 0 end as LteBusyBW,"
        + "case when LtePeakBW is not empty then LtePeakBW else 0 end as LtePeakBW,"

        + "case when GroupQosNum is not empty then GroupQosNum else 0 end as GroupQosNum,"
        + "case when GroupNoQosNum is not empty then GroupNoQosNum else 0 end as GroupNoQosNum,"
        + "case when GroupnumberOfService is not empty then GroupnumberOfService else 0 end "
        + "as GroupnumberOfService,"
        + "case when GroupsumOfBW is not empty then GroupsumOfBW else 0 end as GroupsumOfBW,"
        + "case when GroupBusyTraffic is not empty then GroupBusyTraffic else 0 end as GroupBusyTraffic,"
        + "case when GroupPeakTraffic is not empty then GroupPeakTraffic else 0 end as GroupPeakTraffic,"
        + "case when GroupBusyBW is not empty then GroupBusyBW else 0 end as GroupBusyBW,"
        + "case when GroupPeakBW is not empty then GroupPeakBW else 0 end as GroupPeakBW "

        + "from("
        + "SELECT "
        + "r2030_p1213, "
        + "r2030_p1101, "
        + "SUM(CASE WHEN r2030_p1015!=0 THEN 1 ELSE 0 END) LteQosNum, "
        + "SUM(CASE WHEN r2030_p1015=0 THEN 1 ELSE 0 END) AS LteNoQosNum, "
        + "COUNT(r2030_p1015) AS LtenumberOfService, "
        + "SUM(r2030_p1015)/1000 LteSumOfBW, "
        + "AVG(r2030_i10024) filter(where r2030_i10024 is not empty)/1000/1000 AS LteBusyAverage, "
        + "MAX(r2030_i10025)/1000/1000 AS LtePeakSpeed, "
        + "AVG(r2030_i10028) FILTER(WHERE r2030_i10028 is not empty and r2030_i10028>0) AS LteBusyBW, "
        + "MAX(r2030_i10026) AS LtePeakBW "
        + "FROM {TABLENAME} WHERE "
        + "(r2030_p1023 CONTAINS 'LTE' OR r2030_p1023 CONTAINS 'LTE业务') AND "
        + "(r2030_p1018 = 'work' OR r2030_p1018 = '工作') AND "
        + "(r2030_p1037 = '0') AND r2030_p1104 CONTAINS ('%ptn%') AND "
        + "(r2030_p1005 = 1) AND res_ins_id != '' AND "
        + "__time >= {startTime} AND __time <= {endTime} "
        + "group by r2030_p1213,r2030_p1101"
        + ") a "
        
        + "full join ("
        + "SELECT "
        + "r2030_p1213, "
        + "r2030_p1101, "
        + "SUM(CASE WHEN r2030_p1015!=0  and r2030_p1015>=100000 THEN 1 ELSE 0 END) GroupQosNum, "
        + "SUM(CASE WHEN r2030_p1015=0 or r2030_p1015<100000 THEN 1 ELSE 0 END) AS GroupNoQosNum, "
        + "COUNT(r2030_p1015) AS GroupnumberOfService, "
        + "SUM(r2030_p1015)/1000 GroupsumOfBW, "
        + "AVG(r2030_i10024) filter(where r2030_i10024 is not empty)/1000/1000 AS GroupBusyTraffic, "
        + "MAX(r2030_i10025)/1000/1000 AS GroupPeakTraffic, "
        + "AVG(r2030_i10028) FILTER(WHERE r2030_i10028 is not empty and r2030_i10028>0) AS GroupBusyBW, "
        + "MAX(r2030_i10026) AS GroupPeakBW "
        + "FROM {TABLENAME} WHERE "
        + "(r2030_p1023 CONTAINS '%集%') AND "
        + "(r2030_p1018 = 'work' OR r2030_p1018 = '工作') AND "
        + "(r2030_p1037 = '0') AND r2030_p1104 CONTAINS ('%ptn%') AND "
        + "(r2030_p1005 = 1) AND res_ins_id != '' AND "
        + "__time >= {startTime} AND __time <= {endTime} "
        + "group by r2030_p1213,r2030_p1101"
        + ") b "
        
        + "on a.r2030_p1213 = b.r2030_p1213 "
        + "and a.r2030_p1101 = b.r2030_p1101 "
        + "{areaCondition} "
        + "order by a.r2030_p1213,a.r2030_P1101";

    /**
     * The full template path is TEMPLATE_DIR, then this name, then "_", then the lower-cased OSS
     * language, then the Excel suffix, for example "..._Traffic_Report_en_us" plus the suffix.
     */
    private static final String EXCEL_TEMPLATE_NAME = "Dail_PTN_Service_Traffic_Report";
    private static final int FIRST_SHEET = 0;
    /**
     * POI rows are zero-based, so data starts on the third sheet row and the first two template
     * rows stay untouched.
     */
    private static final int DATA_START_ROW = 2;
    private static final String LINE = "_";
    /**
     * Applied in writeDataToRow on top of the /1000 already in the query, so LteSumOfBW and
     * GroupsumOfBW are divided by 1000 twice in total.
     */
    private static final int BYTE_CONVERSION_RATIO = 1000;

    /**
     * Fixes both the result aliases reported by getTQLAlias and the export column order. This
     * order differs from the SELECT order: the four sum and count groups come before the traffic
     * and bandwidth measures.
     */
    private static final List<String> ALIAS = Arrays.asList(
        "provinceName",
        "cityName",
        "LteQosNum",
        "LteNoQosNum",
        "LtenumberOfService",
        "LteSumOfBW",
        "GroupQosNum",
        "GroupNoQosNum",
        "GroupnumberOfService",
        "GroupsumOfBW",
        "LteBusyAverage",
        "LtePeakSpeed",
        "LteBusyBW",
        "LtePeakBW",
        "GroupBusyTraffic",
        "GroupPeakTraffic",
        "GroupBusyBW",
        "GroupPeakBW"
    );
    private static final String AREA_CONDITION =
        " WHERE (a.r2030_P1101 like '%{areaName}%' OR b.r2030_P1101 like '%{areaName}%')";

    @Override
    public String createQueryTql(QueryBO queryParam) {
        //创建tql语句
        String tableName = CommonUtil.getTableName(queryParam, ReportConstant.TABLE_NAME_2030);
        String queryTql = QUERY_TEMPLATE;
        // Matches on placeholder names, so every occurrence in both subqueries is replaced.
        queryTql = queryTql.replaceAll("\\{TABLENAME}", tableName);
        queryTql = queryTql.replaceAll("\\{startTime}", String.valueOf(queryParam.getStartTime()));
        queryTql = queryTql.replaceAll("\\{endTime}", String.valueOf(queryParam.getEndTime()));
        String areaCondition = areaCondition(queryParam);
        // quoteReplacement keeps "$" or "\" in a city name literal instead of being read as group
        // references by replaceAll.
        queryTql = queryTql.replaceAll("\\{areaCondition}", Matcher.quoteReplacement(areaCondition));
        //点击除功能外的其他查询条件
        String enhanceCondition = enhanceCondition(queryParam);
        if (StringUtils.isEmpty(enhanceCondition)) {
            queryTql = queryTql.replaceAll("\\{enhanceCondition}", enhanceCondition);
        } else {
            queryTql = queryTql.replaceAll("\\{enhanceCondition}", " and " + enhanceCondition);
        }
        return queryTql;
    }

    /**
     * 解析页面中的地市下拉框
     *
     * @param queryParam 查询参数
     * @return 地市过滤条件，未选择地市时为空串
     */
    public String areaCondition(QueryBO queryParam) {
        // An empty or null city name yields "", so {areaCondition} disappears and all cities are
        // returned.
        String condition = "";
        if (StringUtils.isEmpty(queryParam.getCityName())) {
            return condition;
        }
        // The clause starts with WHERE and is appended after the join's ON clause. A joined row is
        // kept if the city on either side contains the name as a substring.
        condition = AREA_CONDITION;
        // 转义单引号，防止注入
        String cityName = queryParam.getCityName().replace("'", "''");
        condition = condition.replaceAll("\\{areaName}", Matcher.quoteReplacement(cityName));
        return condition;
    }

    /**
     * 导出数据到excel
     *
     * @param fileName    导出的文件名
     * @param exportParam 查询参数封装
     * @return 是否导出成功
     */
    @Override
    public boolean exportToExcel(String fileName, ExportBO exportParam) {
        String exportRootPath = downLoadService.getExportDir();
        // The export file name is joined directly onto the export directory. Both this path and
        // the template path must pass isSafePath, otherwise nothing is opened and false is
        // returned.
        String excelFileAllPath = exportRootPath + File.separator + fileName;
        String language = DefaultEnvUtil.getOssLang();
        String templateAllPath = ReportConstant.TEMPLATE_DIR + EXCEL_TEMPLATE_NAME + LINE
            + language.toLowerCase(Locale.ENGLISH) + ReportConstant.EXCEL_WITH_SUFFIX;
        if (!PropertiesUtil.isSafePath(templateAllPath) || !PropertiesUtil.isSafePath(excelFileAllPath)) {
            LOGGER.error("path is incorrect");
            return false;
        }

        // The output file is opened before the template is parsed. Both streams are closed by
        // try-with-resources, including when writing throws.
        try (final InputStream in = new FileInputStream(FileUtils.getFile(templateAllPath));
             final OutputStream out = new FileOutputStream(FileUtils.getFile(excelFileAllPath))) {
            final HSSFWorkbook wb = new HSSFWorkbook(in);
            writeDataToWB(wb, exportParam);
            wb.write(out);
            // True is also returned when the query finds no rows; the file then holds only the
            // unchanged template content.
            return true;
        } catch (FileNotFoundException e) {
            LOGGER.error("Export report failed! Due to file not found!");
        } catch (IOException e) {
            LOGGER.error("Export report failed! Due to a IOException.IOException Type:{}",
                    e.getClass().getSimpleName());
        }
        return false;
    }

    private void writeDataToWB(HSSFWorkbook wb, ExportBO exportParam) {
        if (wb == null) {
            LOGGER.error("Export failed! HSSFWorkbook is null!");
            return;
        }
        // Reuses the page query, so the export holds the same rows, in the same province and city
        // order, as the on-screen report.
        String queryTql = createQueryTql(exportParam);
        List<Map<String, Object>> dataList = QueryEngineerProxy.query(queryTql);
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        int dataStartRow = DATA_START_ROW;
        HSSFSheet sheet = wb.getSheetAt(FIRST_SHEET);
        for (Map<String, Object> data : dataList) {
            // Each result row overwrites any template row at that index, one sheet row per map.
            HSSFRow tmpRow = sheet.createRow(dataStartRow);
            writeDataToRow(tmpRow, data);
            dataStartRow++;
        }
    }

    private void writeDataToRow(HSSFRow tmpRow, Map<String, Object> data) {
        int colNum = 0;
        // Column index follows ALIAS position, and a missing or null value still creates a cell
        // holding an empty string.
        for (String key : ALIAS) {
            HSSFCell cell = tmpRow.createCell(colNum);
            String fieldValue = "";
            Object fieldObj = data.get(key);
            if (fieldObj != null) {
                fieldValue = String.valueOf(fieldObj);
                //对科学计数法的读取、转化
                fieldValue = formatContent(fieldValue);
                // isNumeric accepts only values with a dot, so an integer such as "12" is written
                // unchanged, while "3.14159" becomes "3.14". The two sum keys are converted even
                // without a dot. For example, a query value of 2500 is divided by 1000 to 2.5 and
                // written as "2.50".
                if (isNumeric(fieldValue)
                    || "LteSumOfBW".equals(key)
                    || "GroupsumOfBW".equals(key)) {
                    BigDecimal value = new BigDecimal(fieldValue);
                    if ("LteSumOfBW".equals(key) || "GroupsumOfBW".equals(key)) {
                        value = value.divide(new BigDecimal(BYTE_CONVERSION_RATIO));
                    }
                    value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
                    fieldValue = value.toString();
                }
            }
            // Every value, numeric or not, goes through Util.translate and is stored as a string
            // cell.
            cell.setCellValue(Util.translate(fieldValue));
            colNum++;
        }
    }

    private static String formatContent(String content) {
        String formatNum;
        // Only the whole-string form of digits, one optional character, digits, an exponent marker
        // and exponent digits is rewritten. For example, "1.23E3" is parsed and printed as "1230"
        // with at most six decimals. Other text is returned as is.
        String regex = "^\\d+.?\\d+[Ee]{1}-?\\d+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        formatNum = content;
        if (matcher.matches()) {
            DecimalFormat df = new DecimalFormat("#.######");
            formatNum = df.format(Double.parseDouble(content));
        }
        return formatNum;
    }

    private boolean isNumeric(String text) {
        // Integers, negative numbers and exponent forms do not match, because at least one digit
        // must appear on both sides of a dot.
        Pattern pattern = Pattern.compile("[0-9]+[.][0-9]+");
        return pattern.matcher(text).matches();
    }

    @Override
    public List<String> getTQLAlias() {
        // Returns the same list that writeDataToRow iterates, so aliases and export columns cannot
        // drift apart.
        return ALIAS;
    }
}
