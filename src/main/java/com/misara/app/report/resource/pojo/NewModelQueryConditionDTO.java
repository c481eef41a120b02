/*
 * Adds nothing to QueryConditionDto except telling Jackson to ignore unknown JSON properties.
 */
package com.misara.app.report.resource.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledor.framework.report.dto.QueryConditionDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewModelQueryConditionDTO extends QueryConditionDto {

}
