/*
 * Subclass of VideoExpericeHistoryData that adds no members, only the inherited lagData list.
 */
package com.misara.app.report.model.historydata.videoexperiencedata;

public class VideoSourceLagData extends VideoExpericeHistoryData{

}
