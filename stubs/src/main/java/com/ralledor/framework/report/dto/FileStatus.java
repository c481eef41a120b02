/*
 * Stand-in for the report framework's FileStatus: the state of an export file, as the export
 * status map holds it.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileStatus {
    private int fileStatus;
}
