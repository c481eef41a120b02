/*
 * Container that pairs a list of provinces with a list of cities, with Lombok getters and setters.
 */
package com.ralledor.app.sbf.report.bean;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class ProvincesCitiesCode {

    private List<ProvinceCode> provinces;

    private List<CityCode> cities;
}
