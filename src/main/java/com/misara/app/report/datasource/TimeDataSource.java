/*
 * Answers the report framework's TimeAdapter query for the latest data time of a resource
 * specification and period by calling the calculator service. Input is validated first. An
 * optional query condition is turned into a Filter by FilterConvertor, using the injected resource
 * provider, and is sent as a JSON query parameter. The result is the number in the response body,
 * 0 for rejected input, and -1 when the call fails, returns nothing usable, or yields 0.
 */
package com.misara.app.report.datasource;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.datasource.TimeAdapter;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.misara.app.report.datasource.inf.IResourceProvider;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.dataquery.history.req.Filter;
import com.misara.cbb.sdk.check.SecurityCheck;

import java.util.ArrayList;
import java.util.List;

public class TimeDataSource implements TimeAdapter
{
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(TimeDataSource.class);
    
    List<TimeAdapter> timeAdapterList;
    
    /**
     * Set through the setter and passed to FilterConvertor when query conditions are given.
     */
    private IResourceProvider resourceProvider;
    
    public TimeDataSource()
    {
        timeAdapterList = new ArrayList<TimeAdapter>();
    }
    
    public String getDataSourceName()
    {
        return "Misara";
    }

    /**
     * Same query with no conditions, so no filter is converted.
     */
    public long getLatestDateTime(String resSpecid, String peirodMinutes)
    {
        return getLatestDateTime(resSpecid, peirodMinutes, null);
    }

    public long getLatestDateTime(String resSpecid, String peirodMinutes, QueryConditionDto queryParams)
    {
        // Returns 0 with no remote call unless the spec ID passes SecurityCheck's number test and
        // Period accepts the period.
        if (!SecurityCheck.isNumber(resSpecid) || !Period.isSupport(peirodMinutes))
        {
            LOGGER.error("[Commonerror]: getLatestDateTime invalid request");
            return 0;
        }

        Filter filter = null;
        if (queryParams != null)
        {
            // Rebuilds the conditions from their JSON form; that rebuilt object, not the caller's,
            // goes to FilterConvertor.
            QueryConditionDto newQueryParams = JsonUtil.fromJson(JsonUtil.toJson(queryParams), QueryConditionDto.class); 
            FilterConvertor filterConvertor = new FilterConvertor();
            filter = filterConvertor.convertFilter(newQueryParams, resourceProvider);
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        String filterJson = JsonUtil.toJson(filter);
        restfulParametes.put("filter", filterJson);
        LOGGER.warn("query latest dateTime filter: {}", filterJson);
        String peirodName = Period.getPeriod(peirodMinutes).getPeriodName();
        long timeid = 0;
        try
        {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            StringBuilder  url = new StringBuilder("/rest/misara/svc-calculator/v1/datatime/resspecid/");
            url.append(resSpecid).append("/period/").append(peirodName);            
            RestfulResponse response = restAdapter.get(url.toString(), restfulParametes);
            // Only an HTTP 200 with a body is parsed; any other status or a null response leaves
            // timeid at 0, which then becomes -1.
            if(response != null && response.getStatus() == 200 && response.getResponseContent() != null)
            {
                String timeStampStr = response.getResponseContent();
                LOGGER.warn("[Commoninfo]: getLatestDateTime time = {}", timeStampStr);
                // A body that is not a plain number throws NumberFormatException, which is caught
                // below and gives -1.
                long time = Long.parseLong(timeStampStr);
                LOGGER.warn("[Commoninfo]: max timeid is: {}", time);
                timeid  = time;
            }
            // A zero time, whether parsed or left over from an unusable response, is reported as
            // -1, which differs from the 0 returned for invalid input.
            if(timeid == 0)
            {
               timeid = -1;
            }
        }
        catch (ServiceException e)
        {
            timeid = -1;
           LOGGER.error("[ServiceException]: getLatestDateTime error {}", e);
        }
        catch (NumberFormatException e)
        {
            timeid = -1;
            LOGGER.error("[Commonerror]: getLatestDateTime unusable time {}", e.getMessage());
        }
        
        return timeid;
    }

    public List<TimeAdapter> getTimeAdapterList()
    {
        return timeAdapterList;
    }

    public IResourceProvider getResourceProvider()
    {
        return resourceProvider;
    }

    public void setTimeAdapterList(List<TimeAdapter> timeAdapterList)
    {
        this.timeAdapterList = timeAdapterList;
    }

    public void setResourceProvider(IResourceProvider resourceProvider)
    {
        this.resourceProvider = resourceProvider;
    }

}
