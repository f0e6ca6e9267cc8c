/*
 * Creates a fresh database through Example.createDatabase, opens and closes session factories on
 * it, and reads the schema version recorded per "schema/dialect" key through
 * DatabaseVersionManagerImpl. The tests expect the first start to create a schema at version 40
 * and later starts not to add version rows. A start is also expected to reset access points to
 * offline. Direct calls to the upgrade and script methods are also checked.
 */
package com.assaabloy.shared.dsr.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.hibernate.DsrNamingStrategy;

import javax.sql.DataSource;

import example.Example;
import org.junit.Test;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.JdbcTemplate;

public class SchemaStartTest {

    @Test
    public void sessionFactoryCreatesTheSchemasOnceAndMarksAccessPointsOfflineAtEveryStart() throws Exception {
        DataSource dataSource = Example.createDatabase("dsr_schema_test");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        DatabaseVersionManager versions = new DatabaseVersionManagerImpl(dataSource, "postgresqldialect", new DsrNamingStrategy());
        // -1 means no version is recorded for that key, here because no schema exists yet.
        assertEquals(-1, versions.getCurrentDbVersion("storage/postgresqldialect"));

        Example.sessionFactory(dataSource, "storage").close();
        assertEquals(40, versions.getCurrentDbVersion("storage/postgresqldialect"));
        // An online access point is inserted so the next start can be seen switching it offline.
        jdbc.update("insert into assaabloy_core_accesspoint (dsr_id, dsr_online) values ('ap1', true)");

        Example.sessionFactory(dataSource, "storage").close();
        assertFalse(jdbc.queryForObject("select dsr_online from assaabloy_core_accesspoint where dsr_id = 'ap1'", Boolean.class));
        // One version row after two starts of the storage schema, so the second start did not
        // record the version again.
        assertEquals(1, jdbc.queryForInt("select count(*) from assaabloy_core_database_version"));

        // The sargent schema is versioned under its own key and also reaches 40, starting with an
        // empty sargentuser table.
        Example.sessionFactory(dataSource, "sargent").close();
        assertEquals(40, versions.getCurrentDbVersion("sargent/postgresqldialect"));
        assertEquals(0, jdbc.queryForInt("select count(*) from assaabloy_ipr3_sargentuser"));
    }

    @Test
    public void deviceSpecificUpgradeOnlyRecordsTheVersion() throws Exception {
        DataSource dataSource = Example.createDatabase("dsr_schema_test");
        Example.sessionFactory(dataSource, "storage").close();
        DatabaseVersionManager versions = new DatabaseVersionManagerImpl(dataSource, "postgresqldialect", new DsrNamingStrategy());

        // With the final flag true, the recorded version for storage is expected to become 41.
        versions.runDatabaseUpgradeScript("storage", 41, true);

        assertEquals(41, versions.getCurrentDbVersion("storage/postgresqldialect"));
        // A key with nothing recorded also reads as -1.
        assertEquals(-1, versions.getCurrentDbVersion("unknown/postgresqldialect"));
    }

    @Test
    public void aMissingScriptFails() throws Exception {
        DataSource dataSource = Example.createDatabase("dsr_schema_test");
        DatabaseVersionManager versions = new DatabaseVersionManagerImpl(dataSource, "postgresqldialect", new DsrNamingStrategy());
        try {
            // The test expects no upgrade_41.sql script, so the call must fail with
            // UncategorizedSQLException whose message names executeScriptFile. The AssertionError
            // on the next line is not caught by that catch, so a call that succeeds fails the
            // test.
            versions.executeScriptFile("storage/postgresqldialect/upgrade_41.sql");
            throw new AssertionError("no exception");
        } catch (UncategorizedSQLException e) {
            assertTrue(e.getMessage().contains("executeScriptFile"));
        }
    }
}
