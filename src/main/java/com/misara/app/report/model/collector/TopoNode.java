/*
 * Topology node with coordinates and a parent id. Equality uses memo alone, so nodes that share a
 * memo become one entry in hash-based collections.
 */
package com.misara.app.report.model.collector;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class TopoNode {
    private String id;
    private String name;
    private String invid;
    private String type;
    private Integer classid;
    private Float x;
    private Float y;
    private Float z;
    /**
     * Maps the JSON key "pid" to this field.
     */
    @JsonProperty("pid")
    private String pId;
    private String memo;
    private String dn;
    private String bg;

    @Override
    public boolean equals(Object other) {
        if (other instanceof TopoNode) {
            TopoNode node = (TopoNode) other;
            return this.getMemo().equals(node.getMemo());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getMemo().hashCode();
    }
}
