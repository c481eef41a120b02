/*
 * Part of the stand-in for the platform's MyBatis mapper manager: the transactions of its sessions
 * take part in Spring's transactions, as the platform's mappers do. Inside a @Transactional method
 * (under a DataSourceTransactionManager over MapperManager.getDataSource()) every mapper call uses
 * the transaction's connection and Spring commits or rolls back; outside one each call gets a
 * connection of its own and commits it, as before.
 */
package com.huawei.bsp.mybatis.session;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

class SpringTransactionFactory implements TransactionFactory {
    @Override
    public void setProperties(Properties props) {
    }

    @Override
    public Transaction newTransaction(Connection connection) {
        throw new UnsupportedOperationException("sessions are opened over the data source");
    }

    @Override
    public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
        return new SpringTransaction(dataSource);
    }

    private static final class SpringTransaction implements Transaction {
        private final DataSource dataSource;

        private Connection connection;

        SpringTransaction(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public Connection getConnection() throws SQLException {
            if (connection == null) {
                connection = DataSourceUtils.getConnection(dataSource);
            }
            return connection;
        }

        // Inside a Spring transaction the commit and the rollback are Spring's.
        private boolean ownsCommit() throws SQLException {
            return connection != null && !DataSourceUtils.isConnectionTransactional(connection, dataSource)
                && !connection.getAutoCommit();
        }

        @Override
        public void commit() throws SQLException {
            if (ownsCommit()) {
                connection.commit();
            }
        }

        @Override
        public void rollback() throws SQLException {
            if (ownsCommit()) {
                connection.rollback();
            }
        }

        @Override
        public void close() {
            DataSourceUtils.releaseConnection(connection, dataSource);
            connection = null;
        }

        @Override
        public Integer getTimeout() {
            return null;
        }
    }
}
