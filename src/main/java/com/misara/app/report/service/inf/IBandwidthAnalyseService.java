/*
 * Declares a single export contract that takes an analysis template, a String-to-Integer map and a
 * target path, and returns a String.
 */
package com.misara.app.report.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.app.report.bandwidthanalyse.model.AnalyseExportTemplate;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 核心网带宽供需分析导出服务
 * 包含如下内容：
 * 1.导入板卡信息，遍填写带宽量类型（交换带宽、接口带宽、交互带宽），导出EXCEL
 * 
 */
@Service
public interface IBandwidthAnalyseService {
    
	/**
	 * The caller chooses the output location through filePath, and failures are declared as the
	 * checked ServiceException.
	 */
	String exportAnalyseData(AnalyseExportTemplate template, 
			Map<String, Integer> dataFunction,String filePath) throws ServiceException;
}
