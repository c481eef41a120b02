/*
 * Stand-in support for the model, inventory and configuration servers: the resource model of the
 * sample data set in stubs/data (see its README.md), loaded once. Resource types from restypes.csv
 * (the specification's name is the type's model_name, its description the type's name) with their
 * solution (resspecs.csv), properties (properties.csv) and indicators (indicators.csv); the
 * instances of each type from inventory_<type>.csv; the relations between instances
 * (relations.csv). The files are read once, through stub.server.StubData.
 */
package stub.server.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StubData;

public final class SampleModel {
    private static SampleModel instance;

    private final Map<String, Spec> specs = new LinkedHashMap<>();

    private final List<Map<String, String>> relations = new ArrayList<>();

    /**
     * A resource specification (type) with its properties, indicators and instances.
     */
    public static final class Spec {
        public final int id;

        public final String name;

        public final String description;

        public final int solutionId;

        public final String solution;

        public final List<Map<String, String>> properties = new ArrayList<>();

        public final List<Map<String, String>> indicators = new ArrayList<>();

        /**
         * The instances in file order: res_ins_id and the property ids to their values.
         */
        public final List<Instance> instances = new ArrayList<>();

        Spec(int id, String name, String description, int solutionId, String solution) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.solutionId = solutionId;
            this.solution = solution;
        }

        /**
         * The property id of a property id, an inventory column r<type>_p<id> or a property name;
         * null when the type has no such property.
         */
        public String propertyId(String key) {
            if (key == null) {
                return null;
            }
            String k = key.trim();
            String column = "r" + id + "_p";
            if (k.toLowerCase(Locale.ENGLISH).startsWith(column)) {
                k = k.substring(column.length());
            }
            for (Map<String, String> p : properties) {
                if (p.get("prop_id").equals(k) || p.get("name").equals(k)) {
                    return p.get("prop_id");
                }
            }
            return null;
        }

        /**
         * The instance's uuid: its property named "uuid", or its res_ins_id when the type has none.
         */
        public String uuid(Instance ins) {
            String uuidProperty = propertyId("uuid");
            return uuidProperty == null ? String.valueOf(ins.id) : ins.values.get(uuidProperty);
        }

        /**
         * The instance as the inventory service gives it: "uuid" and every property by name.
         */
        public Map<String, String> fields(Instance ins) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("uuid", uuid(ins));
            for (Map<String, String> p : properties) {
                fields.put(p.get("name"), ins.values.get(p.get("prop_id")));
            }
            return fields;
        }
    }

    /**
     * One instance: its id and its property values by property id.
     */
    public static final class Instance {
        public final long id;

        public final Map<String, String> values = new LinkedHashMap<>();

        Instance(long id) {
            this.id = id;
        }
    }

    private SampleModel() {
    }

    public static synchronized SampleModel get() {
        if (instance == null) {
            SampleModel model = new SampleModel();
            model.load();
            instance = model;
        }
        return instance;
    }

    private void load() {
        Map<String, Map<String, String>> solutions = new LinkedHashMap<>();
        for (Map<String, String> row : StubData.csv("resspecs.csv")) {
            solutions.put(row.get("res_type_id"), row);
        }
        for (Map<String, String> row : StubData.csv("restypes.csv")) {
            String type = row.get("res_type_id");
            Map<String, String> solution = solutions.getOrDefault(type, Map.of("solution_id", "0", "solution", ""));
            Spec spec = new Spec(Integer.parseInt(type), row.get("model_name"), row.get("name"),
                Integer.parseInt(solution.get("solution_id")), solution.get("solution"));
            specs.put(type, spec);
            for (Map<String, String> ins : StubData.csv("inventory_" + type + ".csv")) {
                Instance i = new Instance(Long.parseLong(ins.get("res_ins_id")));
                ins.forEach((column, value) -> {
                    if (column.startsWith("r" + type + "_p")) {
                        i.values.put(column.substring(("r" + type + "_p").length()), value);
                    }
                });
                spec.instances.add(i);
            }
        }
        for (Map<String, String> row : StubData.csv("properties.csv")) {
            Spec spec = specs.get(row.get("res_type_id"));
            if (spec != null) {
                spec.properties.add(row);
            }
        }
        for (Map<String, String> row : StubData.csv("indicators.csv")) {
            Spec spec = specs.get(row.get("res_type_id"));
            if (spec != null) {
                spec.indicators.add(row);
            }
        }
        relations.addAll(StubData.csv("relations.csv"));
    }

    public List<Spec> specs() {
        return new ArrayList<>(specs.values());
    }

    /**
     * The specification with the given id or name (either letter case), or null.
     */
    public Spec spec(String key) {
        if (key == null) {
            return null;
        }
        for (Spec spec : specs.values()) {
            if (String.valueOf(spec.id).equals(key.trim()) || spec.name.equalsIgnoreCase(key.trim())) {
                return spec;
            }
        }
        return null;
    }

    /**
     * The relation records: rel_id, src_restype, src_uuid, dst_restype, dst_uuid, servicetype.
     */
    public List<Map<String, String>> relations() {
        return relations;
    }
}
