/*
 * Asks the report backend for the generation status of an exported file, after rejecting null
 * names, invalid names and names that ParamCheck.checkHexadecimal flags. When the backend answers
 * 200 with the body "-1", a failed-generation entry is written to the export operation log. That
 * entry holds the file name and a localized message. The backend body is returned as it is, or "0"
 * when no response arrives.
 */
package com.misara.website.app.report.service.impl;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.misara.cbb.common.util.SysEnvironment;
import com.misara.website.app.report.service.common.ExportOperationLogUtil;
import com.misara.website.app.report.service.common.ParamCheck;
import com.misara.website.app.report.service.inf.IFileManagerService;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * 导出文件管理
 */
@Component("fileManagerWebsiteService")
public class FileManagerService implements IFileManagerService
{
    /**
     * ossLog
     */
    private static final Logger LOGGER = OssLogFactory.getLogger(FileManagerService.class);

    @Override
    public String getFileStatus(HttpContext context,String fileName) throws ServiceException
    {
        // A failure in any of these checks throws error code 1000006 with status 400.
        if (null == fileName || ParamCheck.checkParaInvalid(fileName) || ParamCheck.checkHexadecimal(fileName))
        {
            LOGGER.warn("[NULL]param is null");
            throw new ServiceException("1000006", HttpServletResponse.SC_BAD_REQUEST);
        }

        RestfulParametes restfulParametes = new RestfulParametes();
        // Sent to the GET as the fileName parameter.
        restfulParametes.put("fileName", fileName);
       
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                "/rest/utrafficreportservice/v1/export/filestatus", restfulParametes);
        if(null != response  && response.getStatus() == 200 && response.getResponseContent() != null
            && "-1".equals(response.getResponseContent())){
            Locale loc = SysEnvironment.getLocale();
            // The file name passes through ParamCheck.dealHexadecimal before it goes into the
            // message, and the message uses the system locale rather than the request's locale.
            String failMassage = ParamCheck.dealHexadecimal(fileName) + " " + ResourceUtil.getMessage("com.misara.report.generationFail", loc);
            ExportOperationLogUtil.addExportOperationLog(context.getHttpServletRequest(), failMassage,false);
        }
        if (response != null)
        {
            LOGGER.warn("[Commoninfo]: look flow data by resp: {}",response.getResponseContent());
            return response.getResponseContent();
        }
        return "0";
    }
}
