/*
 * Stand-in support for the performance data servers (history, OLAP, query engine, data time): the
 * sample data set of stubs/data (see its README.md) loaded into an in-memory H2 database, one table
 * per resource type and period, tbl_data_res_<resType>_<minutes>, with the columns res_ins_id,
 * __time and time_id (ms) and the r<resType>_p<id> property and r<resType>_i<id> indicator columns.
 * The 15-minute tables come from the files (data_<type>_15.csv, and data_<type>_15_<part>.csv for
 * more indicators of the same instances and times); the hour and day tables average them. A file of
 * another period (data_<type>_<minutes>.csv, such as 43200 for 30 days) is that period's table only.
 */
package stub.server.perfdata;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import stub.StubSettings;

final class PerfStore {
    static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+");

    private static final Pattern DATA_FILE = Pattern.compile("data_(\\d+)_(\\d+)\\.csv");

    /**
     * A further data file of a type, data_<type>_<minutes>_<part>.csv: more indicator columns for
     * the instances and times of data_<type>_<minutes>.csv.
     */
    private static final Pattern MORE_DATA_FILE = Pattern.compile("data_(\\d+)_(\\d+)_[a-z0-9]+\\.csv");

    private static final Pattern TABLE = Pattern.compile("(?i)tbl_data_res_(\\d+)_(\\d+)");

    private static final Pattern NEW_MODEL = Pattern.compile("(?i)TINYF_OLAP_.+_([A-Z0-9]+)_([A-Z0-9]+)");

    private static final int[] DERIVED_MINUTES = {60, 1440};

    /**
     * Period labels of the new-model tables (NewModelPeriod) in minutes.
     */
    private static final Map<String, Integer> LABELS = Map.of("MIN1", 1, "MIN5", 5, "MIN15", 15, "MIN30", 30,
        "HOUR", 60, "DAY", 1440, "WEEK", 10080, "MONTH", 43200, "YEAR", 525600);

    private static PerfStore instance;

    private final String url = "jdbc:h2:mem:perfdata" + System.identityHashCode(this)
        + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    private final Driver driver;

    /**
     * Resource type ids by new-model name (restypes.csv).
     */
    private final Map<String, String> modelTypes = new LinkedHashMap<>();

    /**
     * Lower-case column names by lower-case table name.
     */
    private final Map<String, Set<String>> tables = new LinkedHashMap<>();

    /**
     * H2 (com.h2database:h2) is looked up at run time, so that the build does not need it.
     */
    private PerfStore() throws ReflectiveOperationException {
        driver = (Driver) Class.forName("org.h2.Driver").getDeclaredConstructor().newInstance();
    }

    private Connection connect() throws SQLException {
        return driver.connect(url, new Properties());
    }

    static synchronized PerfStore get() {
        if (instance == null) {
            try {
                PerfStore store = new PerfStore();
                store.load(Paths.get(StubSettings.get("stub.data.dir")));
                instance = store;
            } catch (IOException | SQLException | ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load the sample performance data: " + e, e);
            }
        }
        return instance;
    }

    /**
     * One table of the store and the resource type whose columns it holds.
     */
    static final class Table {
        final String name;

        final String resType;

        final Set<String> columns;

        Table(String name, String resType, Set<String> columns) {
            this.name = name;
            this.resType = resType;
            this.columns = columns;
        }

        /**
         * The column a request names: the column itself, "id" for res_ins_id, or a bare id taken as
         * r<resType>_<kind><id> (kind 'p' or 'i'; 0 tries both). Null when the table has none.
         */
        String column(String name, char kind) {
            if (name == null) {
                return null;
            }
            String lower = name.trim().toLowerCase(Locale.ENGLISH);
            if ("id".equals(lower)) {
                return "res_ins_id";
            }
            if (columns.contains(lower)) {
                return lower;
            }
            if (lower.matches("\\d+")) {
                for (char k : kind == 0 ? new char[] {'p', 'i'} : new char[] {kind}) {
                    String col = "r" + resType + "_" + k + lower;
                    if (columns.contains(col)) {
                        return col;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The table for a request's type and period (s): a resource type id, a table name
     * tbl_data_res_<type>_<minutes>, or a new-model name TINYF_OLAP_<solution>_<model>_<label>.
     * Null when the sample data has no such table.
     */
    Table table(String type, long periodSeconds) {
        if (type == null) {
            return null;
        }
        String name;
        Matcher newModel = NEW_MODEL.matcher(type);
        if (type.matches("\\d+")) {
            name = "tbl_data_res_" + type + "_" + periodSeconds / 60;
        } else if (TABLE.matcher(type).matches()) {
            name = type.toLowerCase(Locale.ENGLISH);
        } else if (newModel.matches() && modelTypes.containsKey(newModel.group(1).toUpperCase(Locale.ENGLISH))
            && LABELS.containsKey(newModel.group(2).toUpperCase(Locale.ENGLISH))) {
            name = "tbl_data_res_" + modelTypes.get(newModel.group(1).toUpperCase(Locale.ENGLISH)) + "_"
                + LABELS.get(newModel.group(2).toUpperCase(Locale.ENGLISH));
        } else {
            return null;
        }
        Set<String> columns = tables.get(name);
        Matcher m = TABLE.matcher(name);
        return columns == null || !m.matches() ? null : new Table(name, m.group(1), columns);
    }

    /**
     * Runs one query with the given parameters; rows as column label to value, in column order.
     * A column labelled __time is given as an ISO-8601 UTC time text, as the query engine does.
     */
    List<Map<String, Object>> query(String sql, List<Object> params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if ("__time".equalsIgnoreCase(md.getColumnLabel(i)) && value instanceof Number) {
                            value = Instant.ofEpochMilli(((Number) value).longValue()).toString();
                        }
                        row.put(md.getColumnLabel(i), value);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * A value as the servers write it in text: whole numbers without a fraction.
     */
    static String text(Object value) {
        if (value instanceof Double && Double.isFinite((Double) value) || value instanceof java.math.BigDecimal) {
            return new java.math.BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }

    private void load(Path dir) throws IOException, SQLException {
        Path types = dir.resolve("restypes.csv");
        if (Files.exists(types)) {
            for (Map<String, String> r : read(types)) {
                modelTypes.put(r.get("model_name").toUpperCase(Locale.ENGLISH), r.get("res_type_id"));
            }
        }
        try (Connection c = connect(); Statement st = c.createStatement();
            java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                Matcher m = DATA_FILE.matcher(file.getFileName().toString());
                if (m.matches()) {
                    String table = "tbl_data_res_" + m.group(1) + "_" + m.group(2);
                    createTable(c, table, dir.resolve("inventory_" + m.group(1) + ".csv"), file);
                    for (int minutes : "15".equals(m.group(2)) ? DERIVED_MINUTES : new int[0]) {
                        derive(st, table, "tbl_data_res_" + m.group(1) + "_" + minutes, minutes);
                    }
                }
                Matcher more = MORE_DATA_FILE.matcher(file.getFileName().toString());
                String table = more.matches() ? "tbl_data_res_" + more.group(1) + "_" + more.group(2) : null;
                if (table != null && tables.containsKey(table)) {
                    addColumns(c, table, file);
                    for (int minutes : DERIVED_MINUTES) {
                        st.execute("drop table tbl_data_res_" + more.group(1) + "_" + minutes);
                        derive(st, table, "tbl_data_res_" + more.group(1) + "_" + minutes, minutes);
                    }
                }
            }
        }
    }

    /**
     * The indicator columns of a further data file, set on the table's rows of the same instance
     * and time.
     */
    private void addColumns(Connection c, String table, Path dataFile) throws IOException, SQLException {
        List<Map<String, String>> data = read(dataFile);
        List<String> inds = new ArrayList<>(data.isEmpty() ? List.of() : data.get(0).keySet());
        inds.remove("res_ins_id");
        inds.remove("time");
        if (inds.isEmpty()) {
            return;
        }
        StringBuilder update = new StringBuilder("update " + table + " set ");
        try (Statement st = c.createStatement()) {
            for (String i : inds) {
                st.execute("alter table " + table + " add column " + checked(i) + " double");
                update.append(i).append(" = ?, ");
            }
        }
        update.setLength(update.length() - 2);
        try (PreparedStatement ps = c.prepareStatement(update + " where res_ins_id = ? and __time = ?")) {
            for (Map<String, String> r : data) {
                int n = 1;
                for (String i : inds) {
                    ps.setObject(n++, r.get(i).isEmpty() ? null : Double.valueOf(r.get(i)));
                }
                ps.setString(n++, r.get("res_ins_id"));
                ps.setLong(n, Instant.parse(r.get("time")).toEpochMilli());
                ps.addBatch();
            }
            ps.executeBatch();
        }
        inds.forEach(i -> tables.get(table).add(i.toLowerCase(Locale.ENGLISH)));
    }

    private void createTable(Connection c, String table, Path inventoryFile, Path dataFile)
        throws IOException, SQLException {
        Map<String, Map<String, String>> inventory = new LinkedHashMap<>();
        List<String> props = new ArrayList<>();
        if (Files.exists(inventoryFile)) {
            List<Map<String, String>> records = read(inventoryFile);
            for (Map<String, String> r : records) {
                inventory.put(r.get("res_ins_id"), r);
            }
            props.addAll(records.isEmpty() ? List.of() : records.get(0).keySet());
            props.remove("res_ins_id");
        }
        List<Map<String, String>> data = read(dataFile);
        List<String> inds = new ArrayList<>(data.isEmpty() ? List.of() : data.get(0).keySet());
        inds.remove("res_ins_id");
        inds.remove("time");
        List<String> columns = new ArrayList<>(List.of("res_ins_id", "__time", "time_id"));
        columns.addAll(props);
        columns.addAll(inds);
        StringBuilder ddl = new StringBuilder("create table " + checked(table) + " (res_ins_id varchar, __time bigint,"
            + " time_id bigint");
        for (String p : props) {
            ddl.append(", ").append(checked(p)).append(numeric(inventory.values(), p) ? " double" : " varchar");
        }
        for (String i : inds) {
            ddl.append(", ").append(checked(i)).append(" double");
        }
        try (Statement st = c.createStatement()) {
            st.execute(ddl.append(')').toString());
        }
        String insert = "insert into " + table + " values (" + "?, ".repeat(columns.size() - 1) + "?)";
        try (PreparedStatement ps = c.prepareStatement(insert)) {
            for (Map<String, String> r : data) {
                Map<String, String> inv = inventory.get(r.get("res_ins_id"));
                long time = Instant.parse(r.get("time")).toEpochMilli();
                int n = 1;
                ps.setString(n++, r.get("res_ins_id"));
                ps.setLong(n++, time);
                ps.setLong(n++, time);
                for (String p : props) {
                    ps.setObject(n++, inv == null || inv.get(p).isEmpty() ? null : inv.get(p));
                }
                for (String i : inds) {
                    ps.setObject(n++, r.get(i).isEmpty() ? null : Double.valueOf(r.get(i)));
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
        Set<String> lower = new LinkedHashSet<>();
        columns.forEach(col -> lower.add(col.toLowerCase(Locale.ENGLISH)));
        tables.put(table, lower);
    }

    /**
     * A coarser table: the instances' values averaged over each period, at the period's start.
     */
    private void derive(Statement st, String from, String to, int minutes) throws SQLException {
        long ms = minutes * 60_000L;
        StringBuilder select = new StringBuilder("select res_ins_id, (__time / " + ms + ") * " + ms + " as __time, (__time / "
            + ms + ") * " + ms + " as time_id");
        Set<String> columns = tables.get(from);
        for (String col : columns) {
            if (col.matches("r\\d+_p\\d+")) {
                select.append(", max(").append(col).append(") as ").append(col);
            } else if (col.matches("r\\d+_i\\d+")) {
                select.append(", avg(").append(col).append(") as ").append(col);
            }
        }
        st.execute("create table " + to + " as " + select + " from " + from + " group by res_ins_id, (__time / " + ms
            + ") * " + ms);
        tables.put(to, columns);
    }

    private static boolean numeric(Iterable<Map<String, String>> records, String column) {
        for (Map<String, String> r : records) {
            if (!r.get(column).isEmpty() && !r.get(column).matches("-?\\d+(\\.\\d+)?")) {
                return false;
            }
        }
        return true;
    }

    private static String checked(String name) {
        if (!NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("bad column name in the sample data: " + name);
        }
        return name;
    }

    /**
     * The rows of a csv file with a header line, as column to text in the header's order.
     */
    private static List<Map<String, String>> read(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
            CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build().parse(reader)) {
            for (CSVRecord r : parser) {
                rows.add(r.toMap());
            }
        }
        return rows;
    }
}
