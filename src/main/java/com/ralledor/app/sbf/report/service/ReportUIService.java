/*
 * Loads two lists once, in the constructor: data source descriptions from a JSON file in the
 * application root's pub directory, and supported chart types from a classpath resource beside
 * this class. Chart types are read first, then descriptions. A failed read is logged and leaves an
 * empty list, so a missing or malformed file does not stop construction. Both getters return a new
 * list each time, so changing a returned list does not change the stored one.
 */
package com.ralledor.app.sbf.report.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.clouddragon.utrafficreportservice.model.ChartTypesDto;
import com.ralledor.framework.report.dto.DsDescDto;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.misara.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 界面的相关展示服务
 */
@Component
public class ReportUIService {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportUIService.class);

    private static final String FILE_NAME = "datasource.json";
    /**
     * Set in the constructor and never null afterwards, since every path in initSupportCharts
     * assigns a list.
     */
    private List<ChartTypesDto> supportTypes;
    private List<DsDescDto> dsDescList;

    /**
     * Named subclasses of TypeReference keep the generic element type, so Jackson builds DsDescDto
     * or ChartTypesDto elements instead of plain maps.
     */
    static class DsDescDtoReference extends TypeReference<List<DsDescDto>> {
    }

    static class ChartTypesDtoReference extends TypeReference<List<ChartTypesDto>> {
    }

    public ReportUIService() {
        initSupportCharts();
        initDescList();
    }

    private void initDescList() {
        List<String> filePathList = new ArrayList<String>();
        // Only one path is added, but the loop below reads every path in the list and appends each
        // file's entries in order.
        filePathList.add(SysEnvironment.getAppRoot() + File.separator + "pub" + File.separator + FILE_NAME);
        dsDescList = new ArrayList<DsDescDto>();
        ObjectMapper mapper = new ObjectMapper();
        for (String filePath : filePathList) {
            dsDescList.addAll(generateDSDesc(filePath, mapper));
        }
    }

    private List<DsDescDto> generateDSDesc(String file, ObjectMapper mapper) {
        List<DsDescDto> list = null;
        try {
            // The null check after the catch covers two cases: an IOException leaves list null,
            // and a file whose JSON is the literal null also yields null. Either way the caller
            // gets an empty list.
            list = mapper.readValue(new File(file), new DsDescDtoReference());
        } catch (IOException e) {
            LOGGER.error("init datasource desc failed, IOException.");
        }

        if (null == list) {
            list = new ArrayList<DsDescDto>();
        }

        return list;
    }

    private void initSupportCharts() {
        ObjectMapper mapper = new ObjectMapper();
        // A relative resource name is resolved against this class's package. A missing resource
        // gives a null stream and so an empty list, and try-with-resources closes the stream when
        // one was found.
        try (InputStream in = getClass().getResourceAsStream("supportCharts.json");) {
            supportTypes = (null == in) ? new ArrayList<ChartTypesDto>() : mapper.readValue(in, new ChartTypesDtoReference());
        } catch (IOException e) {
            LOGGER.error("init supportCharts error");
            supportTypes = new ArrayList<ChartTypesDto>();
        }
    }

    public List<DsDescDto> getDsDesc() {
        return new ArrayList<DsDescDto>(dsDescList);
    }

    public List<ChartTypesDto> getSupportChartTypes() {
        return new ArrayList<ChartTypesDto>(supportTypes);
    }
}
