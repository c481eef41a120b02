package com.huawei.nce.rtnreport.trafficprediction.util;

import com.huawei.clouddragon.utrafficreportservice.model.QueryOrder;
import com.misara.app.report.datasource.Period;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.ColumnType;
import com.misara.cbb.data.history.OrderType;
import com.misara.cbb.dataquery.history.req.Column;
import com.misara.cbb.dataquery.history.req.Order;

import java.util.Calendar;

public final class PredictionDataConvertor {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(PredictionDataConvertor.class);

    private PredictionDataConvertor() {}

    /**
     * Builds the indicator column name "r<resType>_i<orderColumn>". Only "D" sorts descending; any
     * other value sorts ascending.
     */
    public static Order getOrders(QueryOrder queryOrder, String resType) {
        Order order = new Order();
        Column column = new Column();
        column.setType(ColumnType.INDICATOR.toString());
        column.setName("r" + resType + "_i" +queryOrder.getOrderColumn());
        order.setType("D".equals(queryOrder.getOderType()) ? OrderType.DESCEND.toString() : OrderType.ASCEND.toString());
        order.setColumn(column);

        return order;
    }

    /**
     * Shifts epoch millis forward by offset weeks or months in the default time zone. A month shift
     * clamps the day, so Jan 31 + 1 gives the last day of February. Any other period returns the
     * time unchanged.
     */
    public static String coverDate(long time,String period,int offset){
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(time);
        // 根据周期对时间进行偏移
        if("week".equals(period)){
            cal.add(Calendar.WEEK_OF_YEAR, offset);
        }else if(Period.MONTH.getLabel().equals(period)){
            cal.add(Calendar.MONTH, offset);
        }else{
            LOGGER.error("period is not in week or month");
        }

        return Long.toString(cal.getTimeInMillis());
    }
}
