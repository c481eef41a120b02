/*
 * Stand-in for the platform's MyBatis mapper manager: one SqlSessionFactory over the database from
 * the stand-ins' settings (db.url, db.user, db.password; MariaDB driver), holding every XML file
 * under mapper/ on the class path, and mapper interfaces as they are asked for. Mappers commit
 * each call in a session of their own; the data source names the callers give all mean that one
 * database. When it first connects it runs the service's schema.sql (CREATE TABLE IF NOT EXISTS),
 * as the platform creates a service's tables when it is deployed. Its sessions take part in Spring's
 * transactions (SpringTransactionFactory); getDataSource gives the data source for a transaction manager.
 */
package com.huawei.bsp.mybatis.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import stub.StubSettings;

public class MapperManager {
    private static final String DRIVER = "org.mariadb.jdbc.Driver";

    private static final String MAPPER_XML = "classpath*:mapper/**/*.xml";

    private static final String SCHEMA = "schema.sql";

    private SqlSessionManager sessions;

    private String datasource;

    public <T> T getMapper(Class<T> type) {
        return getMapper(type, datasource);
    }

    public <T> T getMapper(Class<T> type, String datasourceName) {
        SqlSessionManager manager = sessions();
        synchronized (this) {
            Configuration configuration = manager.getConfiguration();
            if (!configuration.hasMapper(type)) {
                configuration.addMapper(type);
            }
            // Without a managed session, each call runs in its own session that commits and closes.
            return manager.getMapper(type);
        }
    }

    public DataSource getDataSource() {
        return sessions().getConfiguration().getEnvironment().getDataSource();
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    private synchronized SqlSessionManager sessions() {
        if (sessions == null) {
            PooledDataSource dataSource = new PooledDataSource(DRIVER, StubSettings.get("db.url"),
                    StubSettings.get("db.user"), StubSettings.get("db.password"));
            createTables(dataSource);
            Configuration configuration = new Configuration(
                    new Environment("stub", new SpringTransactionFactory(), dataSource));
            loadMapperXml(configuration);
            sessions = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(configuration));
        }
        return sessions;
    }

    private static void createTables(PooledDataSource dataSource) {
        InputStream in = MapperManager.class.getClassLoader().getResourceAsStream(SCHEMA);
        if (in == null) {
            throw new IllegalStateException("no " + SCHEMA + " on the class path");
        }
        try (Connection connection = dataSource.getConnection();
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            ScriptRunner runner = new ScriptRunner(connection);
            runner.setLogWriter(null);
            runner.setStopOnError(true);
            runner.setAutoCommit(true);
            runner.runScript(reader);
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("cannot create the tables from " + SCHEMA, e);
        }
    }

    private static void loadMapperXml(Configuration configuration) {
        try {
            Resource[] resources = new PathMatchingResourcePatternResolver(MapperManager.class.getClassLoader())
                    .getResources(MAPPER_XML);
            for (Resource resource : resources) {
                try (InputStream in = resource.getInputStream()) {
                    new XMLMapperBuilder(in, configuration, resource.getURL().toString(),
                            configuration.getSqlFragments()).parse();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the mapper XML files", e);
        }
    }
}
