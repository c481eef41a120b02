/*
 * Exposes ring history-data report queries and exports as a Spring service bean, passing each
 * request to the injected IRingHistoryDataSerive and returning that result unchanged. The
 * constructor loads queryNum.properties from the classpath into a per-instance Properties object.
 * Only the traffic-trend query and export read from it, and they pass its periods value to the
 * service as an extra integer argument. Export methods return a String from the service, while
 * query methods return typed response objects.
 */
package com.misara.app.report.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.model.historydata.ExportHisDataReq;
import com.misara.app.report.model.historydata.ringdata.ExportLoadPeakDataReq;
import com.misara.app.report.model.historydata.ringdata.ExptConvgencyRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionReq;
import com.misara.app.report.model.historydata.ringdata.GetConvergenceProportionRsp;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataReq;
import com.misara.app.report.model.historydata.ringdata.GetRingReportDataRsp;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGReq;
import com.misara.app.report.model.historydata.ringdata.PeakUtilizationOfASGRsp;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataReq;
import com.misara.app.report.model.historydata.ringdata.RingLoadPeakTopNDataRsp;
import com.misara.app.report.model.historydata.ringdata.RingTrafficTrandDataRsp;
import com.misara.app.report.model.historydata.ringdata.TidalEffectDataRsp;
import com.misara.app.report.service.inf.IRingHistoryDataSerive;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.data.history.HistoryDataReq;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RingDataResource  {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(RingDataResource.class);
    /**
     * Set by Spring field injection; the public setter lets a caller supply a different service,
     * for example when the bean is built outside the container.
     */
    @Autowired
    private IRingHistoryDataSerive ringHistoryDataSerive;
    /**
     * Filled once by the constructor; it stays empty when the resource is not on the classpath,
     * because load is skipped on a null stream.
     */
    private Properties properties = new Properties();

    public IRingHistoryDataSerive getRingHistoryDataSerive() {
        return ringHistoryDataSerive;
    }

    public void setRingHistoryDataSerive(IRingHistoryDataSerive ringHistoryDataSerive) {
        this.ringHistoryDataSerive = ringHistoryDataSerive;
    }

    /**
     * Runs before field injection, so it must not touch ringHistoryDataSerive. A read failure is
     * only logged, so bean creation still succeeds and properties keeps whatever was loaded.
     */
    public RingDataResource() {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = RingDataResource.class.getClassLoader().getResourceAsStream("queryNum.properties");
            if (null != resourceAsStream) {
                properties.load(resourceAsStream);
            }
        } catch (IOException e) {
            LOGGER.error("load properties fail");
        } finally {
            // Closing in finally releases the stream even when load throws; a close failure is
            // logged and swallowed so it cannot mask the constructor's outcome.
            if(null != resourceAsStream){
                try {
                    resourceAsStream.close();
                } catch (IOException e) {
                    LOGGER.error("cloese resourceAsStream failed");
                }
            }
        }
    }

    /**
     * Fixed path string; nothing in this class reads it.
     */
    public String getResUri() {
        return "misara/report/ringdataqry";
    }


    /**
     * Logs two warn entries, then delegates to the service's getConvergenceRatioProportion with
     * the request unchanged.
     */
    public  GetConvergenceProportionRsp getConvergenceProportion(GetConvergenceProportionReq req)
            throws ServiceException{
        LOGGER.warn("[Commoninfo]: you have enter getConvergenceProportion! ");
        LOGGER.warn("[Commoninfo]: getConvergenceProportion:");
        return ringHistoryDataSerive.getConvergenceRatioProportion(req);
    }

    public GetRingReportDataRsp getRingReportData(GetRingReportDataReq req) throws ServiceException {
        LOGGER.warn("[Commoninfo]: you have enter getRingReportData! ");
        LOGGER.warn("[Commoninfo]: getRingReportData:");
        return ringHistoryDataSerive.getRingReportData(req);
    }


    /**
     * The request type differs from the query's GetRingReportDataReq; the service returns the
     * export result as a String.
     */
    public String exportRingReportData(ExptConvgencyRingReportDataReq req) throws ServiceException{
        LOGGER.warn("[Commoninfo]: you have enter exportRingReportData! ");
        LOGGER.warn("[Commoninfo]: GetRingReportDataReq:");
        return ringHistoryDataSerive.exportRingReportData(req);
    }

    /**
     * Delegates to getLoadPeakTopNData; no paging or top-N limit is applied here.
     */
    public RingLoadPeakTopNDataRsp getLoadPeakTonNData(RingLoadPeakTopNDataReq req) throws ServiceException {
        return ringHistoryDataSerive.getLoadPeakTopNData(req);
    }

    public String exportLoadPeakData(ExportLoadPeakDataReq req) throws ServiceException {
        return ringHistoryDataSerive.exporLoadPeakData(req);
    }

    /**
     * Takes the generic HistoryDataReq rather than a ring-specific request type.
     */
    public TidalEffectDataRsp getTidalEffectData(HistoryDataReq req) throws ServiceException {
        return ringHistoryDataSerive.getTidalEffectData(req);
    }

    public String exportTidalEffectData(ExportHisDataReq req) throws ServiceException {
        return ringHistoryDataSerive.exportTidalEffectData(req);
    }

    /**
     * Requires queryNum.properties to define periods as a decimal integer. When the key is absent,
     * getProperty returns null and Integer.parseInt throws NumberFormatException before the
     * service is reached. With periods=7, for example, 7 is passed as the second argument.
     */
    public RingTrafficTrandDataRsp getTrafficTrand(HistoryDataReq req) throws ServiceException {
        return ringHistoryDataSerive.getRingTrafficTrandTimes(req,Integer.parseInt(properties.getProperty("periods")));
    }

    /**
     * Reads the same periods key as getTrafficTrand, parsing it again on every call rather than
     * caching it.
     */
    public String exportTrafficTrand(ExportHisDataReq req) throws ServiceException {
        return ringHistoryDataSerive.exportRingTrafficTrandTimes(req,
                Integer.parseInt(properties.getProperty("periods")));
    }

    public PeakUtilizationOfASGRsp peakUtilizationOfASG(PeakUtilizationOfASGReq req) throws ServiceException {
        return ringHistoryDataSerive.peakUtilizationOfASG(req);
    }

    /**
     * The export format is fixed to "xls", so callers cannot choose another.
     */
    public String exportPeakUtilizationOfASG(ExportHisDataReq req) throws ServiceException {
        return ringHistoryDataSerive.exportPeakUtilizationOfASG(req,
                "xls");
    }
}
