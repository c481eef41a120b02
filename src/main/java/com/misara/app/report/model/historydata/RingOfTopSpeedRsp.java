/*
 * Adds nothing to HistoryDataRsp; it exists as a distinct response type.
 */
package com.misara.app.report.model.historydata;

import com.misara.cbb.data.history.HistoryDataRsp;

public class RingOfTopSpeedRsp extends HistoryDataRsp {
}
