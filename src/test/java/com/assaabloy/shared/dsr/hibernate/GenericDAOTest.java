/*
 * Exercises HibernateDAOImpl's shared methods through DoorDAOImpl, LogEntryDAOImpl and
 * AlarmDefinitionDAOImpl. Tests save entities, call flushAndClear, and read them back. They cover
 * saving, loading by String and Long ids, update, merge, saveOrUpdate and delete, and the
 * IdNotFoundDAOException for unknown ids. They also cover finders built from equality, in-list and
 * parameter-map restrictions.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.dao.IdNotFoundDAOException;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.config.AlarmDefinition;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The generic DAO, HibernateDAOImpl, through the DAOs that extend it.
 */
public class GenericDAOTest extends DatabaseTestSupport {

    private final DoorDAOImpl doors = dao(new DoorDAOImpl());

    /**
     * Saves a door with the given serial number and IP address, which may be null; the finder
     * tests match on both columns.
     */
    private Door door(String id, String serialNumber, String ipAddress) {
        Door door = Door.createDoor(id);
        door.setSerialNumber(serialNumber);
        door.setIpAddress(ipAddress);
        return doors.save(door);
    }

    @Test
    public void savesReadsUpdatesAndDeletes() {
        // d2 is saved before d1, but getAllAsList is expected to give them ordered by id.
        door("d2", "S2", null);
        door("d1", "S1", null);
        flushAndClear();
        assertEquals("S1", doors.getById("d1").getSerialNumber());
        assertEquals(Arrays.asList("d1", "d2"), ids(doors.getAllAsList()));
        flushAndClear();

        // update is given a new instance carrying an existing id, and the stored serial number is
        // expected to change to match it.
        Door changed = Door.createDoor("d1");
        changed.setSerialNumber("S1b");
        doors.update(changed);
        Door merged = Door.createDoor("d2");
        merged.setSerialNumber("S2b");
        // As with Hibernate's merge, the returned instance is the one the session manages, not the
        // argument, and that is the one the session contains.
        assertTrue(session().contains(doors.merge(merged)));
        Door added = Door.createDoor("d3");
        // saveOrUpdate inserts d3 because no door with that id exists yet.
        doors.saveOrUpdate(added);
        flushAndClear();
        assertEquals("S1b", doors.getById("d1").getSerialNumber());
        assertEquals("S2b", doors.getById("d2").getSerialNumber());

        // delete takes the loaded instance; afterwards only d1 and d2 remain.
        doors.delete(doors.getById("d3"));
        flushAndClear();
        assertEquals(Arrays.asList("d1", "d2"), ids(doors.getAllAsList()));
    }

    @Test
    public void getsByLongId() {
        LogEntryDAOImpl logs = dao(new LogEntryDAOImpl());
        LogEntry entry = logs.save(new LogEntry("d1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "OPENED", new GregorianCalendar()));
        flushAndClear();
        // getById also accepts the generated Long key of a log entry.
        assertEquals("OPENED", logs.getById(entry.getLogId()).getCode());
    }

    @Test(expected = IdNotFoundDAOException.class)
    public void unknownStringIdIsNotFound() {
        // An unknown id throws IdNotFoundDAOException rather than returning null, for String and
        // Long ids alike.
        doors.getById("nothing");
    }

    @Test(expected = IdNotFoundDAOException.class)
    public void unknownLongIdIsNotFound() {
        dao(new LogEntryDAOImpl()).getById(12345L);
    }

    @Test
    public void findsByRestrictions() {
        door("d1", "S1", "10.0.0.1");
        door("d2", "S2", "10.0.0.1");
        door("d3", "S3", null);
        Door moved = door("d4", "S4", "10.0.0.4");
        // This is set on the saved door before flushAndClear, and the two-column lookup below
        // expects the value to be stored.
        moved.setActualSerialNumber("S9");
        flushAndClear();

        // Two doors share this IP, so the equality finder returns both, in id order.
        assertEquals(Arrays.asList("d1", "d2"), ids(doors.getByEqRestriction("ipAddress", "10.0.0.1")));
        assertEquals("d2", doors.getUniqueByEqRestriction("serialNumber", "S2").getId());
        // getUniqueByEqRestriction gives null when nothing matches.
        assertNull(doors.getUniqueByEqRestriction("serialNumber", "S7"));
        assertEquals(Arrays.asList("d1", "d3"), ids(doors.getByInRestriction("serialNumber", Arrays.asList("S1", "S3"))));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("serialNumber", "S3");
        // A null value in the map is expected to match doors whose column is null. Only d3 has
        // serial S3 and no IP. With S1 nothing matches, because d1 has an IP.
        params.put("ipAddress", null);
        assertEquals(Collections.singletonList("d3"), ids(doors.getByParams(params)));
        params.put("serialNumber", "S1");
        assertTrue(doors.getByParams(params).isEmpty());

        Map<Object, Object> serialNumber = new HashMap<Object, Object>();
        serialNumber.put("serialNumber", "S9");
        // d4 is found both by S9, its actual serial number, and by S4, its serial number, so a
        // match on either column counts.
        assertEquals(Collections.singletonList("d4"), ids(doors.getByParamsOnTwoColumns(serialNumber)));
        serialNumber.put("serialNumber", "S4");
        assertEquals(Collections.singletonList("d4"), ids(doors.getByParamsOnTwoColumns(serialNumber)));
    }

    @Test
    public void findsUniqueAlarmDefinitionOfADoorType() {
        AlarmDefinitionDAOImpl alarms = dao(new AlarmDefinitionDAOImpl());
        alarms.save(new AlarmDefinition(7, "type-a"));
        alarms.save(new AlarmDefinition(7, "type-b"));
        flushAndClear();

        // Alarm code 7 exists for two door types, so both equality restrictions are needed for a
        // unique result. A door type without that code gives null.
        assertEquals("type-b", alarms.getUniqueByEqRestrictionForAlarm("alarmCode", 7, "doorTypeId", "type-b").getDoorTypeId());
        assertNull(alarms.getUniqueByEqRestrictionForAlarm("alarmCode", 7, "doorTypeId", "type-c"));
    }
}
