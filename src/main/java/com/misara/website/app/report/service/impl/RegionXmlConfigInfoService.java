/*
 * Fetches region data for a report from the traffic report service. It checks four strings with
 * ParamCheck, sends them as query parameters of a GET, and maps the JSON body onto
 * ReportRegionDataRsp. An invalid parameter throws ServiceException with id 1000006 and HTTP 400.
 * A null response or an unreadable body gives null, and the context argument is not read.
 */
package com.misara.website.app.report.service.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.clouddragon.utrafficreportservice.model.ReportRegionDataRsp;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IRegionXmlConfigInfoService;

import java.io.IOException;

import org.springframework.stereotype.Component;

/**
 * 
 * 区域XML配置信息
 */
@Component("regionXmlConfigInfoWebsiteService")
public class RegionXmlConfigInfoService implements IRegionXmlConfigInfoService {
    
    private static final Logger LOGGER = OssLogFactory.getLogger(RegionXmlConfigInfoService.class);
    
    /**
     * One mapper shared by all calls, since Jackson's ObjectMapper is thread-safe for reading once
     * it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    
    @Override
    public ReportRegionDataRsp getReportRegionData(HttpContext context, String scene, String featureId,
        String domainType, String regionType) throws ServiceException {
        
        // Any single invalid parameter rejects the whole call before any remote request is made.
        if (ParamCheck.checkParaInvalid(scene) || ParamCheck.checkParaInvalid(featureId)
            || ParamCheck.checkParaInvalid(domainType) || ParamCheck.checkParaInvalid(regionType)) {
            LOGGER.warn("[NULL]param is invalid");
            throw new ServiceException("1000006", 400);
        }
        try {
            
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("scene", scene);
            restfulParametes.put("featureId", featureId);
            restfulParametes.put("domainType", domainType);
            restfulParametes.put("regionType", regionType);
            
            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                "/rest/utrafficreportservice/v1/xmlconfiginfo/regiondata", restfulParametes);
            // Returns null here, the same as on a parse failure, so callers cannot tell the two
            // cases apart.
            if (null == response) {
                return null;
            }
            
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}", response.getResponseContent());
            
            return MAPPER.readValue(response.getResponseContent(), ReportRegionDataRsp.class);
        }
        catch (JsonParseException e) {
            LOGGER.error("[ServiceException]: JsonParseException---{}", e.getMessage());
        }
        catch (JsonMappingException e) {
            LOGGER.error("[ServiceException]: JsonMappingException---{}", e.getMessage());
        }
        catch (IOException e) {
            LOGGER.error("[ServiceException]: IOException---{}", e.getMessage());
        }
        // Reached only after one of the logged parse or read failures above.
        return null;
    }
    
}
