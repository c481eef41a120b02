/*
 * Stand-in for the history data server's record range: rows start to end, counted from 1.
 */
package com.misara.cbb.data.history;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordRange {
    private long start;

    private long end;
}
