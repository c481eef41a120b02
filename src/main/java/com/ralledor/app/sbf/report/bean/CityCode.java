/*
 * Lombok @Data bean for one city's short and full names and code, together with its province's
 * names.
 */
package com.ralledor.app.sbf.report.bean;

import lombok.Data;

@Data
public class CityCode {

    private String provinceName;

    private String provinceFullName;

    private String cityName;

    private String cityFullName;

    private String cityCode;
}
