/*
 * Sends the caller on to one of two external systems chosen by a type parameter, and for one of
 * them returns a token. verifyAndRedirect2OtherSystem checks the type, treats an empty type as
 * "sig", and loads that system's entry from a JSON config file that is read again on every call.
 * For "sig", processSig posts the configured user to the configured URL, reads "reqid" from the
 * JSON reply and redirects with it appended. For "misaRa", the configured redirect URL is used as
 * is and no token is produced. Both redirects write to a servlet response pulled out of the
 * HttpContext by reflection, and errors there are only logged.
 */
package com.huawei.clouddragon.utrafficreportservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.clouddragon.utrafficreportservice.delegate.BusinessVisibilityServiceDelegate;
import com.huawei.org.owasp.esapi.errors.AccessControlException;
import com.huawei.wsf.core.HWHttpUtilities;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.JsonUtil;
import com.misara.website.app.report.service.common.ThirdSystem;
import com.misara.website.app.report.service.impl.SSLClientVerify;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * BusinessVisibilityServiceDelegate's impl
 *
 */
@Component
public class BusinessVisibilityServiceDelegateImpl implements BusinessVisibilityServiceDelegate {
    
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(BusinessVisibilityServiceDelegateImpl.class);
    
    /**
     * Resolved once, when the class loads, from the application root; the file is a JSON object
     * keyed by system type.
     */
    private static final String CONGIF_PATH =
        DefaultEnvUtil.getAppRoot() + File.separator + "module/misara_report/com.misara.app.report/config/verifyInfo.json";
   
    //type of sig
    private static final String SYSTEM_SIG = "sig";
    
    //type of misaRa
    private static final String SYSTEM_MISARA = "misaRa";
    
    /**
     * The only type values accepted; anything else that is not empty is rejected with a 400.
     */
    private static final List<String> SYSTEM_TYPES = Arrays.asList(SYSTEM_SIG, SYSTEM_MISARA);

    /**
     * A single shared mapper, used only for readTree on reply bodies.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    
    //http requset errCode
    private static final int BAD_CODE = 400;
    
    /**
     * Keeps the generic Map<String, ThirdSystem> type available at runtime so the config file can
     * be read as a typed map.
     */
    static class ResultReference extends TypeReference<Map<String, ThirdSystem>> {}

    /**
     * verifyAndRedirect2OtherSystem
     *
     * @param context context
     * @param type type 
     * @return String
     * @throws ServiceException exception
     */
    public String verifyAndRedirect2OtherSystem(HttpContext context, String type) throws ServiceException {
        // Examples: "foo" is rejected here, "" and null pass on to the default below, and "misaRa"
        // is used as is.
        if (StringUtils.isNotEmpty(type) && !SYSTEM_TYPES.contains(type)) {
            // 不在范围内，非法请求
            LOGGER.warn("incorrect param");
            throw new ServiceException("1000006", BAD_CODE);
        }
        String tmpType = type;
        // After the check above, only an empty type can reach this branch, and it becomes "sig".
        if (StringUtils.isEmpty(type) || !SYSTEM_TYPES.contains(type)) {
            tmpType = SYSTEM_SIG;
        }
        
        // Stays "" for misaRa, because that path only redirects and sets no token.
        String token = "";
        ThirdSystem thirdSystem = getThirdSystemConfig(tmpType);
        switch (tmpType) {
            case SYSTEM_SIG:
                token = processSig(context, thirdSystem);
                break;
            case SYSTEM_MISARA:
                forward2redirectUrl(context, thirdSystem.getRedirectURL());
                break;
            default:
                token = processSig(context, thirdSystem);
        }
        return token;
    }
    
    /**
     * getThirdSystemConfig
     *
     * @param type type
     * @return ThirdSystem
     */
    private ThirdSystem getThirdSystemConfig(String type) {
        Map<String, ThirdSystem> configs =
            JsonUtil.fromFile(new File(CONGIF_PATH), new ResultReference());
        
        // Returns null when the file has no entry for this type.
        return configs.get(type);
    }

  /**
     * processSig
     *
     * @param context context
     * @param config config
     * @return String
     */
    private String processSig(HttpContext context, ThirdSystem config) {
        String admin = config.getUser();
        String url = config.getUrl();
        // A new client is built and initialised with initOneWay on every call, before doPost.
        SSLClientVerify client = new SSLClientVerify();
        client.initOneWay();

        // 注入收发器
        String responseStr = null;
        try {
            responseStr = client.doPost(url, admin);
        } catch (IOException e) {
            LOGGER.error("post error,{}", e.getMessage());
        }
        // 接收处理
        if (StringUtils.isEmpty(responseStr)) {
            // A failed or empty post returns null without any redirect.
            return null;
        }
        
        String token = null;
        try {
            // The reply is passed through JsonSanitizer so that loosely formed JSON still parses
            // into a tree.
            JsonNode reqidNode = MAPPER.readTree(JsonSanitizer.sanitize(responseStr)).get("reqid");
            if (reqidNode == null) {
                LOGGER.error("reqid missing in responseStr");
                // A reply with no "reqid" field also ends without a redirect.
                return null;
            }
            token = reqidNode.asText();
        } catch (IOException e) {
            LOGGER.error("read responseStr failed");
        }
        
        //跳转到业务可见性
        String redirectURL = config.getRedirectURL();
        // For a token "abc" the target is the configured redirect URL followed by "&reqid=abc".
        forward2redirectUrl(context, redirectURL + "&reqid=" + token);
        
        return token;
    }

    /**
     * forward2redirectUrl
     *
     * @param context context
     * @param redirectUrl redirectUrl
     */
    private void forward2redirectUrl(HttpContext context, String redirectUrl) {
        // 请求转发
        try {
            Class<?> clazz = context.getClass();
            // getDeclaredField looks only at fields declared on the exact runtime class of the
            // context, not on its superclasses.
            Field fieldResponse = clazz.getDeclaredField("httpServletResponse");
            fieldResponse.setAccessible(true);
            HttpServletResponse resultResponse = (HttpServletResponse) fieldResponse.get(context);
            HWHttpUtilities.sendRedirect(resultResponse, redirectUrl);
        }
        catch (NoSuchFieldException e) {
            // All four failures are logged and swallowed, so the caller still returns its token
            // even when no redirect was sent.
            LOGGER.error("invoke field fail.{}", e.getMessage());
        }
        catch (IllegalAccessException e) {
            LOGGER.error("illeagally access.{}", e.getMessage());
        }
        catch (IOException e) {
            LOGGER.error("input or output fail {}", e.getMessage());
        }
        catch (AccessControlException e) {
            LOGGER.error("AccessControlException {}", e.getMessage());
        }
    }
}
