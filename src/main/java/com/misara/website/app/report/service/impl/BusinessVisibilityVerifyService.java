/*
 * Authenticates against an external verification service and redirects the caller's browser with
 * the token it issues. An XML config file at a fixed path supplies an admin account, the service
 * URL and a redirect base. The account is posted through a client set up for one-way
 * authentication, and the reqid field of the JSON reply becomes the token. An admin user record is
 * then fetched from a platform REST path, and both values are URL-encoded into the redirect query.
 * The servlet response is reached by reflection on a private field of the HttpContext. Parse, IO
 * and reflection errors are only logged, and the token read so far is returned.
 */
package com.misara.website.app.report.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.org.owasp.esapi.errors.AccessControlException;
import com.huawei.wsf.core.HWHttpUtilities;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.website.app.report.service.inf.IBusinessVisibilityService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * restful接口对外提供服务类
 */
@Component("businessVisibilityVerifyService")
public class BusinessVisibilityVerifyService implements IBusinessVisibilityService
{
    /**
     * 日志
     */
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportService.class);
    
    /**
     * 第三方版本认证信息位置URT所在的位置
     */
    private static final int URT_POSITION = 3;
    /**
     * 第三方版本认证信息拼接URI所在的位置
     */
    private static final int REDIR_URL_POSITION = 5;
    
    /**
     * Shared across calls; a Jackson ObjectMapper can serve concurrent readTree calls once it is
     * configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    
    @Override
    public String verifyWithSIG(HttpContext context) throws ServiceException {
        // 从xml配置文件拿到认证服务的基本信息,包装成http post请求发送出去
        String token = "";
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 下面的代码可以防止xxe漏洞
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse("module/misara_report/com.misara.app.report/config/verifyInfo.xml");
            NodeList verifyInfos = document.getChildNodes();
            // The odd indexes 1, 3 and 5 pick the first three child elements only when each
            // element is preceded by a whitespace text node, as in an indented file.
            NodeList nodes = verifyInfos.item(0).getChildNodes();
            String admin = nodes.item(1).getTextContent();
            String url = nodes.item(URT_POSITION).getTextContent();
            String redirectURL = nodes.item(REDIR_URL_POSITION).getTextContent();
            // 单向认证,建立连接
            SSLClientVerify client = new SSLClientVerify();
            client.initOneWay();
            // 执行http 连接验证
            String responseStr = client.doPost(url, admin);
            if (responseStr == null)
            {
                // A missing reply returns the literal string "null", which callers see as
                // different from the empty token returned when reqid is absent.
                return "null";
            }
            // 拿到响应数据，取出验证分配给我们的token信息
            JsonNode reqidNode = MAPPER.readTree(JsonSanitizer.sanitize(responseStr)).get("reqid");
            if (reqidNode == null)
            {
                LOGGER.error("verify response has no reqid");
                // token is still the empty string at this point.
                return token;
            }
            token = reqidNode.asText();
            RestfulParametes restParam = new RestfulParametes();
            restParam.putHttpContextHeader("Content-Type", "application/json");
            //请求path
            String adminurl = "/rest/plat/uam/v1/ex/users/admuser";
            LOGGER.warn("begain to get admin by restAdapter");
            // The raw response content of this GET becomes the reqname query value below.
            RestfulResponse res = new RestAdapter(RestfulBackendProxy.getRestful()).get(adminurl, restParam);
            //对于返回相应对象我们取出json字符串
            String adminStr = res.getResponseContent();
            LOGGER.warn("adminStr is {}", adminStr);
            // 通过反射取context的httpServletResponse属性
            Class<?> clazz = context.getClass();
            // getDeclaredField looks only at the runtime class itself, so a context class without
            // its own field of this name throws NoSuchFieldException, which is caught below.
            Field fieldResponse = clazz.getDeclaredField("httpServletResponse");
            // 因为是私有变量，这里要设置可访问权限
            AccessController.doPrivileged(new PrivilegedAction<Object>()
            {
                
                @Override
                public Object run() {
                    // Run inside doPrivileged so that a security manager checks this code's own
                    // permissions rather than those of its callers.
                    fieldResponse.setAccessible(true);
                    return null;
                }
            });
            // 通过反射拿到response的属性
            HttpServletResponse resultResponse = (HttpServletResponse)fieldResponse.get(context);
            
            // Both values are URL-encoded as UTF-8, so characters such as & and = in the admin
            // JSON do not split the query; redirectURL is used exactly as read.
            HWHttpUtilities.sendRedirect(resultResponse,
                redirectURL + "?request_locale=en_US&reqname=" + URLEncoder.encode(adminStr, "UTF-8") + "&reqid="
                    + URLEncoder.encode(token, "UTF-8"));
        }
        catch (ParserConfigurationException | IllegalAccessException | IOException | SAXException
            | NoSuchFieldException | AccessControlException e )
        {
            // The failure is swallowed; the method still returns the token, which is the reqid if
            // it was read before the failure.
            LOGGER.error("invoke field fail.{}", e.getMessage());
        }
        return token;
    }
    
}
