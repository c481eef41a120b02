/*
 * Jackson-bound record of one directory, holding an id, its path and whether it exists, with
 * unknown JSON properties ignored on read.
 */
package com.misara.app.report.handler.autoexportsendreport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DirectoryDto {

    @JsonProperty("pathId")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String pathId;

    @JsonProperty("path")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String path;

    /**
     * NON_NULL never drops a primitive boolean, so isExist is always written, false when unset.
     */
    @JsonProperty("isExist")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private boolean isExist;

    public String getPathId() {
        return pathId;
    }

    public String getPath() {
        return path;
    }

    public boolean isExist() {
        return isExist;
    }

    @JsonProperty("pathId")
    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Binds the JSON key 'isExist' to this setter, whose bean name alone would be 'exist'.
     */
    @JsonProperty("isExist")
    public void setExist(boolean exist) {
        isExist = exist;
    }
}
