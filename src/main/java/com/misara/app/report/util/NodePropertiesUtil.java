/*
 * Loads the province and city code table by reading a UTF-8 JSON file under the application root
 * and deserializing it into ProvincesCitiesCode with the shared Jackson mapper.
 */
package com.misara.app.report.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.cbb.common.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NodePropertiesUtil {
    private final static Logger LOGGER = OssLogFactory.getLog(NodePropertiesUtil.class);

    private static final String CONFIG_PATH = "module/misara_report/com.misara.app.report/config";

    private static final String NODE_CODE_FILENAME = "province_city_code.json";

    public ProvincesCitiesCode getNodeCode() throws ServiceException {
        String strAppRoot = DefaultEnvUtil.getAppRoot();

        // The path is the app root, then CONFIG_PATH, then the file name, joined with the platform
        // separator.
        String configFileName = strAppRoot + File.separator + CONFIG_PATH + File.separator + NODE_CODE_FILENAME;
        // try-with-resources closes the reader chain whether parsing succeeds or throws.
        try(InputStream filestream = Files.newInputStream(Paths.get(configFileName));
            InputStreamReader readbufferstream = new InputStreamReader(filestream,
                "UTF-8");
            BufferedReader reader = new BufferedReader(readbufferstream))
        {
            return JsonUtil.getMapper().readValue(reader, ProvincesCitiesCode.class);
        }
        catch (IOException ex) {
            LOGGER.error("read ProvincesCitiesCode from file failed",ex.getMessage());
            // Any IOException, including a missing file or malformed JSON, reaches callers as a
            // ServiceException that carries no cause.
            throw new ServiceException("read ProvincesCitiesCode from file failed");
        }
    }
}
