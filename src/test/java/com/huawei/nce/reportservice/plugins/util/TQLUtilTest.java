/*
 * Checks how TQLUtil fills a TQL template: the field list joined by commas, the period from
 * seconds to minutes, the time range, and the extra conditions.
 */
package com.huawei.nce.reportservice.plugins.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.nce.reportservice.model.QueryBO;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TQLUtilTest {

    @Test
    void fillsFieldsPeriodInMinutesTimeRangeAndConditions() {
        QueryBO query = new QueryBO();
        query.setPeriod(900);
        query.setStartTime(1000L);
        query.setEndTime(2000L);
        query.getExtraCondition().put("r2030_p1002", "= 'NE1'");

        String tql = TQLUtil.generateQueryTQL(
            "select {fields} from tbl_data_res_2030_{period} where __time >= {startTime}"
                + " and __time <= {endTime} {condition}",
            query, Arrays.asList("res_ins_id", "__time"));

        // 900 s becomes 15; each condition becomes " and (key value) ", so the space before
        // {condition} plus its own leading space gives two.
        assertEquals("select res_ins_id,__time from tbl_data_res_2030_15 where __time >= 1000"
            + " and __time <= 2000  and (r2030_p1002 = 'NE1') ", tql);
    }

    @Test
    void countWithoutConditionsLeavesNoConditionText() {
        QueryBO query = new QueryBO();
        query.setPeriod(3600);

        // 3600 s becomes 60; with no conditions, only the template's space before {condition}
        // remains.
        assertEquals("select count(*) from tbl_data_res_2030_60 where 1=1 ",
            TQLUtil.generateCountTQL("select count(*) from tbl_data_res_2030_{period} where 1=1 {condition}", query));
    }
}
