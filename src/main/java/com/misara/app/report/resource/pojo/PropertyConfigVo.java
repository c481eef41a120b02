package com.misara.app.report.resource.pojo;

import lombok.Data;

/**
 * One property of a resource in the solution config. Nothing reads its fields yet; other keys
 * in the JSON are ignored.
 */
@Data
public class PropertyConfigVo {
    private String propertyId;
    private String dataType;
}
