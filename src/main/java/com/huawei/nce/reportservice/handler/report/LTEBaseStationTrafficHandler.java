/*
 * Builds and runs TQL queries for the LTEBaseStationTraffic report over the 2030 resource table,
 * left-joined to the 1050 table. createQueryTql produces a preview query capped at 1000 source
 * rows. export first sizes the job with getCount, then pages through matching rows in blocks of
 * MAX_EXPORT_PAGE_SIZE and streams each page to a DeSerializer. Paging is keyset-based: the last
 * resource id on a page, and its latest time, are substituted into the next page's query. Every
 * query passes through appendCity, and getTQLAlias supplies the column aliases the serializer is
 * initialised with.
 */
package com.huawei.nce.reportservice.handler.report;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.plugins.serialization.DeSerializer;
import com.huawei.nce.reportservice.plugins.serialization.ExcelDeSerializer;
import com.huawei.nce.reportservice.plugins.util.CommonUtil;
import com.huawei.nce.reportservice.plugins.util.GroupReportI18nUtil;
import com.huawei.nce.reportservice.plugins.util.TQLUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * LTE基站流量上报分析
 *
 **/
@Report("LTEBaseStationTraffic")
@Component
public class LTEBaseStationTrafficHandler extends AbstractHandler implements Serializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(LTEBaseStationTrafficHandler.class);

    /**
     * 每次查询限制数目
     */
    public static final int MAX_EXPORT_PAGE_SIZE = 15000;

    /**
     * count语句
     */
    public static final String COUNT_TQL =
            "select count(*) count from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 "
                    + "contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or "
                    + "(r2030_p1018 contains '%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not "
                    + "contains '%管理%') and (r2030_p1005 = 1) and res_ins_id != ''   and __time >= {startTime} and "
                    + "__time <= {endTime} {condition} {city}";

    /**
     * 导出的查询语句
     */
    public static final String EXPORT_TQL =
            "select {fields} from ( select r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,"
                    + "r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028, res_ins_id as resInsId,__time "
                    + "from tbl_data_res_2030_{period} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or "
                    + "(R2030_P1023 contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains "
                    + "'%工作%'))  and (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and "
                    + "(r2030_p1005 = 1) and (res_ins_id > {res_ins_id} or (res_ins_id = {res_ins_id} and __time > "
                    + "{res_time})) and __time >= {startTime} and __time <= "
                    + "{endTime} {condition} {city} group by r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,"
                    + "r2030_p1213,r2030_p1002,r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028,"
                    + "res_ins_id,__time order by res_ins_id,__time limit 15000) a left join tbl_data_res_1050_{period} "
                    + "b on a.r2030_p1215 = b.r1050_p1002 and b.r1050_p1014 = 'CSG' and b.r1050_p1005=1 and b.__time >= "
                    + "{startTime} and b.__time <= {endTime} {enhanceCondition}";

    /**
     * resInsId别名
     */
    public static final String RES_INS_ID = "a.resInsId  as r2030_resInsId";

    /**
     * __time别名
     */
    public static final String RES_TIME = "a.__time as __time";

    /**
     * Select list for the preview query. Positive metric values are scaled and rounded to two
     * decimals, while zero, negative or null values pass through unchanged. For example,
     * r2030_p1015 = 123456 becomes 123.46, and r2030_i10024 = 2500000 becomes 2.5 after division
     * by a million.
     */
    private static final List<String> FIELDS = new ArrayList<String>() {
        private static final long serialVersionUID = 2689614550445977509L;

        {
            add("r2030_p1213");
            add("r2030_p1101");
            add("(case when r2030_p1015 > 0 and r2030_p1015 is not null then round(r2030_p1015 / 1000, 2) else "
                    + "r2030_p1015 end) as r2030_p1015");
            add("(case when r2030_p1016 > 0 and r2030_p1016 is not null then round(r2030_p1016 / 1000, 2) else "
                    + "r2030_p1016 end) as r2030_p1016");
            add(
                    "(case when r2030_i10024 > 0 and r2030_i10024 is not null then round(r2030_i10024 / 1000 / 1000, 2) "
                            + "else r2030_i10024 end) as r2030_i10024");
            add(
                    "(case when r2030_i10025 > 0 and r2030_i10025 is not null then round(r2030_i10025 / 1000 / 1000, 2) "
                            + "else r2030_i10025 end) as r2030_i10025");
            add("(case when r2030_i10026 > 0 and r2030_i10026 is not null then round(r2030_i10026, 2) else "
                    + "r2030_i10026 end) as r2030_i10026");
            add("r2030_p1215");
            add("r2030_p1002");
            add("r2030_p1004");
            add("(case when r2030_i10028 > 0 and r2030_i10028 is not null then round(r2030_i10028, 2) else "
                    + "r2030_i10028 end) as r2030_i10028");
            // These columns come from the joined 1050 table, so they are null for 2030 rows with
            // no matching b row under the left join.
            add(
                    "(case when r1050_i10033 > 0 and r1050_i10033 is not null then round(r1050_i10033 / 1000 / 1000, 2) "
                            + "else r1050_i10033 end) as r1050_i10033");
            add("(case when r1050_i10038 > 0 and r1050_i10038 is not null then round(r1050_i10038, 2) else "
                    + "r1050_i10038 end) as r1050_i10038");
            // Exposes the 2030 row's resource id and time under the names resID and time.
            add("a.res_ins_id as resID");
            add("a.__time as time");
        }
    };

    /**
     * The inner select caps the 2030 rows at 1000 before the left join, so the joined result can
     * hold more rows if several 1050 rows match one. The table names are filled in by
     * createQueryTql instead of a {period} placeholder.
     */
    private static final String QUERY_TQL =
            "select {fields} from ( select r2030_p1015,r2030_p1016,r2030_p1215,r2030_p1101,r2030_p1213,r2030_p1002,"
                    + "r2030_p1004,r2030_i10024,r2030_i10025,r2030_i10026,r2030_i10028,res_ins_id,__time from "
                    + "{table_name_2030} where (r2030_p1037 != 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 "
                    + "contains 'LTE业务')) and ((r2030_p1018 contains 'work')  or (r2030_p1018 contains '%工作%'))  and "
                    + "(r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and (r2030_p1005 = 1) and "
                    + "res_ins_id != '' and __time >= {startTime} and __time <= {endTime} {condition} {city} limit "
                    + "1000) a left join {table_name_1050} b on a.r2030_p1215 = b.r1050_p1002 and b.r1050_p1014 = "
                    + "'CSG' and b.r1050_p1005=1 and b.__time >= {startTime} and b.__time <= {endTime}";

    /**
     * Export select list. The token after the last space in each entry is its alias, which
     * getTQLAlias reads, so every entry must end with a single alias word. The scaling matches
     * FIELDS, but the columns are named differently and ordered differently.
     */
    private static final List<String> EXPORT_FIELDS = new ArrayList<String>() {
        private static final long serialVersionUID = 3578478974733474425L;

        {
            add("r2030_p1213 as provincial");
            add("r2030_p1101 as city");
            add("r2030_p1002 as showName");
            add("(case when r2030_p1015 > 0 and r2030_p1015 is not null then round(r2030_p1015 / 1000, 2) else "
                    + "r2030_p1015 end) as cir");
            add("(case when r2030_p1016 > 0 and r2030_p1016 is not null then round(r2030_p1016 / 1000, 2) else "
                    + "r2030_p1016 end) as pir");
            add("(case when r2030_i10024 > 0 and r2030_i10024 is not null then round(r2030_i10024 / 1000 / 1000, 2) "
                    + "else r2030_i10024 end) as rateBusyAverage");
            add("(case when r2030_i10025 > 0 and r2030_i10025 is not null then round(r2030_i10025 / 1000 / 1000, 2) "
                    + "else r2030_i10025 end) as peakRate");
            add("(case when r2030_i10028 > 0 and r2030_i10028 is not null then round(r2030_i10028, 2) else "
                    + "r2030_i10028 end) as busyAverageBroadbandUtilization");
            add("(case when r2030_i10026 > 0 and r2030_i10026 is not null then round(r2030_i10026, 2) else "
                    + "r2030_i10026 end) as peakBroadbandUtilization");
            add(
                    "(case when r1050_i10033 > 0 and r1050_i10033 is not null then round(r1050_i10033 / 1000 / 1000, 2) "
                            + "else r1050_i10033 end) as ringPeakRate");
            add("(case when r1050_i10038 > 0 and r1050_i10038 is not null then round(r1050_i10038, 2) else "
                    + "r1050_i10038 end) as ringPeakUtilization");
        }
    };

    private static final long serialVersionUID = -5123472476674398250L;

    /**
     * 生成查询语句
     * @param queryParam 查询参数
     * @return 查询语句
     */
    @Override
    public String createQueryTql(QueryBO queryParam) {
        String queryTql = QUERY_TQL;
        /** 通过时间获取对应的数据表 */
        String tableName = CommonUtil.getTableName(queryParam, " tbl_data_res_2030_{0} ");
        String tableRingName = CommonUtil.getTableName(queryParam, " tbl_data_res_1050_{0} ");

        // Both table placeholders are replaced before TQLUtil sees the string. replaceAll takes a
        // regex, which is why the opening brace is escaped.
        queryTql = queryTql.replaceAll("\\{table_name_2030}", tableName);
        queryTql = queryTql.replaceAll("\\{table_name_1050}", tableRingName);

        // {city} is resolved last, on the string TQLUtil returns, using the cityName of
        // queryParam.
        return appendCity(TQLUtil.generateQueryTQL(queryTql, queryParam, FIELDS), queryParam);
    }

    @Override
    public boolean exportToExcel(String fileName, ExportBO exportParam) throws ServiceException {
        // Always returns true. A ServiceException thrown by export propagates to the caller rather
        // than turning into false.
        DeSerializer deSerializer = new ExcelDeSerializer();
        export(fileName, exportParam, deSerializer);
        return true;
    }

    /**
     * 导出
     * 按res_ins_id分页查询并写入
     * @param fileName       输出文件名
     * @param exportParam    导出参数
     * @param deSerializer 导出
     */
    @Override
    public void export(String fileName, ExportBO exportParam, DeSerializer deSerializer) throws ServiceException {
        long start = System.currentTimeMillis();

        /** 获取导出列名 */
        List<String> headers = GroupReportI18nUtil.getGroupReportHeaders(exportParam.getReportName());
        // init runs before the try block, so if init throws, the close in finally is skipped.
        // Everything after init is guarded by that finally.
        deSerializer.init(fileName, headers, getTQLAlias());
        try {

        /** 生成导出语句 */
        List<String> exportFields = new ArrayList<>(EXPORT_FIELDS);
        // The cursor columns are added only to this query, not to EXPORT_FIELDS. Each row
        // therefore carries r2030_resInsId and __time for paging, while getTQLAlias still lists
        // only the 11 report columns.
        exportFields.add(RES_INS_ID);
        exportFields.add(RES_TIME);

        String tql = TQLUtil.generateExportTQL(EXPORT_TQL, exportParam, exportFields).toString();
        tql = appendCity(tql, exportParam);
        String enhanceCondition = enhanceCondition(exportParam);
        // An empty or null condition leaves {enhanceCondition} blank. Otherwise the text becomes a
        // where clause placed after the left join, so it filters the joined result.
        if (!StringUtils.isEmpty(enhanceCondition)) {
            enhanceCondition = " where " + enhanceCondition;
        }


        tql = tql.replaceAll("\\{enhanceCondition}", enhanceCondition);

        /** 数据量 */
        int count = getCount(exportParam);
        // One page more than the number of full pages: a count of 32000 gives 32000 / 15000 + 1 =
        // 3 pages.
        int pages = count / MAX_EXPORT_PAGE_SIZE + 1;

        LOGGER.warn("{} doExport {}, count is {}, pages is {}", exportParam.getReportName(),
                exportParam.getExportType(),
                count, pages);
        // Keyset cursor. With both values at 0, the first page starts from resource ids above 0.
        long resInsId = 0;
        long resTime = 0;
        List<Integer> sizeList = new ArrayList<>();
        for (int i = 1; i <= pages; i++) {
            // The inner query keeps only rows after the cursor in (res_ins_id, __time) order. Each
            // page therefore resumes right after the last row already written, even when a page
            // boundary splits one resource's time rows.
            String exportTql = tql.replace("{res_ins_id}", String.valueOf(resInsId))
                    .replace("{res_time}", String.valueOf(resTime));
            if (i == pages) {
                // The last page shrinks the inner limit to the remainder; for a count of 32000,
                // page 3 gets 32000 - 2 * 15000 = 2000. The replace looks for the literal "limit
                // 15000" in EXPORT_TQL, so that literal must stay equal to MAX_EXPORT_PAGE_SIZE.
                int lastCount = count - ((i - 1) * MAX_EXPORT_PAGE_SIZE);
                exportTql = exportTql.replace("limit " + MAX_EXPORT_PAGE_SIZE, "limit " + lastCount);
            }
            // Orders the outer, joined rows by resource id, compared as numbers through the cast,
            // so the last row holds the highest id on the page.
            exportTql = exportTql += " order by cast(r2030_resInsId as double)";
            List<Map<String, Object>> list = QueryEngineerProxy.query(exportTql);
            // An empty page leaves the cursor unchanged, so any remaining iterations run the same
            // query again.
            if (CollectionUtils.isNotEmpty(list)) {
                deSerializer.write(list);
                sizeList.add(list.size());
                // The highest id on this page becomes the id part of the next page's cursor.
                resInsId = Long.parseLong(list.get(list.size() - 1).get("r2030_resInsId").toString());
                // 一页可能止于该资源的部分时间行, 下一页从该资源已读到的最后时间之后继续
                resTime = 0;
                // Only rows with that last id take part. __time must parse as a zoned ISO
                // date-time; it is turned into epoch milliseconds, and the latest value among
                // those rows wins.
                for (Map<String, Object> row : list) {
                    if (resInsId == Long.parseLong(row.get("r2030_resInsId").toString())) {
                        resTime = Math.max(resTime,
                                ZonedDateTime.parse(row.get("__time").toString()).toInstant().toEpochMilli());
                    }
                }
            }
        }
        // sizeList holds the row count of each non-empty page and is used only for this log line.
        LOGGER.warn("The number of queries per query is {}", sizeList);
        } finally {
            // Closes the serializer whether the loop finished or a query, parse or write threw.
            deSerializer.close();
        }
        // The elapsed time covers header lookup, counting, every page query and the close.
        LOGGER.warn(" {} doExport cost {} ms", exportParam.getReportName(), (System.currentTimeMillis() - start));
    }

    @Override
    public List<String> getTQLAlias() {
        List<String> alias = new ArrayList<>();
        // Splits on single spaces and keeps the last token. "r2030_p1213 as provincial" gives
        // provincial, and a case expression ending in "as cir" gives cir. The aliases keep the
        // order of EXPORT_FIELDS.
        for (String field : EXPORT_FIELDS) {
            String[] tmpArray = field.split(" ");
            alias.add(tmpArray[tmpArray.length - 1]);
        }
        return alias;
    }

    /**
     * 增补limit限制
     * @param sql 查询语句
     * @param size 未使用，固定限制为1000
     * @return 带limit的查询语句
     */
    @Override
    protected String appendLimit(String sql, int size) {
        // QUERY_LIMIT_NUMBER is not declared here and comes from the superclass hierarchy.
        return sql + " limit " + QUERY_LIMIT_NUMBER;
    }

    /**
     * 获取带查询条件的数据数量
     * @param queryParam 查询参数
     * @return 数据数量
     */
    @Override
    public int getCount(QueryBO queryParam) {
        // Applies the same city filter as the export, so the page count and the last page's limit
        // follow the rows that are actually exported.
        String countTql = TQLUtil.generateCountTQL(COUNT_TQL, queryParam);
        countTql = appendCity(countTql, queryParam);
        List<Map<String, Object>> dataList = QueryEngineerProxy.query(countTql);
        if (CollectionUtils.isEmpty(dataList)) {
            return 0;
        }
        // Returns 0 when there are no rows or the count is null. Otherwise the value is cast
        // straight to int, which works only if the query engine returns it as an Integer.
        return dataList.get(0).get("count") == null ? 0 : (int) dataList.get(0).get("count");
    }

    private String appendCity(String tql, QueryBO queryBO) {
        // A null or empty city removes the placeholder, leaving the query with no city filter.
        if (StringUtils.isEmpty(queryBO.getCityName())) {
            return tql.replace("{city}", "");
        }
        // Single quotes are doubled so the name stays one string literal; for example, a'b becomes
        // 'a''b'.
        String cityCondition = "and (r2030_p1101 = '" + queryBO.getCityName().replace("'", "''") + "' )";
        return tql.replace("{city}", cityCondition);
    }

}
