/*
 * Stand-in for the busy/idle answer: the results of the busy hours and of the idle hours.
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusyIdleDataRsp {
    private List<Result> busydata;

    private List<Result> idledata;
}
