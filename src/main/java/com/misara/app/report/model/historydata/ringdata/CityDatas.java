/*
 * Holds one city's history rows and can cut them down to the top N by a chosen data key, from
 * highest to lowest value. setTopnData sorts the current list in place with ComparaImpl. It then
 * replaces the field with a new list of the leading rows, so the list first passed in is left
 * reordered but not shortened.
 */
package com.misara.app.report.model.historydata.ringdata;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.Row;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CityDatas{

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(CityDatas.class);

    /**
     * The rows stay unchanged for a null key, a negative size or a null or empty list. For values
     * 5, 9 and 2 under the key and dataSize 2, the result is the rows holding 9 and 5; dataSize 0
     * gives an empty list.
     */
    public void setTopnData(String order, int dataSize) {
        if(order == null) return;
        if(dataSize < 0) return;

        // 为空不查询
        if(datas != null && datas.size() > 0) {
            int length = datas.size()> dataSize?dataSize:datas.size();
            List<Row> rowList = getSortedRowList(datas, order, length);
            this.datas = rowList;
        }
    }
    /**
     * Orders rows by descending value of the order key; a missing map or key counts as 0.
     */
    private static class ComparaImpl implements Comparator<Row>, Serializable {
        private static final long serialVersionUID = 7985007353837921120L;
        private String order;
        @Override
        public int compare(Row o1, Row o2) {
            Map<String, Double> o1Map = o1.getData();
            Map<String, Double> o2Map = o2.getData();
            double o1OrderValue = 0;
            double o2OrderValue = 0;

            if(o1Map != null &&  o1Map.get(order) != null) {
                o1OrderValue = o1Map.get(order);
            }
            if(o2Map != null &&  o2Map.get(order) != null) {
                o2OrderValue = o2Map.get(order);
            }
            // 返回0表示 2个数相等，并不只是double的差值为0才返回0
            if(o2OrderValue - o1OrderValue == 0) {
                return 0;
            }
            return Double.compare(o2OrderValue, o1OrderValue);

        }
        ComparaImpl(String order) {
            this.order = order;
        }
    }
    private List<Row> getSortedRowList(List<Row> datas, String order, int length) {

        datas.sort(new ComparaImpl(order));
        List<Row> dataRowList = new ArrayList<>(length);
        for(int i = 0; i < length;i++) {
            dataRowList.add(datas.get(i));
        }
        return dataRowList;
    }
    public CityDatas(){}
    public CityDatas(String city, List<Row> datas) {
        super();
        this.city = city;
        this.datas = datas;

    }
    public String getCity() {
        return city;
    }

    public List<Row> getDatas() {
        return datas;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDatas(List<Row> datas) {
        this.datas = datas;
    }

    private String city;
    private List<Row> datas;



}
