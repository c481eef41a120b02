package com.huawei.clouddragon.utrafficreportservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * A report directory. isExist marks a directory that is already stored, so it is not inserted
 * again; it travels in JSON as "isExist".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectoryDto {
    private String pathId;

    private String path;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean isExist;

    public boolean getIsExist() {
        return isExist;
    }

    public void setIsExist(boolean isExist) {
        this.isExist = isExist;
    }
}
