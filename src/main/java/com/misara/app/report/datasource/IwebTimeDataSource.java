/*
 * Supplies the latest available data time for a resource specification and period by asking a
 * calculator REST service. Invalid input gives 0, while any failure or unusable answer gives -1,
 * so callers can tell the two apart. The period flag is translated through Period into the period
 * name the service path expects.
 */
package com.misara.app.report.datasource;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.List;

public class IwebTimeDataSource implements TimeAdapter {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(IwebTimeDataSource.class);
    List<TimeAdapter> timeAdapterList = new ArrayList<>();

    public IwebTimeDataSource() {
    }

    public String getDataSourceName() {
        return "iweb";
    }

    /**
     * Delegates to the three-argument form with a null query condition.
     */
    public long getLatestDateTime(String resSpecid, String peirodMinutes) {
        return this.getLatestDateTime(resSpecid, peirodMinutes, null);
    }

    public long getLatestDateTime(String resSpecid, String peirodMinutes, QueryConditionDto queryConditionDto) {
        // Both checks must pass: resSpecid must be numeric and the period flag must match a Period
        // constant; otherwise the result is 0, not -1.
        if (SecurityCheck.isNumber(resSpecid) && Period.isSupport(peirodMinutes)) {
            RestfulParametes restfulParametes = new RestfulParametes();
            // The path uses the period name, e.g. flag "5m" gives "5" and "h" gives "60".
            String peirodName = Period.getPeriod(peirodMinutes).getPeriodName();
            long timeid = 0L;

            try {
                RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
                RestfulResponse response = restAdapter.get("/rest/misara/svc-calculator/v1/datatime/resspecid/" + resSpecid + "/period/" + peirodName, restfulParametes);
                if (response != null && response.getStatus() == 200 && response.getResponseContent() != null) {
                    LOGGER.warn("[Commoninfo]: getLatestDateTime time = {}", response.getResponseContent());
                    // Non-numeric content throws NumberFormatException, which is caught below and gives -1.
                    long time = Long.parseLong(response.getResponseContent());
                    LOGGER.warn("[Commoninfo]: max timeid is: {}", time);
                    timeid = time;
                }

                // A zero or missing time, including a non-200 status or an empty body, is reported
                // as -1.
                if (timeid == 0L) {
                    timeid = -1L;
                }
            } catch (ServiceException e) {
                LOGGER.error("[ServiceException]: getLatestDateTime error {}", e.getMessage());
                timeid = -1L;
            } catch (NumberFormatException e) {
                LOGGER.error("[Commonerror]: getLatestDateTime unusable time {}", e.getMessage());
                timeid = -1L;
            }

            return timeid;
        } else {
            LOGGER.error("[Commonerror]: getLatestDateTime invalid request");
            return 0L;
        }
    }

    public List<TimeAdapter> getTimeAdapterList() {
        return this.timeAdapterList;
    }

    public void setTimeAdapterList(List<TimeAdapter> timeAdapterList) {
        this.timeAdapterList = timeAdapterList;
    }
}
