/*
 * Fetches resource specifications from the sysconfig REST service and reshapes them into the
 * report framework's KVPair, Resource and MetaInfo objects. It also reads two JSON files from the
 * module config directory to answer key-parameter and resource-relation lookups. Each remote call
 * builds its own RestAdapter, and caught exceptions are logged and give a null result. The config
 * files are read lazily and cached in fields, and the relation list feeds two derived maps that
 * are built on first use.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.ralledor.framework.report.dto.KVPair;
import com.ralledor.framework.report.dto.MetaInfo;
import com.ralledor.framework.report.dto.Resource;
import com.misara.app.report.datasource.inf.IResourceProvider;
import com.misara.app.report.model.historydata.ResRelation;
import com.misara.app.report.util.Util;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.cbb.common.util.RestTransferUtil;
import com.misara.cbb.sdk.json.JSONParser;
import com.misara.cbb.sysconfig.module.IndicatorSpecification;
import com.misara.cbb.sysconfig.module.PropertySpecification;
import com.misara.cbb.sysconfig.module.ResourceSpecification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 获取资源数据(资源描述信息)
 * 
 */
@Service
public class ResourceProvider implements IResourceProvider
{
    /**
     * Prefixes and separator for MetaInfo labels: resource type 5 with indicator 12 gives
     * "R5.I12", and with property 3 gives "R5.P3".
     */
    private static final String RES_TYPE_PREFIX = "R";
    
    private static final String PROPERTY_PREFIX = "P";
    
    private static final String INDICATOR_PREFIX = "I";
    
    private static final String CONNECTOR = ".";
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ResourceProvider.class);  
    
    /**
     * Built once at class load under the application root, and ends with a separator so that file
     * names can be appended directly.
     */
    private static final String CONF_DATA_DIR = DefaultEnvUtil.getAppRoot() + File.separator + "module" + File.separator + "misara_report" + File.separator + "com.misara.app.report" + File.separator + "config" + File.separator;
    
    /**
     * Contents of keyParamMap.json, kept after the first successful read for the life of this
     * bean.
     */
    private Map<String, String> keyPropMap;
    
    /**
     * Parsed resRelation.json; while the read yields null this stays null and the file is read
     * again on the next call.
     */
    private List<ResRelation> resRelations;
    
    /**
     * Maps a source type ID, as a decimal string, to the source property names of its relations.
     */
    private volatile Map<String, Set<String>> resType2SrcRelaField;

    /**
     * Relations keyed "src_dst" from the int type IDs, e.g. "5_6".
     */
    private volatile Map<String, ResRelation> resType2Relation;
    
    /**
     * Jackson type tokens that carry the generic Map and List types into JSONParser.readValue,
     * which type erasure would otherwise lose.
     */
    static class ResultReference extends TypeReference<Map<String, String>>
    {
        
    }
    
    static class  ResRelationReference extends TypeReference<List<ResRelation>>
    {
       
    }
    
    /**
     * Returns name/ID pairs for a fixed set of resource type IDs, sent together in one request; a
     * failed or empty query gives an empty list, because convert2ResList maps null to empty.
     */
    public List<KVPair> getSupportResList()
    {
        // 需要查询规格信息的资源类型ID
        List<Integer> solutionList = new ArrayList<Integer>();
        solutionList.add(1000);
        solutionList.add(1020);
        solutionList.add(1030);
        solutionList.add(1040);
        solutionList.add(10000);
        solutionList.add(5000);
        solutionList.add(6000);
        solutionList.add(7000);
        solutionList.add(8000);
        solutionList.add(9000);
        List<ResourceSpecification> resourceList = queryResourceInfo(solutionList);
        List<KVPair> resourceAllList = convert2ResList(resourceList);
        LOGGER.warn("[End], getSupportResList end.");
        return resourceAllList;
    }
    
    /**
     * 根据资源Id查询资源规格信息
     * 
     * @param solutionList
     */
    private List<ResourceSpecification> queryResourceInfo(List<Integer> solutionList)
    {
        // Stays null unless the whole chain succeeds: a null response, a body without a "response"
        // entry, or any caught exception all give null.
        List<ResourceSpecification> resSpec = null;
        try
        {
            ObjectMapper om = new ObjectMapper();
            // The ID list becomes one JSON array string such as "[1000,1020]" for the solution_ids
            // parameter.
            String val = om.writeValueAsString(solutionList);
            //key-value方式传递参数
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.put("solution_ids", val);
            RestfulResponse response = null;
            try
            {
                LOGGER.warn("[Commoninfo]: queryResourceInfo, solutionID: {}", val);
                RestAdapter restAdapter1 = new RestAdapter(RestfulBackendProxy.getRestful());            
                response = restAdapter1.get("/rest/misaRa/svc-sysconfig/v1/model/res_spec", restfulParametes);
                if(null == response)
                {
                    return null;
                }
                // The envelope is read as a plain Map, and its "response" entry holds the
                // specification list as a nested JSON string that Util parses in a second step.
                @SuppressWarnings("unchecked")
                Map<String, String> result = JsonUtil.fromJson(response.getResponseContent(), Map.class);
                if(null == result || null == result.get("response"))
                {
                    LOGGER.warn("[NULL], queryResourceInfo result is null. val {}", val);
                    return null;
                }
                String resultJsonString = result.get("response");
                resSpec = Util.parseJsonToResSpecificationList(resultJsonString);
                LOGGER.warn("[Commoninfo]: queryResourceInfo to report: {}", response.getResponseContent());            
            }
            catch (ServiceException e)
            {
               LOGGER.error("[ServiceException]: queryResourceInfo from service failed {}", e.getMessage()); 
            }
        }
        catch (JsonGenerationException e)
        {
            LOGGER.error("[ServiceException]: queryResourceInfo to report: {}", e.getMessage()); 
        }
        catch (IOException e)
        {
            LOGGER.error("[ServiceException]: queryResourceInfo from service failed {}", e.getMessage()); 
        }
        
        return resSpec;
    }


    /**
     * Returns a one-element list holding only the given type ID.
     */
    public List<String> getRelativeRes(String resTypeID)
    {
       List<String> relativeList = new ArrayList<String>();
       //TODO 返回指定网元ID 诸如(5001) 下关联的网元ID(6200) 
       relativeList.add(resTypeID);
       return relativeList;
    }

    /**
     * Fetches one specification from the license endpoint and converts it; a ServiceException, or
     * a null specification from the parser, gives null.
     */
    public Resource getResByID(String resTypeID)
    {
        RestfulParametes restfulParametes = new RestfulParametes();
        Resource resource = null;
        try
        {
            LOGGER.warn("[Commoninfo]:getResSpecById: {}", resTypeID);
            RestAdapter restAdapter1 = new RestAdapter(RestfulBackendProxy.getRestful());            
            RestfulResponse response = restAdapter1.get("/rest/misaRa/svc-sysconfig/v1/license/res_spec/" + resTypeID, restfulParametes);
            ResourceSpecification resSpec = Util.parseJsonToResSpecification(response.getResponseContent());
            LOGGER.warn("[ResponseObj]:getResSpecById from service: {}", response.getResponseContent());
            resource = convert2Resource(resSpec);
            JSONParser.log("getResource to report", resource);
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: getResSpecById from service failed {}", e.getMessage());            
        }
        return resource;
    }
    
    
    /**
     * One KVPair per specification, with the name as name and the numeric ID as a string value, in
     * input order.
     */
    private List<KVPair> convert2ResList(List<ResourceSpecification> resList) 
    {
        if(Util.isNullOrEmpty(resList))
        {
            LOGGER.warn("[NULL], get getSupportResList from srv is null");
            return new ArrayList<KVPair>();
        }
        List<KVPair> result = new ArrayList<KVPair>(resList.size());
        KVPair kvpair = null;
        for(ResourceSpecification resSpec:resList)
        {
            kvpair = new KVPair();
            kvpair.setName(resSpec.getName());
            kvpair.setValue(String.valueOf(resSpec.getID()));
            result.add(kvpair);
        }
        return result;
    }

    /**
     * Indicator and property labels get the resource type in their prefix, so type 5 gives "R5.I"
     * and "R5.P" and labels of different types stay distinct.
     */
    private Resource convert2Resource(ResourceSpecification resSpec) 
    {
        if(resSpec == null)
        {
            LOGGER.warn("[NULL], get ResourceSpecification from srv is null");
            return null;
        }
        Resource resource = new Resource();
        String resTypeID = String.valueOf(resSpec.getID() );
        resource.setType(resTypeID);
        resource.setName(resSpec.getName());
        resource.setIndicators(getIndicatorList(RES_TYPE_PREFIX + resTypeID + CONNECTOR + INDICATOR_PREFIX, resSpec.getIndicatorSpecificationList()));
        resource.setProperties(getPropertyList(RES_TYPE_PREFIX + resTypeID + CONNECTOR + PROPERTY_PREFIX, resSpec.getPropertySpecificationList()));
        return resource;
    }

    /**
     * Each indicator becomes a MetaInfo named prefix plus ID, valued with the bare ID, with its
     * data type and unit; a null list gives an empty result.
     */
    private List<MetaInfo> getIndicatorList(String labelPrefix, List<IndicatorSpecification> indicators) 
    {
        if(indicators == null)
        {
            return  new ArrayList<MetaInfo>();
        }
        List<MetaInfo> result = new ArrayList<MetaInfo>(indicators.size());
        MetaInfo kv = null;
        for(IndicatorSpecification indicator : indicators)
        {
            kv = new MetaInfo();
            String indicatorID = String.valueOf(indicator.getId()) ;
            kv.setName(labelPrefix + indicatorID);
            kv.setValue(indicatorID);
            kv.setDatatype(indicator.getDataType());
            kv.setDataUnit(indicator.getUnit());
            result.add(kv);
        }
        return result;
    }

    /**
     * Same shape as getIndicatorList, but without a data type or unit.
     */
    private List<MetaInfo> getPropertyList(String labelPrefix, List<PropertySpecification> properties)
    {
        if(properties == null)
        {
            return  new ArrayList<MetaInfo>();
        }
        List<MetaInfo> result = new ArrayList<MetaInfo>(properties.size());
        MetaInfo kv = null;
        for(PropertySpecification property : properties)
        {
            kv = new MetaInfo();
            String propertyID = String.valueOf(property.getId());
            kv.setName(labelPrefix + propertyID);
            kv.setValue(propertyID);
            result.add(kv);
        }
        return result;
    }


    /**
     * The first call reads the file and later calls return the cached map; if the read gives null,
     * the next call reads the file again.
     */
    public Map<String, String> getKeyMap()
    {
        if(keyPropMap == null)
        {
            File file = new File(CONF_DATA_DIR + "keyParamMap.json");
            keyPropMap = JSONParser.create().readValue(file, new ResultReference());
        }
        return keyPropMap;
    }

    /**
     * Source property names of the relations whose source type equals resType. A type with no
     * relation gives null, while having no relations at all gives an empty set.
     */
    public Set<String> getSrcRelateField(String resType)
    {
        // Rebuilt while the map is null or empty; it is assembled locally and published in one
        // volatile write, so readers see either no map or a complete one.
        if(null == resType2SrcRelaField || resType2SrcRelaField.isEmpty())
        {
            List<ResRelation> relations = getResRelations();
            Set<String> fields = null;
            
            if(!relations.isEmpty())
            {
                Map<String, Set<String>> fieldMap = new HashMap<String, Set<String>>();
                for(ResRelation resRelation : relations)
                {
                    int srcResType = resRelation.getSrcResType();
                    // The first relation for a type creates its set and later relations add to it;
                    // duplicate property names collapse in the set.
                    fields = fieldMap.get(String.valueOf(srcResType));
                    if(fields == null)
                    {
                        fields = new HashSet<String>();
                        fieldMap.put(String.valueOf(srcResType), fields);
                    }
                    fields.add(resRelation.getSrcProperty());
                }
                resType2SrcRelaField = fieldMap;
            }
        }
        
        Set<String> result = resType2SrcRelaField == null?new HashSet<String>():resType2SrcRelaField.get(resType);
        LOGGER.warn("[Commoninfo]: getSrcRelateField: {}", result);
        return result;
    }

    /**
     * Looks up a relation by its "src_dst" key; if two relations share a pair, the later one in
     * the file wins.
     */
    public ResRelation getRelation(String srcType, String dstType)
    {
        String key = srcType + "_" + dstType;
        if(resType2Relation == null)
        {
            List<ResRelation> relations = getResRelations();
            Map<String, ResRelation> relationMap = new HashMap<String, ResRelation>();
            
            if(!relations.isEmpty())
            {
                for(ResRelation resRelation : relations)
                {
                    int srcResType = resRelation.getSrcResType();
                    int dstResType = resRelation.getDstResType();
                    relationMap.put(srcResType + "_" + dstResType, resRelation);
                }
            }
            // Assigned even when there are no relations, so this map is built only once, unlike
            // resType2SrcRelaField, which is rebuilt while empty.
            resType2Relation = relationMap;
        }
        
        return resType2Relation.get(key);
    }
    
    /**
     * Callers always get a non-null list: a null read result is replaced by a fresh empty list,
     * which is not cached.
     */
    private List<ResRelation> getResRelations()
    {
        if(resRelations == null)
        {
            File file = new File(CONF_DATA_DIR + "resRelation.json");
            resRelations = JSONParser.create().readValue(file, new ResRelationReference());
        }
        
        if(resRelations == null)
        {
            return new ArrayList<ResRelation>();
        }
        return resRelations;
    }
    
    /**
     * A null or empty ID gives null before any remote call is made.
     */
    public ResourceSpecification getResourceSpecification(String resourceSpeId){
        LOGGER.warn("[Begin], getResourceSpecification start.");
        if(StringUtils.isEmpty(resourceSpeId))
        {
            LOGGER.error("[Commonerror]: get getSupportResList from srv is null");
            return null;
        }

        ResourceSpecification result = queryResourceInfoByResourceSpecId(resourceSpeId);
        LOGGER.warn("[End], getResourceSpecification end.");     
        return result;
    }

    /**
     * Single-ID lookup on the model endpoint: the ID is appended to the path and the body is
     * parsed as one specification; a null response or a ServiceException gives null.
     */
    private ResourceSpecification queryResourceInfoByResourceSpecId(String resourceSpeId)
    {
        ResourceSpecification resSpec = null;
        try
        {
            RestfulParametes restfulParametes = new RestfulParametes();
            LOGGER.warn("[Commoninfo]:queryResourceInfoByResourceSpecId, resourceSpeId: {}", resourceSpeId);
            RestAdapter restAdapter1 = new RestAdapter(RestfulBackendProxy.getRestful());            
            RestfulResponse response = restAdapter1.get("/rest/misaRa/svc-sysconfig/v1/model/res_spec/" + resourceSpeId, restfulParametes);
            if(null == response)
            {
                return null;
            }
            LOGGER.warn("[Commoninfo]: queryResourceInfoByResourceSpecId response from model = {}", response.getResponseContent());            
            resSpec = Util.parseJsonToResSpecification(response.getResponseContent());
            LOGGER.warn("[Commoninfo]: queryResourceInfoByResourceSpecId resSpec = {}", RestTransferUtil.tansferRequest(resSpec));            
    
        }
        catch (ServiceException e)
        {
            LOGGER.error("[ServiceException]: queryResourceInfoByResourceSpecId from service failed {}", e.getMessage());            
        }
        return resSpec;
    }


}
