/*
 * Jackson binds a resource type id and a nested Condition, skipping any keys it does not know.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * 指标或属性条件：所属资源类型和条件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ICondition {
    /**
     * Read from either "res_type_id" or "resTypeId"; Jackson writes it back as "res_type_id".
     */
    @JsonProperty("res_type_id")
    @JsonAlias("resTypeId")
    private String resTypeId;

    private Condition condition;
}
