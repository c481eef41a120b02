/*
 * Builds the TQL for an LTE site traffic report and shapes its export rows. An inner query filters
 * table rows by time range, an optional city, and fixed service, state and interface conditions,
 * then aggregates per time and two grouping columns. An outer query rescales the rate columns.
 * Exports run the TQL directly and then handleResultList derives a formatted "time" column from
 * __time.
 */
package com.huawei.nce.reportservice.handler.report;

import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.plugins.util.CommonUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * LTE站点流量报表
 *
 */
@Component
@Report("hasClearedLTEDepotTraffic")
public class HasClearedLTEDepotTrafficHandler extends AbstractHandler implements Serializable {

    /**
     * 导出表头与Id映射关系
     */
    private static final List<String> COLUMN_ID_INDEX = new ArrayList<String>() {
        // The alias list is an anonymous ArrayList subclass filled by an instance initializer, so
        // it carries its own serialVersionUID.
        private static final long serialVersionUID = 74930479961085410L;

        {
            // "time" is not selected by the TQL; handleResultList fills it from __time. The other
            // aliases match the column names the outer query returns.
            add("time");
            add("r2030_p1213");
            add("r2030_p1101");
            add("totalCount");
            add("acceptedCIR");
            add("acceptedMacroPIR");
            add("busyAveSpeedLTE");
            add("busyPeakSpeedLTE");
            add("avgBusySpeed_CIR");
        }
    };

    /**
     * The outer select divides acceptedCIR and acceptedMacroPIR by 1000 and the busy-hour speeds
     * by 1,000,000, e.g. a busyPeakSpeedLTE of 5,000,000 becomes 5. The inner query goes in place
     * of %s.
     */
    private static final String TQL = " select __time, "
            + "r2030_p1213, "
            + "r2030_p1101, "
            + "totalCount, "
            + "acceptedCIR/1000 as acceptedCIR, "
            + "acceptedMacroPIR/1000 as acceptedMacroPIR,"
            + "busyAveSpeedLTE/1000/1000 as busyAveSpeedLTE,"
            + "busyPeakSpeedLTE/1000/1000 as busyPeakSpeedLTE,"
            + "avgBusySpeed_CIR "
            + " from ( %s )";

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
            .getLogger(HasClearedLTEDepotTrafficHandler.class);

    private static final String SELECT = " select ";

    /**
     * avgBusySpeed_CIR counts the rows whose r2030_i10024 exceeds r2030_p1015 × 1,000,000,
     * skipping empty or zero r2030_p1015; e.g. with r2030_p1015 = 20 the threshold is 20,000,000.
     * busyAveSpeedLTE averages only positive r2030_i10024 values.
     */
    private static final String SUMMARY_FIELDS = "__time,"
            + "r2030_p1213,"
            + "r2030_p1101,"
            + "count(*)as totalCount,"
            // 已租CIR
            + "avg(r2030_p1015) as acceptedCIR,"
            // 已租最大带宽
            + "avg(r2030_p1016) as acceptedMacroPIR,"
            // 忙时平均上网速率（LTE）
            + "avg(r2030_i10024)filter(where r2030_i10024>0) as busyAveSpeedLTE,"
            // 忙时峰值速率
            + "max(r2030_i10025)as busyPeakSpeedLTE,"
            // 平均忙时上网速率>已租CIR的次数
            + "sum(case when r2030_i10024>r2030_p1015 * 1000 * 1000 "
            + "and (r2030_p1015 is not empty and r2030_p1015 != 0) and r2030_i10024 is not empty then 1 else 0 end)"
            + "as avgBusySpeed_CIR";

    private static final String FROM = " from ";

    /**
     * {0}, {1} and {2} are filled with String.replace rather than MessageFormat, so the
     * single-quoted literals in this condition stay as written.
     */
    private static final String BASE_CONDITION = "where "
        // 时间范围
            + "__time >= {0} "
            + "and __time <= {1} "
            // 地市
            + "{2} "
            + "and (r2030_p1005=1)"
            + "and((r2030_p1023 contains 'LTE') "
            + " or (R2030_P1023 contains 'LTE业务')) "
            + "and (r2030_p1015 is not empty)"
            + "and(r2030_p1016 is not empty) "
            + "and (r2030_p1037=0)"
            + "and(r2030_p1104 contains'%ptn%')"
            + "and((r2030_p1018='工作')"
            + "or(r2030_p1018='work'))"
            + "and res_ins_id!='' "
        // base group by
            + "group by __time,r2030_p1213,r2030_p1101";

    private static final long serialVersionUID = -5902115718853094161L;

    /**
     * 使用查询条件创建TQL
     *
     * @param queryParam 查询参数
     * @return tql语句
     */
    @Override
    public String createQueryTql(QueryBO queryParam) {
        String tableName = CommonUtil.getTableName(queryParam, " tbl_data_res_2030_{0} ");
        String condition = getQueryCondition(queryParam);

        StringBuilder sb = new StringBuilder();
        // SELECT 字段
        sb.append(SELECT)
                .append(SUMMARY_FIELDS)
                .append(FROM)
                .append(tableName)
                .append(condition);
        // The inner query is passed as a format argument, not as the format string, so the '%ptn%'
        // inside it is not read as a format specifier.
        String tql = String.format(TQL, sb.toString());
        LOGGER.info("tql is {}", tql);
        return tql;
    }

    private String getQueryCondition(QueryBO queryParam) {
        String condition = BASE_CONDITION + " ";
        // The start and end times are inserted as their string form, with no quoting.
        condition = condition.replace("{0}", String.valueOf(queryParam.getStartTime()));
        condition = condition.replace("{1}", String.valueOf(queryParam.getEndTime()));
        return appendCity(condition, queryParam);
    }

    /**
     * 获取导出TQL别名顺序
     *
     * @return TQL别名列表
     */
    @Override
    public List<String> getTQLAlias() {
        return COLUMN_ID_INDEX;
    }

    @Override
    protected void handleResultList(List<Map<String, Object>> list) {
        // 对于结果进行转换
        for (Map<String, Object> result : list) {
            // Rows with no __time, or an empty one, keep no "time" value.
            if (result.get("__time") == null) {
                continue;
            }
            String time = String.valueOf(result.get("__time"));
            if (StringUtils.isEmpty(time)){
                continue;
            }
            // 日期
            ZonedDateTime zdt = ZonedDateTime.parse(time);
            if (null != zdt) {
                LocalDateTime localDateTime = zdt.toLocalDateTime();
                DateTimeFormatter formatter =
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                // The zone is dropped and 8 hours are added, e.g. 16:00 in the parsed zone becomes
                // 00:00 on the next day.
                result.put("time", formatter.format(localDateTime.plusHours(8L)));
            }
        }
    }

    /**
     * 拼接城市
     *
     * @param tql 语句
     * @param queryBO 查询条件
     * @return 数据
     */
    private String appendCity(String tql, QueryBO queryBO) {
        // A null or empty city name removes the {2} placeholder, so no city filter is applied.
        if (StringUtils.isEmpty(queryBO.getCityName())) {
            return tql.replace("{2}", "");
        }
        // 转义单引号，防止注入
        String cityCondition = "and (" + "r2030_p1101" + " = '" + queryBO.getCityName().replace("'", "''") + "'" + " )";
        return tql.replace("{2}", cityCondition);
    }
}
