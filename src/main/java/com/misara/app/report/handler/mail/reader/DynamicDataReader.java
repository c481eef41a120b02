/*
 * Builds a report model from already-queried monitoring results: one header row of display names
 * and one data row per returned object, with values in the same column order as the header.
 * generateModel runs processHeaderData first, which fills idList with a typed key for each named
 * header column, and then processDataList, which reads each object's values by those keys, so the
 * data step depends on the header step having run. Two flags control the rest: one appends time
 * and period columns to the header and to every row, and the other caps how many objects are taken
 * from each result.
 */
package com.misara.app.report.handler.mail.reader;

import com.huawei.bsp.biz.util.FileResourceUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.framework.report.dto.ObjectInfo;
import com.ralledor.framework.report.dto.QueryResultDto;
import com.misara.app.report.handler.mail.model.DataValue;
import com.misara.app.report.handler.mail.model.HeaderValue;
import com.misara.app.report.handler.mail.model.ReportModel;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * @ClassName DynamicDataReader
 * @Description 从集合中动态生成模型:动态图表
 */
public class DynamicDataReader implements DataReader {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(DynamicDataReader.class);
    /**
     * A threshold status equal to this text marks a cell as over its limit.
     */
    private static final String OVER_FLAG = "Critical";
    private static final String I_ID = "i_id";
    private static final String P_ID = "p_id";
    private static final String O_ID = "o_id";
    private static final String G_ID = "g_id";
    private static final String REPROT_DESC = "report_res_description.properties";
    private static final String REPORT_TIME = "report.res.time";
    private static final String REPORT_PERIOD = "report.res.period";
    private final List<QueryResultDto> datalist;
    private final List<Map<String, String>> header;
    private final String period;
    /**
     * Holds "prefix:id" keys in header-column order, rebuilt by processHeaderData and read by
     * processDataList; while it is empty, rows carry no indicator or property values.
     */
    private List<String> idList = new ArrayList<>();
    private boolean extraTimeLineFlag = true;
    private boolean previewTableFlag = true;

    /**
     * Lets the caller choose whether to add the time and period columns and whether to cap rows
     * per result.
     */
    public DynamicDataReader(final List<QueryResultDto> datalist, List<Map<String, String>> header,String period, boolean extraTimeLineFlag, boolean previewTableFlag) {
        this.datalist = datalist;
        this.header = header;
        this.period = period;
        this.extraTimeLineFlag = extraTimeLineFlag;
        this.previewTableFlag = previewTableFlag;
    }

    /**
     * Leaves both flags at their default of true.
     */
    public DynamicDataReader(List<QueryResultDto> datalist, List<Map<String, String>> header, String period) {
        this.datalist = datalist;
        this.header = header;
        this.period = period;
    }

    @Override
    public ReportModel generateModel() {
        ReportModel reportModel = new ReportModel();
        reportModel.setColumnList(processHeaderData(header));
        reportModel.setDataList(processDataList(datalist, period));
        return reportModel;
    }


    private List<List<HeaderValue>> processHeaderData(List<Map<String, String>> allNameMap) {

        // A null header leaves the model's column list null and idList empty.
        if (allNameMap == null) {
            LOGGER.error("headerData null");
            return null;
        }

        List<List<HeaderValue>> headList = new ArrayList<>();
        headList.add(new ArrayList<>());
        idList = new ArrayList<>();
        // Maps without a non-empty "name" add neither a column nor a key, so header columns and
        // keys stay in step one for one.
        for (Map<String, String> headMap : allNameMap) {
            String name = headMap.get("name");
            if (name != null && !name.isEmpty()) {
                HeaderValue columValue = new HeaderValue();
                columValue.setValue(name);
                headList.get(0).add(columValue);
                // The key type is chosen in a fixed order (i_id, then p_id, then g_id, then o_id);
                // for example {name: "CPU", p_id: "cpu"} gives the key "p_id:cpu".
                if (headMap.get(I_ID) != null) {
                    idList.add(I_ID + ":" + headMap.get(I_ID));
                } else if (headMap.get(P_ID) != null) {
                    idList.add(P_ID + ":" + headMap.get(P_ID));
                } else if (headMap.get(G_ID) != null) {
                    // group ids are read from the properties like p_id
                    idList.add(P_ID + ":" + headMap.get(G_ID));
                } else {
                    idList.add(O_ID + ":" + headMap.get(O_ID));
                }
            }
        }

        if (extraTimeLineFlag) {
            addHeadList(headList);
        }

        return headList;
    }

    private List<List<DataValue>> processDataList(List<QueryResultDto> datalist, String period) {

        List<List<DataValue>> result = new LinkedList<>();

        if (null != datalist && !datalist.isEmpty()) {
            for (QueryResultDto queryResultDto : datalist) {

                List<ObjectInfo> info = queryResultDto.getData();
                if (info != null) {
                    // The cap applies to each result separately: results with 15 and 4 objects
                    // give 10 + 4 = 14 rows when previewing.
                    int showSize = previewTableFlag ? ROW_TOP_SIZE : info.size();
                    for (int i = 0; i < Math.min(info.size(), showSize); i++) {
                        ObjectInfo reportObj = info.get(i);
                        List<DataValue> valueList = getValueList(idList, reportObj);
                        // The two cells are added after the key-based values, matching
                        // addHeadList, which puts the time and period labels after the named
                        // columns.
                        if (extraTimeLineFlag) {
                            String datatime = getReportDataTime(queryResultDto.getTime());
                            String dataPeriod = (period == null || period.isEmpty()) ? DEFAULT_NULL : period;
                            DataValue timeValue = new DataValue();
                            timeValue.setValue(datatime);
                            DataValue periodValue = new DataValue();
                            periodValue.setValue(dataPeriod);
                            valueList.add(timeValue);
                            valueList.add(periodValue);
                        }
                        result.add(valueList);
                    }
                }
            }
        }
        return result;
    }

    private List<DataValue> getValueList(List<String> idList, ObjectInfo objInfo) {
        List<DataValue> result = new ArrayList<>();
        Map<String, Object> indicators = objInfo.getIndicators();
        Map<String, Object> properties = objInfo.getProperties();
        Map<String, Object> thresStatus = objInfo.getThresStatus();
        for (String idStr : idList) {
            // Every prefix is four characters long and followed by a colon, so "i_id:cpu" splits
            // into the flag "i_id" and the id "cpu".
            String flag = idStr.substring(0, 4);
            String id = idStr.substring(5, idStr.length());
            switch (flag) {
                // Indicator and o_id keys read from the indicators map; p_id keys, including those
                // built from g_id, read from the properties map.
                case I_ID:
                case O_ID:
                    DataValue idvalue = getIdValue(id, indicators, thresStatus);
                    result.add(idvalue);
                    break;
                case P_ID:
                case G_ID:
                    idvalue = getIdValue(id, properties, thresStatus);
                    result.add(idvalue);
                    break;
                default:
                    break;
            }

        }
        return result;
    }

    /**
     * Starts from the "--" placeholder and replaces it only when the map holds a non-null value
     * for the id. The over-limit flag comes from thresStatus under the same id, and it is checked
     * only when the value map is non-empty.
     */
    private DataValue getIdValue(String id, Map<String, Object> values, Map<String, Object> thresStatus) {
        DataValue dataValue = new DataValue();
        dataValue.setValue(DEFAULT_NULL);
        Object value;
        if (values != null && !values.isEmpty()) {
            value = values.get(id);
            if (value != null) {
                dataValue.setValue(String.valueOf(value));
            }
            if (thresStatus != null) {
                Object critical = thresStatus.get(id);

                if ((critical != null) && OVER_FLAG.equals(String.valueOf(critical))) {
                    dataValue.setOverLimit(true);
                }
            }
        }
        return dataValue;
    }

    /**
     * Adds localized "time" and "period" labels to the single header row. The labels come from the
     * report description resource, loaded in the system language.
     */
    private void addHeadList(List<List<HeaderValue>> headList) {

        if (headList == null || headList.isEmpty()) {
            return;
        }

        String language = getSysLanguage();
        Properties properties = FileResourceUtil.getAppI18nResourceLanguage(REPROT_DESC, language);

        HeaderValue timeValue = new HeaderValue();
        timeValue.setValue(String.valueOf(properties.get(REPORT_TIME)));
        HeaderValue periodValue = new HeaderValue();
        periodValue.setValue(String.valueOf(properties.get(REPORT_PERIOD)));
        headList.get(0).add(timeValue);
        headList.get(0).add(periodValue);
    }

    private String getSysLanguage() {
        return DefaultEnvUtil.getOssLang();
    }

    /**
     * Formats epoch milliseconds with a US-locale pattern that ends in a numeric zone offset such
     * as "+0800".
     */
    private String getReportDataTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ZZZ", Locale.US);

        String timeStr = Long.toString(time);
        if (!timeStr.isEmpty()) {
            Date startDate = new Date(time);
            return simpleDateFormat.format(startDate);
        }
        return DEFAULT_NULL;
    }

}
