/*
 * Holds two relative REST endpoint paths, with no host, as string constants; the private
 * constructor blocks instantiation.
 */
package com.misara.app.report.service.constant;

public final class ConstantsForURL {
    /**
     *新模型历史数据
     */
    public static final String NEW_MODEL_HISTORY_DATA_URL = "/rest/misara/svc-history/v2/datas/olap";

    /**
     *元数据
     */
    public static final String URL_METADATA = "/rest/anlymodelservice/v1/res/metadata-detail";

    private ConstantsForURL() {

    }
}
