/*
 * Jackson binds this template data source and skips unknown keys; Lombok generates a getter and
 * setter for each field.
 */
package com.ralledor.app.sbf.report.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

/**
 * 模板的数据源：名称、基础URL和模块名
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class Ds {
    private String name;

    /**
     * Bound to the JSON key "baseURL".
     */
    private String baseURL;

    private String moduleName;
}
