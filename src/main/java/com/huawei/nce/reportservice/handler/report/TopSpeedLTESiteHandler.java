/*
 * Builds and runs a top-ten ranking of sites, taken from the 2030 resource tables and ordered by
 * r2030_i10025, with one ranking per city. doQuery first narrows the time window to the latest
 * stored data time, then writes that window back into the QueryBO. It then fetches the distinct
 * city values and issues one query per city through getQueryTqlForOneCity, which reads the updated
 * window from the QueryBO. All rows are collected into a single ResultBO with no paging.
 */
package com.huawei.nce.reportservice.handler.report;

import com.huawei.nce.reportservice.annotation.Report;
import com.huawei.nce.reportservice.handler.AbstractHandler;
import com.huawei.nce.reportservice.model.ExportBO;
import com.huawei.nce.reportservice.model.QueryBO;
import com.huawei.nce.reportservice.model.ResultBO;
import com.huawei.nce.reportservice.plugins.util.CityUtil;
import com.huawei.nce.reportservice.proxy.QueryEngineerProxy;
import com.misara.app.report.datasource.Period;
import com.misara.app.report.datasource.TimeDataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Top N LTE站点，按 r2030_i10025 从高到低排序
 *
 */
@Component
@Report("topspeedltesite")
public class TopSpeedLTESiteHandler extends AbstractHandler implements Serializable {
    private static final long serialVersionUID = -4423488029846136269L;
    
    /**
     * Column ids returned by getTQLAlias; index 1, r2030_p1101, is also passed to
     * CityUtil.getAllCity as the city column, so reordering this list changes which column the
     * city lookup uses.
     */
    private static final List<String> COLUMN_ID_INDEX = new ArrayList<String>() {
        private static final long serialVersionUID = 6148382532115158558L;

        {
            this.add("r2030_p1213");
            this.add("r2030_p1101");
            this.add("r2030_p1002");
            this.add("r2030_p1015");
            this.add("r2030_p1016");
            this.add("r2030_i10024");
            this.add("r2030_i10025");
            this.add("r1050_i10033");
            this.add("r1050_i10038");
        }
    };
    
    private static final Logger LOGGER = LoggerFactory.getLogger(TopSpeedLTESiteHandler.class);
    
    /**
     * Resource type id handed to TimeDataSource.getLatestDateTime; it matches the 2030 in the
     * table names built below.
     */
    private static final String PWTRAIL_RESTYPEID = "2030";
    
    /**
     * Starts with " and " so it can follow a WHERE clause directly; its last term keeps only rows
     * whose ranking column r2030_i10025 is zero or more.
     */
    private static final String FIXED_FILTER = " and (((r2030_p1005 = 1) and ((r2030_p1023 contains 'LTE')  or (R2030_P1023 contains 'LTE业务')) "
            + "and (r2030_p1037 != 1)  and ((r2030_p1018 contains 'work') or (r2030_p1018 contains '%工作%')) and "
            + "  (r2030_p1104 contains '%ptn%') and (r2030_p1023 not contains '%管理%') and a.res_ins_id != '')  and ((r2030_i10025 >= 0)))";
    

    @Override
    public ResultBO<List<Map<String, Object>>> doQuery(QueryBO queryParam) {
        // Non-export requests take endT from the latest stored time for this period, while
        // ExportBO requests keep their own end time, so their window is never narrowed below.
        TimeDataSource tds = new TimeDataSource();
        int period = (int)queryParam.getPeriod();
        String periodFlag = Period.getPeriodByPeriodValue(period).getFlag();
        Long endT = queryParam.getEndTime();
        if (!(queryParam instanceof ExportBO)){
            endT = tds.getLatestDateTime(PWTRAIL_RESTYPEID, periodFlag );
        }
        
        
        LOGGER.info("endT: {}", endT);
        long endTimeMs = queryParam.getEndTime();
        long startTimeMs = queryParam.getStartTime();        
        // If latest data is older than the requested end, the window shrinks to that single
        // instant: a request ending at 1000 with latest data at 800 becomes start = end = 800,
        // while a result of -1 or a latest time at or after 1000 leaves the request unchanged.
        if (endT != -1 && endT < endTimeMs ){
            endTimeMs = endT;
            startTimeMs = endT;
        }
        ResultBO<List<Map<String, Object>>> resultBO = new ResultBO<>();
        resultBO.setQueryDataTime(startTimeMs);
        
        // Must happen before any query is built, because getQueryTqlForOneCity reads the start and
        // end times from queryParam rather than from these locals.
        queryParam.setEndTime(endTimeMs);
        queryParam.setStartTime(startTimeMs);
        
        // The table suffix is period / 60, so a period of 900 selects tbl_data_res_2030_15;
        // FIXED_FILTER is applied here too, so only cities that can yield ranked rows are listed.
        String selectCityTql = new StringBuilder().append("select distinct r2030_p1101 from  tbl_data_res_2030_").append(queryParam.getPeriod() / 60).append(" a where  __time>='")
                .append(startTimeMs).append("' and __time<='").append(endTimeMs).append("' ").append(FIXED_FILTER).toString();
        
        
        List<String> cityList = CityUtil.getAllCity(selectCityTql, COLUMN_ID_INDEX.get(1), queryParam);
        List<Map<String, Object>> dataList = new ArrayList<>();
        // With no cities, one query is still run using an empty city, which getQueryTqlForOneCity
        // turns into an "is null" city filter.
        if (CollectionUtils.isEmpty(cityList)) {
            String tql = getQueryTqlForOneCity(queryParam, "");
            LOGGER.info("success to create query tql, tql is {}", tql);
            dataList.addAll(QueryEngineerProxy.query(tql));
        }
        
        // Each city contributes its own top ten, so the result holds up to ten ranked rows per
        // city before the left join.
        for (String city : cityList) {
            String tql = getQueryTqlForOneCity(queryParam, city);
            LOGGER.info("success to create query tql, tql is {}", tql);
            dataList.addAll(QueryEngineerProxy.query(tql));
        }
        LOGGER.warn("success to query {} data, size is {}", queryParam.getReportName(), dataList.size());
        
        // The total is the full row count of all city queries combined; nothing is paged or
        // trimmed here.
        int total = dataList.size();
        LOGGER.warn("success to query {} count , count is {}", queryParam.getReportName(), total);
        resultBO.setT(dataList);
        resultBO.setTotal(total);
        
        return resultBO;
    }

    /**
     * Returns an empty string; the real queries for this report are built per city by
     * getQueryTqlForOneCity from doQuery.
     */
    @Override
    public String createQueryTql(QueryBO queryParam) {
        return "";
    }
    
    private String getQueryTqlForOneCity (QueryBO queryParam, String city){
        // Single quotes are doubled so a city value like O'Brien becomes 'O''Brien' inside the
        // literal.
        String cityFilter = " and r2030_p1101 =  '" + city.replace("'", "''") + "'";
        // An empty city switches to a null test instead of matching an empty string.
        if (StringUtils.isEmpty(city)){
            cityFilter ="and r2030_p1101 is null ";
        }
        long period = queryParam.getPeriod() / 60;
        
        // The extra condition from AbstractHandler is prefixed with " and " only when present, and
        // is appended to the join's ON clause rather than to the inner WHERE.
        String enhanceCondition = enhanceCondition(queryParam);
        if (!StringUtils.isEmpty(enhanceCondition)) {
            enhanceCondition = " and " + enhanceCondition;
        }
        
        StringBuilder tqlBuilder = new StringBuilder();
        // The inner select divides r2030_p1015 and r2030_p1016 by 1000 and r2030_i10024 and
        // r2030_i10025 by 1000000 only when positive, groups to drop duplicate rows and keeps the
        // top ten by r2030_i10025. The outer select rounds to two places, for example 1500 becomes
        // 1.5, and left joins the 1050 table on r2030_p1215 = r1050_p1002 within the same time
        // window, so a site with no match still appears with empty 1050 columns.
        tqlBuilder
            .append("(select r2030_p1213,r2030_p1101,r2030_p1002,case when r2030_p1015 is empty then r2030_p1015 else round")
            .append("(r2030_p1015,2) end as r2030_p1015,case when r2030_p1016 is empty then r2030_p1016 else round(r2030_p1016,2) ")
            .append("end as r2030_p1016,case when r2030_i10024 is empty then r2030_i10024 else round(r2030_i10024,2) end as r2030_i10024,")
            .append("case when r2030_i10025 is empty then r2030_i10025 else round(r2030_i10025,2) end as r2030_i10025,case when ")
            .append("r1050_i10033 is empty then r1050_i10033 else round(r1050_i10033 / 1000 / 1000,2) end as r1050_i10033,r1050")
            .append("_i10038,r2030_p1215,r2030_p1004,t.res_ins_id as res_ins_id,t.time_id as time_id from (select r2030_p12")
            .append("13,r2030_p1101,r2030_p1002,(case when r2030_p1015 > 0 then r2030_p1015/1000 else r2030_p1015 end) as r203")
            .append("0_p1015,(case when r2030_p1016 > 0 then r2030_p1016/1000 else r2030_p1016 end) as r2030_p1016,(case when r")
            .append("2030_i10024 > 0 then r2030_i10024/1000000 else r2030_i10024 end) as r2030_i10024,(case when r2030_i10025 > ")
            .append("0 then r2030_i10025/1000000 else r2030_i10025 end) as r2030_i10025,r2030_p1215,r2030_p1004,res_ins_id,")
            .append("a.__time as time_id from  tbl_data_res_2030_").append(period).append(" a   where  a.__time>=").append(queryParam.getStartTime())
            .append(" and a.__time<=").append(queryParam.getEndTime())
            .append(FIXED_FILTER)
            .append(" ").append(cityFilter)
            .append("group by a.r2030_p1213,a.r2030_p1101,a.r2030_p1002,a.r2030_p1015,a.r2030_p1016,a.r2030_i10024,a.r2030_i10025")
            .append(",a.r2030_p1215,a.r2030_p1004,a.res_ins_id,a.__time ORDER BY r2030_i10025 DESC limit 10) t left join tbl_data_res_10")
            .append("50_").append(period).append(" b on t.r2030_p1215=b.r1050_p1002  and b.__time>=").append(queryParam.getStartTime())
            .append(" and b.__time<=").append(queryParam.getEndTime()).append(" and b.r1050_p1014='CSG' and b.r1050_p1005=1 ")
            .append(enhanceCondition)
            .append(")");
        return tqlBuilder.toString();
    }
    
    @Override
    public List<String> getTQLAlias() {
        return COLUMN_ID_INDEX;
    }

    @Override
    protected boolean isDoQuery() {
        return true;
    }
}
