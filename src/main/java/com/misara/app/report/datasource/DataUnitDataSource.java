/*
 * Supplies display-unit definitions read from dataunit.json in the report module's config
 * directory under the application root. The file is parsed on the first getConfigs call, and later
 * calls return the cached nested map.
 */
package com.misara.app.report.datasource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.framework.report.datasource.DataUnitConfig;
import com.ralledor.framework.report.dto.DataUnit;
import com.misara.cbb.sdk.json.JSONParser;

import java.io.File;
import java.util.Map;

/**
 * @功能描述：数据显示单位的SCHEMA DATA SOURCE
 */
public class DataUnitDataSource implements DataUnitConfig {
	private static final String CONF_DATA_DIR = DefaultEnvUtil
			.getAppRoot()
			+ File.separator
			+ "module"
			+ File.separator
			+ "misara_report"
			+ File.separator + "com.misara.app.report" + File.separator
			+ "config" + File.separator;

	private Map<String, Map<String, DataUnit>> keyPropMap;

	public Map<String, Map<String, DataUnit>> getConfigs() {
		if (keyPropMap == null) {
			File file = new File(CONF_DATA_DIR + "dataunit.json");

			keyPropMap = JSONParser.create().readValue(file,
					new ResultReference());
		}

		return keyPropMap;
	}

	public String getDataSourceName() {
		return "Misara";
	}

	/**
	 * This subclass keeps the full generic type Map<String, Map<String, DataUnit>> at runtime, so
	 * the parser can build the nested maps despite type erasure.
	 */
	static class ResultReference extends
			TypeReference<Map<String, Map<String, DataUnit>>> {
	}
}
