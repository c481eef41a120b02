/*
 * Holds one city's history data rows and can cut them down to the top n rows, ranked by one key of
 * each row's data map. setTopnData reorders pwDatas in place, then replaces the field with a
 * prefix view of it. After that call, getPwDatas returns the shortened list.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.Row;

import java.util.List;
import java.util.Map;

public class CityPwDatas {
    private String city;

    private List<Row> pwDatas;

    //sort,update pwDatas
    public void setTopnData(String order,int n){
        // A null order key or a negative n leaves the list untouched. An n of 0 passes these
        // checks and ends with an empty view.
        if(order == null) {
            return;
        }

        if(n < 0) {
            return;
        }


        if (pwDatas != null && pwDatas.size() > 0) {
            // length is min(n, size); for example, 5 rows with n = 3 sort and keep 3 rows.
            int length = pwDatas.size() > n ? n : pwDatas.size();
            for (int i = 0; i < length; i++) {
                // For each slot i, any later row whose value is at least the current value at i is
                // swapped into i, so slot i ends holding the largest remaining value and the order
                // is descending. For example, values 2,7,5 with n = 2: i=0 swaps in 7, giving
                // 7,2,5; i=1 swaps in 5, giving 7,5,2; the rows kept are 7 and 5. Rows lacking the
                // key are never compared, so they stay where they fall.
                for (int j = i; j < pwDatas.size(); j++) {
                    Row upperRow = pwDatas.get(i);
                    Map<String,Double> upperData = upperRow.getData();
                    Double upperOrder = upperData.get(order);
                    Row downRow = pwDatas.get(j);
                    Map<String,Double> downData = downRow.getData();
                    Double downOrder = downData.get(order);
                    if(null != downOrder && null != upperOrder) {
                        if (downOrder >= upperOrder) {
                            Row temRow = upperRow;
                            pwDatas.set(i, downRow);
                            pwDatas.set(j, temRow);
                        }
                    }
                }
            }

            // subList returns a view backed by the original list, so later structural changes to
            // that list can invalidate the view.
            pwDatas = pwDatas.subList(0, length);

        }

        return;

    }

    public String getCity() {
        return city;
    }

    public List<Row> getPwDatas() {
        return pwDatas;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPwDatas(List<Row> pwDatas) {
        this.pwDatas = pwDatas;
    }
}
