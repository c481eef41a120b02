/*
 * Gathers group traffic rows for a time window and records each row's city and province in a set
 * supplied by the caller. For ring traffic, the access handler builds a map of rows, and the
 * aggregation and core handlers then receive that same map, so the access query has to run first.
 * The map's values become the returned list. PTN service traffic comes straight from its own
 * handler as a list.
 */
package com.huawei.nce.report.service.impl.groupreport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.GroupTrafficData;
import com.misara.app.report.model.historydata.PTNServiceTrafficData;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class GroupReportDataHandler {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(GroupReportDataHandler.class);

    private final GroupReportAccessRingDataHandler groupReportAccessDataHandler = new GroupReportAccessRingDataHandler();

    private final GroupReportAggrRingDataHandler groupReportAggrDataHandler = new GroupReportAggrRingDataHandler();

    private final GroupReportCoreRingDataHandler groupReportCoreDataHandler = new GroupReportCoreRingDataHandler();

    private final GroupReportPTNServiceDataHandler groupReportPTNServiceDataHandler = new GroupReportPTNServiceDataHandler();


    /**
     * A start or end time of -1 returns null rather than an empty list and leaves the caller's set
     * unchanged. The period is passed unchanged to all three handlers.
     */
    public List<GroupTrafficData> getResultList(long startTime, long endTime,Set<String> cityAndProvinceInfoSets,int period) {
        if(endTime==-1 || startTime==-1){

            return null;
        }
        List<GroupTrafficData> trafficData = new ArrayList<>();

        Map<String,GroupTrafficData> reportDataMap = groupReportAccessDataHandler.getGroupAccessTrafficData(startTime,endTime, period);

        groupReportAggrDataHandler.handleAggrTrafficData(reportDataMap,startTime,endTime,period);

        groupReportCoreDataHandler.handleCoreTrafficData(reportDataMap,startTime,endTime,period);

        for(Map.Entry<String,GroupTrafficData> entry: reportDataMap.entrySet()){
            GroupTrafficData groupTrafficData = entry.getValue();
            trafficData.add(groupTrafficData);
        }

        // 收集查询出来的城市和省份信息set
        if( CollectionUtils.isNotEmpty(trafficData)){
            for(GroupTrafficData groupTrafficData : trafficData){
                // Each entry joins city and province with a comma, so rows that share both
                // collapse into one set entry. cityAndProvinceInfoSets must be non-null and
                // modifiable whenever any row is found.
                cityAndProvinceInfoSets.add(groupTrafficData.getCity() + "," + groupTrafficData.getProvince());
            }
        }


        return trafficData;
    }

    /**
     * get group ptn service report data result
     */
    public List<PTNServiceTrafficData> getPTNServiceTrafficResultList(long startTime, long endTime,Set<String> cityAndProvinceInfoSets,int period) throws ServiceException {
        // Unlike getResultList, no -1 check is made here; the times are only logged and passed on.
        // A null or empty result leaves the set untouched.
        LOGGER.info("start query time:{}",startTime);
        LOGGER.info("end query time:{}",endTime);
        List<PTNServiceTrafficData> serviceTrafficData = groupReportPTNServiceDataHandler.getPtnServiceTrafficData(startTime,endTime,period);
        // 收集查询出来的城市和省份信息set
        if( CollectionUtils.isNotEmpty(serviceTrafficData)){
            for(PTNServiceTrafficData data : serviceTrafficData){
                cityAndProvinceInfoSets.add(data.getCity() + "," + data.getProvince());
            }
        }
        return serviceTrafficData;
    }

}
