/*
 * Checks the SQL text EncryptDBMetaData builds for two tables from a table prefix and a column
 * prefix. Each table yields three statements: a SELECT listing value columns then key columns, an
 * UPDATE with "= ?" placeholders that sets the value columns and matches the key columns, and a
 * revert UPDATE with literal values in that same column order.
 */
package com.assaabloy.shared.dsr.upgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptDBMetaDataTest {

    @Test
    public void buildsSelectUpdateAndRevertSqlOfUserCredentials() {
        // For usercredential the first three columns are values and dsr_userid and dsr_idx form
        // the key.
        EncryptDBMetaData table = EncryptDBMetaData.usercredential;
        assertEquals("SELECT dsr_intvalue, dsr_facilitycode, dsr_stringvalue, dsr_userid, dsr_idx FROM assaabloy_core_usercredential",
            table.getSelectSql("assaabloy_core_", "dsr_"));
        assertEquals("UPDATE assaabloy_core_usercredential SET dsr_intvalue= ? , dsr_facilitycode= ? , dsr_stringvalue= ? "
            + "WHERE dsr_userid= ? AND dsr_idx= ?", table.getUpdateSql("assaabloy_core_", "dsr_"));
        // Every value is written as a quoted literal, numbers included (11L becomes '11'). The
        // revert form spaces "=" differently from the parameterized form.
        assertEquals("UPDATE assaabloy_core_usercredential SET dsr_intvalue = '11', dsr_facilitycode = '12', dsr_stringvalue = 'abc'"
            + " WHERE dsr_userid = 'u1' AND dsr_idx = '0'", table.getRevertUpdateSql("assaabloy_core_", "dsr_", new Object[] {11L, 12L, "abc", "u1", "0"}));
        // A null value becomes unquoted NULL, and single quotes inside strings are doubled, as in
        // 'O''Brien' and 'u''1'.
        assertEquals("UPDATE assaabloy_core_usercredential SET dsr_intvalue = '11', dsr_facilitycode = NULL, dsr_stringvalue = 'O''Brien'"
            + " WHERE dsr_userid = 'u''1' AND dsr_idx = '0'", table.getRevertUpdateSql("assaabloy_core_", "dsr_", new Object[] {11L, null, "O'Brien", "u'1", "0"}));
    }

    @Test
    public void buildsSelectUpdateAndRevertSqlOfSargentUsers() {
        // sargentuser has four value columns and the single key dsr_id, under the assaabloy_ipr3_
        // prefix.
        EncryptDBMetaData table = EncryptDBMetaData.sargentuser;
        assertEquals("SELECT dsr_primaryfacilitycode, dsr_primarycredentialvalue, dsr_auxfacilitycode, dsr_auxcredentialvalue, dsr_id"
            + " FROM assaabloy_ipr3_sargentuser", table.getSelectSql("assaabloy_ipr3_", "dsr_"));
        assertEquals("UPDATE assaabloy_ipr3_sargentuser SET dsr_primaryfacilitycode= ? , dsr_primarycredentialvalue= ? , "
            + "dsr_auxfacilitycode= ? , dsr_auxcredentialvalue= ? WHERE dsr_id= ?", table.getUpdateSql("assaabloy_ipr3_", "dsr_"));
        assertEquals("UPDATE assaabloy_ipr3_sargentuser SET dsr_primaryfacilitycode = '1', dsr_primarycredentialvalue = 'p', "
            + "dsr_auxfacilitycode = '2', dsr_auxcredentialvalue = 'a' WHERE dsr_id = 'u1'",
            table.getRevertUpdateSql("assaabloy_ipr3_", "dsr_", new Object[] {1L, "p", 2L, "a", "u1"}));
    }
}
