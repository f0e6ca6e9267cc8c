/*
 * Checks the configuration DAOs against the database from DatabaseTestSupport. Each test saves
 * rows through the DAOs or the session, calls flushAndClear, then reads them back through the
 * finders. The first test resets one access point's system configuration and inspects the table
 * with native SQL. The second stores door types, alarm and config item definitions, defaults,
 * filters and other definitions, then checks each finder, including the null result for keys that
 * are absent.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;
import com.assaabloy.shared.dsr.model.internal.config.AlarmDefinition;
import com.assaabloy.shared.dsr.model.internal.config.ConfigItemDefinition;
import com.assaabloy.shared.dsr.model.internal.config.DefaultConfigItem;
import com.assaabloy.shared.dsr.model.internal.config.DefaultFilter;
import com.assaabloy.shared.dsr.model.internal.config.OtherConfigDefinition;
import com.assaabloy.shared.dsr.model.internal.config.SystemConfigDefinition;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * System configuration and the configuration definition DAOs.
 */
public class ConfigurationDAOTest extends DatabaseTestSupport {

    @Test
    public void resetsTheSystemConfigurationOfOneAccessPoint() {
        SystemConfigDefinitionDAOImpl definitions = dao(new SystemConfigDefinitionDAOImpl());
        definitions.save(new SystemConfigDefinition(1));
        definitions.save(new SystemConfigDefinition(2));
        // Both access points hold a value for config code 1, so the reset below can be shown to
        // touch only one of them.
        session().save(new AccessPointSystemConfig("ap1", 1, "on"));
        session().save(new AccessPointSystemConfig("ap2", 1, "off"));
        flushAndClear();
        assertEquals(Integer.valueOf(2), definitions.getSystemConfigDefinitionByCode(2).getConfigCode());
        // Code 3 was never saved, so the lookup gives null rather than throwing.
        assertNull(definitions.getSystemConfigDefinitionByCode(3));

        // The test expects the row of "ap1" to stay with its value set to null, not to be deleted,
        // and the row of "ap2" to keep "off".
        definitions.resetAccessPointSystemConfig("ap1");

        // Native SQL reads the raw columns, and ordering by access point id fixes row 0 as "ap1"
        // and row 1 as "ap2". Each row comes back as an Object[] of the two selected columns.
        List<?> values = session().createSQLQuery("select dsr_accesspoint_id, dsr_systemconfigvalue from assaabloy_core_accesspointsystemconfig "
            + "order by dsr_accesspoint_id").list();
        assertEquals(Arrays.asList("ap1", null), Arrays.asList((Object[]) values.get(0)));
        assertEquals(Arrays.asList("ap2", "off"), Arrays.asList((Object[]) values.get(1)));
    }

    @Test
    public void findsDefinitionsByCodeNameAndDoorType() {
        DoorType lock = dao(new DoorTypeDAOImpl()).save(new DoorType("type-lock", "Lock"));
        DoorType reader = dao(new DoorTypeDAOImpl()).save(new DoorType("type-reader", "Reader"));
        AlarmDefinitionDAOImpl alarms = dao(new AlarmDefinitionDAOImpl());
        // The same alarm code 5 is stored under two door types, so a lookup needs both the code
        // and the door type id to pick one.
        alarms.save(new AlarmDefinition(5, "type-lock"));
        alarms.save(new AlarmDefinition(5, "type-reader"));
        ConfigItemDefinitionDAOImpl items = dao(new ConfigItemDefinitionDAOImpl());
        ConfigItemDefinition volume = items.save(new ConfigItemDefinition(10, "volume"));
        ConfigItemDefinition delay = items.save(new ConfigItemDefinition(11, "delay"));
        DefaultConfigDAOImpl defaults = dao(new DefaultConfigDAOImpl());
        // The lock door type gets two defaults and the reader one, which is why
        // getByDoorType(lock) below finds 2.
        defaults.save(new DefaultConfigItem(lock, volume, "3"));
        defaults.save(new DefaultConfigItem(lock, delay, "5"));
        defaults.save(new DefaultConfigItem(reader, volume, "1"));
        DefaultFilterDAOImpl filters = dao(new DefaultFilterDAOImpl());
        filters.save(new DefaultFilter("status", "ALL"));
        filters.save(new DefaultFilter("type", "LOCK"));
        OtherConfigDefinitionDAOImpl others = dao(new OtherConfigDefinitionDAOImpl());
        others.save(new OtherConfigDefinition(20));
        others.save(new OtherConfigDefinition(21));
        flushAndClear();

        assertEquals("type-reader", alarms.getAlarmDefinitionByCode(5, "type-reader").getDoorTypeId());
        // Code 5 exists, but not for this door type, so the result is null.
        assertNull(alarms.getAlarmDefinitionByCode(5, "type-other"));
        assertEquals("delay", items.getConfigItemDefinitionByCode(11).getName());
        assertEquals(Integer.valueOf(10), items.getConfigItemDefinitionByName("volume").getCode());
        assertNull(items.getConfigItemDefinitionByName("missing"));
        assertEquals(2, defaults.getByDoorType(lock).size());
        // Only code 10 for the lock type matches. Code 12 has no definition, and the reader's
        // volume default is excluded by door type, which leaves one item with value "3".
        List<DefaultConfigItem> volumeOfLock = defaults.getByCode(lock, Arrays.asList(10, 12));
        assertEquals(1, volumeOfLock.size());
        assertEquals("3", volumeOfLock.get(0).getValue());
        assertEquals(2, filters.getDefaultFiltersSettings().size());
        assertEquals(Integer.valueOf(21), others.getOtherConfigDefinitionByCode(21).getConfigCode());
        assertEquals("Reader", dao(new DoorTypeDAOImpl()).forTypeId("type-reader").getDisplayName());
        // forTypeId gives null, not an exception, for a type id that was never saved.
        assertNull(dao(new DoorTypeDAOImpl()).forTypeId("type-none"));
    }
}
