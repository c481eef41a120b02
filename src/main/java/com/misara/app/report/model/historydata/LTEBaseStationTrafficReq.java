/*
 * Carries a paged history query for base-station traffic: the inherited query fields plus page
 * number and page size. getFather turns it into a plain HistoryDataReq for the generic history
 * query and leaves the paging fields behind.
 */
package com.misara.app.report.model.historydata;

import com.misara.app.report.model.historydata.ringdata.ProvinceCity;
import com.misara.cbb.data.history.HistoryDataReq;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LTEBaseStationTrafficReq extends HistoryDataReq {
    /**
     * 分页查询的页码
     */
    private Integer pageNumber;

    /**
     * 每页需要显示的记录条数
     */
    private Integer displayLength;

    public HistoryDataReq getFather() {
        HistoryDataReq father = new HistoryDataReq();
        father.setEndTime(this.getEndTime());
        // The filter is the only field not copied as is: it is replaced by what
        // ProvinceCity.getInstance().getProvinceCityFilter returns for it.
        father.setFilter(ProvinceCity.getInstance().getProvinceCityFilter(this.getFilter()));
        father.setIndicators(this.getIndicators());
        father.setProperties(this.getProperties());
        father.setOrder(this.getOrder());
        father.setPeriod(this.getPeriod());
        father.setRange(this.getRange());
        father.setStartTime(this.getStartTime());
        father.setType(this.getType());

        return father;
    }
}
