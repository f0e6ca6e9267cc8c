package com.assaabloy.shared.dsr.upgrade;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;

/**
 * The DatabaseVersionManager is responsible for creating all of the required DSR database tables. This uses the
 * configured database dialect to run the required DDL scripts. In relation to existing database tables if one tables
 * exists all will be assumed to exist, similarly if one table does not exist all will be assumed not to exist.
 *
 */
public interface DatabaseVersionManager
{

    /**
     * This will ensure that all of the required DSR tables are created. This uses the configured database dialect to
     * choose and then run the required DDL script.
     *
     * @return Return the version number of the database after the creation script is run.
     */
    public int createDatabaseTables(String schemaName);

    /**
     * This process will run the un-executed database alter statements based on the provided version.
     *
     * @param version The version database scripts to be run.
     */
    public void runDatabaseUpgradeScript(String schemaName, int version, boolean isDeviceSpecific);

    /**
     * This process will run the un-executed database alter statements based on the provided version.
     *
     * @param schemaName        The schemaName
     * @param version           The version database scripts to be run.
     * @param moduleUpgrader    Optional upgrader run after the script, may be null
     * @param isDeviceSpecific  When true the upgrade script is skipped and only the version is updated
     */
    void runDatabaseUpgradeScript(String schemaName, int version, ModuleUpgrader moduleUpgrader,
            boolean isDeviceSpecific);

    /**
     * Returns the current database version, if the database version cannot be determined the method will return -1.
     *
     * @return The current database version, or -1 if the database version cannot be determined.
     */
    public int getCurrentDbVersion(String schemaName);

    /**
     * Sets the DataSource used to run the scripts and version queries.
     *
     * @param dataSource The DataSource to use
     */
    public void setDataSource(DataSource dataSource);

    /**
     * Runs insert_<version>.sql from the schema/dialect folder of the classpath, so schema "a",
     * dialect "b" and version 3 give a/b/insert_3.sql. In DatabaseVersionManagerImpl this leaves
     * the database_version row as it is, so the stored version moves only through
     * runDatabaseUpgradeScript or create.sql. A missing or failing script is thrown as
     * UncategorizedSQLException.
     */
    void runDatabaseInsertScript(String schemaName, int version);

    /**
     * Executes the SQL script line by line, each non-empty line as a separate statement.
     *
     * @param classpathScript The script located in the classpath as a String.
     *
     * @throws DataAccessException
     */
    public void executeScriptFile(String classpathScript) throws DataAccessException;

}
