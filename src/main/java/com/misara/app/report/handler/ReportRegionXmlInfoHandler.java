/*
 * Builds a report region response that lists the leaf keys of a scene's feature whose
 * configuration supports the requested region and domain types. A single shared instance is
 * available through getInstance. The request overload checks the scene, fetches the XML
 * configuration entries for it as JSON from the sysconfig REST service, and passes them with the
 * request to the list overload. The list overload walks scene, feature, group and leaf levels and
 * keeps the leaves whose regionSupport and domainSupport additional data match.
 */
package com.misara.app.report.handler;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.app.report.model.regionxmlconfig.ReportRegionDataReq;
import com.misara.app.report.model.regionxmlconfig.MisaRaScene;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.xmlconfig.XmlConfigAdditionalDataInfo;
import com.misara.cbb.common.xmlconfig.XmlConfigElementInfo;
import com.misara.cbb.common.xmlconfig.XmlConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class ReportRegionXmlInfoHandler {
  private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(
    ReportRegionXmlInfoHandler.class);
  private static ReportRegionXmlInfoHandler instance = new ReportRegionXmlInfoHandler();

  public static ReportRegionXmlInfoHandler getInstance() {
    return instance;
  }

  /**
   * Returns null when MisaRaScene rejects the scene or the REST call throws ServiceException;
   * otherwise returns the list overload's result.
   */
  public ReportRegionDataRsp getReportRegionData(ReportRegionDataReq reportRegionDataReq) {
    ReportRegionDataRsp reportRegionDataRsp = null;
    MisaRaScene misaRaScene = new MisaRaScene();
    if (!misaRaScene.isValidScene(reportRegionDataReq.getScene())) {
      return reportRegionDataRsp;
    }
    RestfulParametes restfulParametes = new RestfulParametes();
    try {
      String reqString = reportRegionDataReq.getScene();
      LOGGER.warn("[Commoninfo]: get xml config  data by scene from com.misara.srv.sysconfig.xmlconfig service,req scene is: {}",
        reqString);
      // The scene is sent as the value query parameter of the GET request.
      restfulParametes.put("value", reqString);
      RestfulResponse response =
        new RestAdapter(RestfulBackendProxy.getRestful()).get("/rest/misaRa/svc-sysconfig/v1/xmlconfiginfo/value",
          restfulParametes);
      List<XmlConfigInfo> xmlConfigInfoList = JsonUtil
        .jsonToList(response.getResponseContent(), XmlConfigInfo.class);
      LOGGER.info("[Commoninfo]: get xml config  data by scene from com.misara.srv.sysconfig.xmlconfig service: {}",
        response.getResponseContent());
      LOGGER.warn("[Commoninfo]: get rsp  from service: null");
      ReportRegionXmlInfoHandler reportRegionXmlInfoHandler = new ReportRegionXmlInfoHandler();
      reportRegionDataRsp = reportRegionXmlInfoHandler.getReportRegionData(xmlConfigInfoList,reportRegionDataReq);
    } catch (ServiceException e) {
      LOGGER.error("[ServiceException]: get xml config  data by scene from com.misara.srv.sysconfig.xmlconfig service failed, exp is {}",
        e.getMessage());
    } finally {
      LOGGER.warn("[Commoninfo]: get xml config  data by scene from com.misara.srv.sysconfig.xmlconfig service end");
    }
    return reportRegionDataRsp;
  }

  public ReportRegionDataRsp getReportRegionData(List<XmlConfigInfo> xmlConfigInfoList,
                                                 ReportRegionDataReq reportRegionDataReq){

    // One list collects matching leaf values across every matching feature under the scene.
    List<String> keys =new ArrayList<String>();
    ReportRegionDataRsp reportRegionDataRsp=new ReportRegionDataRsp();
    String scene = reportRegionDataReq.getScene();
    reportRegionDataRsp.setSolutionTypeId(scene);
    String featureId = reportRegionDataReq.getFeatureId();
    reportRegionDataRsp.setFeatureId(featureId);
    String domainType = reportRegionDataReq.getDomainType();
    reportRegionDataRsp.setDomain(domainType);
    String regionType = reportRegionDataReq.getRegionType();
    reportRegionDataRsp.setRegionType(regionType);
    // Walks config entries whose value equals the scene, then their elements whose value equals
    // the feature id, then those elements' children, then each child's children as leaves.
    for (XmlConfigInfo rData : xmlConfigInfoList) {
      if(scene.equals(rData.getValue())){
        List<XmlConfigElementInfo> es = rData.getElements();
        for(XmlConfigElementInfo esi:es){
          if(featureId.equals(esi.getValue())){
            List<XmlConfigElementInfo> cEs =esi.getChildren();
            for(XmlConfigElementInfo cE:cEs){
              List<XmlConfigElementInfo> leafEs = cE.getChildren();
              for(XmlConfigElementInfo leafE:leafEs){
                List<XmlConfigAdditionalDataInfo> ads = leafE.getAdditionalData();
                // Each flag can only turn true and then stays true, so a leaf passes when some
                // entry satisfies each check; the region and domain checks may be met by different
                // entries.
                boolean rFlag = false;
                boolean dFlag = false;
                for (XmlConfigAdditionalDataInfo ad : ads) {
                  if(!rFlag) {
                    // Region types form a comma-separated list, and a match means one token is a
                    // substring of the regionSupport value; for example, regionType CN,EU matches
                    // a value of EU,US on the token EU.
                    String[] rs = regionType.split(",");
                    final int iLen = rs.length;
                    for (int i = 0; i < iLen; i++) {
                      rFlag = ("regionSupport".equals(ad.getName()) && (ad.getValue().indexOf(rs[i]) > -1))?true:false;
                      if(rFlag){
                        break;
                      }
                    }
                  }
                  if(!dFlag) {
                    // The same substring test is applied to domainSupport values using the
                    // domainType tokens.
                    String[] ds = domainType.split(",");
                    final int iLen = ds.length;
                    for (int i = 0; i < iLen; i++) {
                      dFlag = ("domainSupport".equals(ad.getName()) && (ad.getValue().indexOf(ds[i]) > -1))?true:false;
                      if(dFlag){
                        break;
                      }
                    }
                  }
                }
                if(rFlag && dFlag)
                  keys.add(leafE.getValue());
              }
            }
            // Called once for each matching feature, always with the same list; if no feature
            // matches, setData is never called.
            reportRegionDataRsp.setData(keys);
          }
        }
      }
    }
    LOGGER.warn("[Commoninfo]: reportRegionDataRsp is {}",reportRegionDataRsp.toString());

    return reportRegionDataRsp;
  }
}
