/*
 * Names a solution and lists the resource configurations under it, with Lombok-generated setters
 * and hand-written getters.
 */
package com.misara.app.report.resource.pojo;

import lombok.Setter;

import java.util.List;

@Setter
public class SolutionConfigVo {
    private String solution;
    private List<ResourceConfigVo> resourceList;

    public String getSolution() {
        return solution;
    }
    public List<ResourceConfigVo> getResourceList() {
        return resourceList;
    }
}
