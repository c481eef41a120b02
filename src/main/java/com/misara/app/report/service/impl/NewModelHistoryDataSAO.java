/*
 * Fetches performance history and analysis data from a REST backend and returns it as
 * HistoryDataRsp. Both public data methods turn their request into JSON with RestTransferUtil.
 * They then hand it to the private getHistoryData(String), which posts it with a timeout of 120 *
 * 1000, parse the reply with the shared ObjectMapper, and copy each row's inventory "id" into its
 * resId through filterResIdForResult. getLatestTimeOfPeriodedResource is a separate GET for the
 * newest time of a table. Failures are logged rather than thrown, and each method shows them only
 * through its return value.
 */
package com.misara.app.report.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.resource.pojo.AnalyzeDataReq;
import com.misara.app.report.service.inf.INewModelHistoryDataSAO;
import com.misara.app.report.util.RestTransferUtil;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;
import com.misara.cbb.data.history.HistoryDataRsp;
import com.misara.cbb.data.history.Result;
import com.misara.cbb.data.history.Row;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class NewModelHistoryDataSAO implements INewModelHistoryDataSAO {

    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory
        .getLogger(NewModelHistoryDataSAO.class);

    /**
     * One ObjectMapper serves both parse paths; with default settings it fails on JSON properties
     * HistoryDataRsp does not map, and such a failure lands in the IOException handlers.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Never returns null: if serialization, the call or parsing fails, the empty HistoryDataRsp
     * built first is returned after the id pass, so callers cannot tell a failure from an empty
     * result.
     */
    @Override
    public HistoryDataRsp getHistoryData(HistoryDataReq req) {
        HistoryDataRsp rsp = new HistoryDataRsp();

        LOGGER.warn("[Begin], getHistoryData from PerfOlapService begins");
        String reqJSON = null;
        try {
            reqJSON = RestTransferUtil.tansferRequest(req);
        } catch (ServiceException e) {
            LOGGER.error("request to json error : {}", e.getMessage());
        }
        // A null here means serialization threw, and the backend is then not called at all.
        if (null != reqJSON) {
            String responseStr = getHistoryData(reqJSON);
            if (null != responseStr) {
                try {
                    // Replaces the empty default only when parsing succeeds; an IOException leaves
                    // rsp as it was.
                    rsp = mapper.readValue(responseStr, HistoryDataRsp.class);
                    LOGGER.warn("[Commoninfo]:get history data from PerfOlapService, total records: {}",
                        rsp.getResultSet() != null ? rsp.getResultSet().size() : "0");
                } catch (IOException e) {
                    LOGGER.error("[ServiceException]: get history data from PerfOlapService failed, exception is {}",
                        e.getMessage());
                }
            }
        }
        LOGGER.warn("[End], getHistoryData from PerfOlapService ends");

        //完成结果中数据的id过滤；
        filterResIdForResult(rsp);
        return rsp;
    }

    /**
     * Asks the backend for the newest time id of tableName. The result is -1 when the response is
     * missing, not 200, has no body, is not a number, or parses to 0. A ServiceException from the
     * call skips that mapping, so the method then returns 0. Example: a body of "3600" gives 3600,
     * and a body of "abc" gives -1.
     */
    @Override
    public long getLatestTimeOfPeriodedResource(String tableName) {
        long timeid = 0;
        RestfulResponse response;
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get("/rest/perfolapservice/v2/lastdatatime/tablename/"
                            + tableName, restfulParametes);
            if (null != response && 200 == response.getStatus() && null != response.getResponseContent()) {
                LOGGER.info("[Commoninfo]: getLastestTimeOfPeriodedResource time = {}", response.getResponseContent());
                try {
                    long time = Long.parseLong(response.getResponseContent());
                    LOGGER.info("[Commoninfo]: max timeid is: {}", time);
                    timeid = time;
                } catch (NumberFormatException e) {
                    LOGGER.error("[Commoninfo]: getLastestTimeOfPeriodedResource invalid time content");
                }
            }
            // 0 stands both for nothing parsed and for a parsed zero, so both become -1.
            if (timeid == 0) {
                timeid = -1;
            }
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: getLastestTimeOfPeriodedResource error ", e);
        }
        return timeid;
    }

    /**
     * Unlike getHistoryData, returns null on every failure path (serialization error, null reply,
     * parse error) and returns the filtered response only on success.
     */
    @Override
    public HistoryDataRsp getAnalyzeData(AnalyzeDataReq request) {
        LOGGER.info("[Begin], getAnalyzeData from PerfOLAPService begins");
        try {
            String reqJSON = RestTransferUtil.tansferRequest(request);
            if (null != reqJSON) {
                String responseStr = getHistoryData(reqJSON);
                if (null != responseStr) {
                    HistoryDataRsp response = mapper.readValue(responseStr, HistoryDataRsp.class);
                    LOGGER.warn("[Commoninfo]:get analyze data from PerfOLAPService, response total: {}, response result size: {}",
                            response.getTotal(),
                            response.getResultSet() != null ? response.getResultSet().size() : "0");

                    //完成结果中数据的id过滤；
                    filterResIdForResult(response);
                    return response;
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("analyze request to json error : ", e);
        } catch (IOException e) {
            LOGGER.error("[ServiceException]: get history data from PerfOLAPService failed, exception is ",
                    e.getMessage());
        }
        LOGGER.info("[End], getAnalyzeData from PerfOLAPService begins");
        return null;
    }

    //将每行inventory中"id"的值设为该行的resId
    private void filterResIdForResult(HistoryDataRsp response){
        // A null response or a null result set ends the pass with no change. For each row, the
        // value of the inventory entry whose key is exactly "id" becomes the resId, and rows
        // without that key keep whatever resId they had. Example: inventory {name=a, id=42} sets
        // resId to "42".
        List<Result> results = new ArrayList<>();
        if(response != null){
           results = response.getResultSet();
        }

        if(null != results){
            int size = results.size();
            for (int i = 0;i < size; i++){
                Result result= results.get(i);
                List<Row> rows = result.getRows();
                int rowSize = rows.size();
                for (int j = 0; j < rowSize; j++){
                    Row row = rows.get(j);
                    Iterator<Map.Entry<String,String>> itr=row.getInventory().entrySet().iterator();
                    while(itr.hasNext()){
                        Map.Entry<String,String> entry=itr.next();
                        if("id".equals(entry.getKey())){
                            row.setResId(entry.getValue());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts requestJson as a raw JSON body to the history OLAP endpoint and returns the response
     * body as is, whatever the HTTP status. It returns null only when the call throws
     * ServiceException or yields no response.
     */
    private String getHistoryData(String requestJson) {
        RestfulResponse response = null;
        RestfulParametes restfulParametes = new RestfulParametes();
        try {
            LOGGER.warn("get history data from PerfOlapService, request: {}", requestJson);
            restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
            restfulParametes.setRawData(requestJson);
            // 120 * 1000 = 120000 is passed as the rest timeout for this one call.
            int timeout = 120 * 1000;
            RestfulOptions restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(timeout);
            response = new RestAdapter(RestfulBackendProxy.getRestful())
                .post("/rest/misara/svc-history/v2/datas/olap", restfulParametes, restfulOptions);
            LOGGER.warn("get history data from PerfOlapService, response content: {}",
                null != response ? response.getResponseContent() : "null");
        } catch (ServiceException e) {
            LOGGER.error("[ServiceException]: get history data from PerfOlapService failed, exception is {}",
                e.getMessage());
        }
        return null != response ? response.getResponseContent() : null;
    }

}
