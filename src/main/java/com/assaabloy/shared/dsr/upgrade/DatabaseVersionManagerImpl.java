package com.assaabloy.shared.dsr.upgrade;

import com.assaabloy.shared.dsr.hibernate.DsrNamingStrategy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Every script path and every version-row id is built as schemaName/dialect, so the dialect given
 * here picks both the script folder and the row that tracks the version.
 */
public class DatabaseVersionManagerImpl implements DatabaseVersionManager {

    private static final Logger LOGGER = LogManager.getLogger(DatabaseVersionManagerImpl.class);

    private DataSource dataSource;
    private String dialect;
    private SimpleJdbcTemplate jdbcTemplate;
    private DsrNamingStrategy dsrNamingStrategy;

    public DatabaseVersionManagerImpl(DataSource dataSource, String dialect, DsrNamingStrategy dsrNamingStrategy) {
        this.dataSource = dataSource;
        this.dialect = dialect;
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
        this.dsrNamingStrategy = dsrNamingStrategy;
    }

    /**
     * The process for creating all the required DSR tables, if the current version is -1, then the script will be
     * run to create the required tables otherwise it will be ignored.
     *
     * @return The database version after creation
     */
    @Override
    public int createDatabaseTables(String schemaName) {

        // This one string is both the classpath folder of the scripts and the id looked up in
        // database_version; schema a with dialect b gives a/b and a/b/create.sql.
        String dialectUniqueSchema = schemaName + "/" + dialect;
        int currentVersion = getCurrentDbVersion(dialectUniqueSchema);

        // -1 stands for a missing table, a missing row or any other lookup failure, and any of
        // these leads to running create.sql.
        if (currentVersion == -1) {
            executeScriptFile(dialectUniqueSchema + "/create.sql");

            // Get the database version again this should be provided by the create.sql file.
            currentVersion = getCurrentDbVersion(dialectUniqueSchema);
            // create.sql must insert its own version row; without it the call fails here instead
            // of returning -1.
            if (currentVersion == -1) {

                LOGGER.error("Install script did not set version value, schema " + schemaName);
                throw new UncategorizedSQLException("",
                        schemaName, new SQLException("Install script did not set version value, schema " + schemaName));

            }
        }

        return currentVersion;
    }

    /**
     * Upgrades the tables to the specified version number. There is no version number checking, this method assumes
     * that the caller knows the correct database version and the requested version is valid.
     *
     * @param requestedVersion The target version
     */
    @Override
    public void runDatabaseUpgradeScript(String schemaName, int requestedVersion, boolean isDeviceSpecific) {
        runDatabaseUpgradeScript(schemaName, requestedVersion, null, isDeviceSpecific);
    }

    /**
     * Upgrades the tables of the specified schemaName to the specified version number. There is no version number
     * checking,
     * this method assumes that the caller knows the correct database version and the requested version is valid.
     *
     * @param schemaName       The schemaName
     * @param requestedVersion The target version
     * @param moduleUpgrader   Optional upgrader run after the script, may be null
     * @param isDeviceSpecific When true the upgrade script is skipped and only the version is updated
     */
    @Override
    public void runDatabaseUpgradeScript(String schemaName, int requestedVersion, ModuleUpgrader moduleUpgrader,
                                         boolean isDeviceSpecific) {
        // Device-specific upgrades skip only the script; the module upgrader and the version
        // update still run.
        if (!isDeviceSpecific) {
            executeScriptFile(schemaName + "/" + dialect + "/upgrade_" + requestedVersion + ".sql");
        }

        if (moduleUpgrader != null) {
            moduleUpgrader.upgrade(requestedVersion);
        }

        // Runs only after the script and the upgrader succeeded, so a failure in either leaves the
        // stored version at its old value.
        String sql = "UPDATE " + dsrNamingStrategy.getTablePrefix() + "database_version " +
                "SET " + dsrNamingStrategy.getColumnPrefix() + "version = ? WHERE " +
                dsrNamingStrategy.getColumnPrefix() + "id = ?";

        String versionId = schemaName + "/" + dialect;
        // The row count is ignored; when no row has this id, nothing is updated and no error is
        // raised.
        jdbcTemplate.update(sql, requestedVersion, versionId);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("Upgraded the database tables defined in " + schemaName + " to version %d.",
                    requestedVersion));
        }
    }

    /**
     * Looks up the database version details. It the version does not exist the current version will be returned as -1.
     *
     * @return The current version or -1 if the database version cannot be determined.
     */
    @Override
    public int getCurrentDbVersion(String schemaName) {
        try {
            String sql = "SELECT " + dsrNamingStrategy.getColumnPrefix() +
                    "version FROM " + dsrNamingStrategy.getTablePrefix() + "database_version " +
                    "WHERE " + dsrNamingStrategy.getColumnPrefix() + "id = ?";
            // The argument is compared with the id column, so callers pass schema/dialect rather
            // than the bare schema name.
            return jdbcTemplate.queryForInt(sql, schemaName);
        } catch (DataAccessException e) {
            // No matching row, a missing table and connection errors all come back as -1.
            return -1;
        }
    }

    /**
     * Each line is one statement, so a statement cannot span lines and a line holding two
     * statements is sent as one. A failure stops at that line; lines before it have already been
     * executed.
     */
    @Override
    public void executeScriptFile(String classpathScript) throws DataAccessException {

        // Iterate through the individual statements, not currently multi statement executed.
        String sql = null;
        BufferedReader inputStream = null;
        try {
            // Load the script file
            Resource scriptFile = new ClassPathResource(classpathScript);

            // Read the script line by line, executing each non-empty line separately.
            inputStream = new BufferedReader(new InputStreamReader(scriptFile.getInputStream()));
            while ((sql = inputStream.readLine()) != null) {
                // Only zero-length lines are skipped; a line of spaces is still sent.
                if (!sql.isEmpty()) {
                    jdbcTemplate.update(sql);
                }
            }
            LOGGER.info("Executed script " + scriptFile.getURL());
        } catch (Exception e) {
            LOGGER.error("Install script did not complete " + classpathScript);
            // sql holds the failing line; it is null when the file could not be opened or the
            // failure came after the last line was read.
            throw new UncategorizedSQLException("executeScriptFile", sql, new SQLException(e.getMessage()));
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.error("Could not close stream when processing script " + classpathScript);
                }
            }
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // The template is rebuilt because every query goes through it, not through the stored
        // dataSource field.
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }


    @Override
    public void runDatabaseInsertScript(String schemaName, int requestedVersion) {
        executeScriptFile(schemaName + "/" + dialect + "/insert_" + requestedVersion + ".sql");

    }
}
