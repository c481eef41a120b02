/*
 * Lombok @Data bean for a province's short name, full name and code.
 */
package com.ralledor.app.sbf.report.bean;

import lombok.Data;

@Data
public class ProvinceCode {

    private String provinceName;

    private String provinceFullName;

    private String provinceCode;
}
