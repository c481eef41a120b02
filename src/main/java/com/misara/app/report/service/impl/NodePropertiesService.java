/*
 * Holds a province and city code table, loaded once from a JSON file under the application root,
 * and answers whether a given province and city pair appears in it. The instance is a lazily
 * created singleton: the first call to getInstance or getNodeCode runs the constructor, which
 * reads and parses the file. Later calls reuse that result, and a failed read leaves the table
 * null for the life of the process. The static isContainCity overloads read the table through
 * getNodeCode, and isEmpty decides which names count as missing.
 */
package com.misara.app.report.service.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.ralledor.app.sbf.report.bean.CityCode;
import com.ralledor.app.sbf.report.bean.ProvincesCitiesCode;
import com.misara.cbb.common.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NodePropertiesService {
    private static final Logger LOGGER = OssLogFactory.getLog(NodePropertiesService.class);

    private static final String CONFIG_PATH = "module/com.misara.srv.datacollector/config";

    private static final String NODE_CODE_FILENAME = "province_city_code.json";

    private ProvincesCitiesCode provincesCitiesCode;

    /**
     * Private, so the only instance is the one created by the holder class.
     */
    private NodePropertiesService() {
        String strAppRoot = DefaultEnvUtil.getAppRoot();
        String configFileName = strAppRoot + File.separator + CONFIG_PATH + File.separator + NODE_CODE_FILENAME;
        LOGGER.error("configFileName is {}", configFileName);
        // The path is
        // <appRoot>/module/com.misara.srv.datacollector/config/province_city_code.json. If
        // reading fails, the table stays null and getNodeCode returns null.
        try (InputStream filestream = Files.newInputStream(Paths.get(configFileName));
                InputStreamReader readbufferstream = new InputStreamReader(filestream, "UTF-8");
                BufferedReader reader = new BufferedReader(readbufferstream)) {
            provincesCitiesCode = JsonUtil.fromReader(reader, ProvincesCitiesCode.class);
        } catch (IOException ex) {
            LOGGER.error("read ProvincesCitiesCode from file failed");
        }
    }

    public static ProvincesCitiesCode getNodeCode() {
        return getInstance().getProvincesCitiesCode();
    }

    public static NodePropertiesService getInstance() {
        return NodePropertiesServiceAdpter.nodePropertiesService;
    }

    //判断是否包含
    public static boolean isContainCity(boolean isCheck, String provinceName, String cityName) {
        // Names that isEmpty treats as empty give false first, even when isCheck is false; with
        // isCheck false any other pair gives true. With isCheck true a pair matches when cityName
        // contains some entry's city name and provinceName contains that same entry's province
        // name, so longer names holding the listed ones as substrings still match. A missing table
        // or city list gives false.
        if (isEmpty(provinceName) || isEmpty(cityName)) {
            return false;
        }
        if (isCheck) {
            LOGGER.info("NodePropertiesService isContainCity start");
            boolean isContain = false;
            ProvincesCitiesCode provincesCitiesCode = NodePropertiesService.getNodeCode();
            if (provincesCitiesCode == null)
                return false;
            List<CityCode> cityCodes = provincesCitiesCode.getCities();
            if (cityCodes == null)
                return false;
            LOGGER.info("NodePropertiesService isContainCity cityCodes:{}", cityCodes.size());
            for (CityCode code : cityCodes) {
                // Example: an entry with city "Alpha" and province "North" matches cityName "Alpha
                // City" with provinceName "North Province", but not provinceName "South".
                if (cityName.contains(code.getCityName()) && provinceName.contains(code.getProvinceName())) {
                    isContain = true;
                    break;
                }
            }
            return isContain;
        }
        return true;
    }

    public static boolean isContainCity(boolean isCheck, String provinceName, String cityName, String currentProvince, String currentCity) {
        // provinceName and cityName must be non-null, since equals is called on them. The pair
        // must equal the current pair exactly before the table check runs; otherwise the result is
        // false.
        if (provinceName.equals(currentProvince) && cityName.equals(currentCity)) {
            return isContainCity(isCheck, provinceName, cityName);
        }
        return false;
    }

    /**
     * null, "", the literal text "null" and "--" all count as empty; whitespace-only strings do
     * not, since StringUtils.isEmpty does not trim.
     */
    public static boolean isEmpty(String inputStr) {
        return StringUtils.isEmpty(inputStr) || "null".equals(inputStr) || "--".equals(inputStr);
    }

    public ProvincesCitiesCode getProvincesCitiesCode() {
        return provincesCitiesCode;
    }

    /**
     * JVM class initialization runs this initializer once, on the first access from getInstance,
     * which gives lazy, once-only construction without explicit locking.
     */
    private static class NodePropertiesServiceAdpter {
        private static NodePropertiesService nodePropertiesService = new NodePropertiesService();
    }
}
