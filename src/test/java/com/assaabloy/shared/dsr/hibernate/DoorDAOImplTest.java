/*
 * Checks DoorDAOImpl queries and bulk operations against the test database. Before each test two
 * door types are stored. The door() helper builds and saves a door with a serial number and IP
 * address derived from its id, the given flags and sync status, and a last-housekeeping time that
 * many minutes before now. Tests save doors, call flushAndClear, then assert on lookups by type,
 * confirmation and status, the housekeeping selection, lookups by serial number, id and IP, bulk
 * registration and update, removal of confirmed doors with their dependent rows, and bulk
 * insertion of command queue messages.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.dao.IdNotFoundDAOException;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.ImportedDoor;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DoorDAOImplTest extends DatabaseTestSupport {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own DAO and
     * door type fields.
     */
    private final DoorDAOImpl doors = dao(new DoorDAOImpl());
    private DoorType lock;
    private DoorType reader;

    /**
     * Runs before each test so that door() always has both door types to refer to.
     */
    @Before
    public void storeDoorTypes() {
        lock = dao(new DoorTypeDAOImpl()).save(new DoorType("type-lock", "Lock"));
        reader = dao(new DoorTypeDAOImpl()).save(new DoorType("type-reader", "Reader"));
    }

    /**
     * The serial number is "SN-" plus the id, and the IP's last part is the id's length, so "d1"
     * gets 2 and "door2" gets 5. The housekeeping time is the current time minus
     * minutesSinceHouseKeeping. Callers get the door returned by the DAO's save.
     */
    private Door door(String id, DoorType type, boolean confirmed, boolean connected, SynchronizationStatus status, int minutesSinceHouseKeeping) {
        Door door = Door.createDoor(id, type);
        door.setSerialNumber("SN-" + id);
        door.setIpAddress("10.1.1." + id.length());
        door.setConfirmed(confirmed);
        door.setConnected(connected);
        door.setSynchStatus(status);
        Calendar houseKeeping = new GregorianCalendar();
        houseKeeping.add(Calendar.MINUTE, -minutesSinceHouseKeeping);
        door.setTimeOfLastHouseKeeping(houseKeeping);
        return doors.save(door);
    }

    /**
     * Comparing as sets ignores order where the query's order is not part of what is checked.
     */
    private static <T> HashSet<T> set(List<T> list) {
        return new HashSet<T>(list);
    }

    @Test
    public void queriesDoorsByTypeStatusAndConfirmation() {
        door("d1", lock, true, true, SynchronizationStatus.SYNCHRONIZED, 0);
        door("d2", lock, false, true, SynchronizationStatus.DISABLED, 0);
        door("d3", reader, true, false, SynchronizationStatus.PENDING, 0);
        flushAndClear();

        assertEquals(set(Arrays.asList("d1", "d2")), set(ids(doors.allOfType(lock))));
        // getDoorIdList(true) is expected to return the confirmed doors d1 and d3, and false the
        // unconfirmed d2.
        assertEquals(set(Arrays.asList("d1", "d3")), set(doors.getDoorIdList(true)));
        assertEquals(Collections.singletonList("d2"), doors.getDoorIdList(false));
        assertEquals(SynchronizationStatus.PENDING, doors.getSyncStatus("d3"));
        assertEquals("Reader", doors.getDoorTypeByDoorId("d3").getDisplayName());
        // Only d2 has DISABLED status. getConfirmedDoorIdsByDoorType leaves out d2, because it is
        // unconfirmed even though it is a lock.
        assertEquals(Collections.singletonList("d2"), doors.getDisabledDoorIds());
        assertEquals(set(Arrays.asList("d1", "d3")), set(doors.getConfirmedDoorIds()));
        assertEquals(Collections.singletonList("d1"), doors.getConfirmedDoorIdsByDoorType("type-lock"));
    }

    /**
     * An unknown id makes these lookups throw IdNotFoundDAOException instead of returning null.
     */
    @Test(expected = IdNotFoundDAOException.class)
    public void syncStatusOfAnUnknownDoorIsNotFound() {
        doors.getSyncStatus("nothing");
    }

    @Test(expected = IdNotFoundDAOException.class)
    public void doorTypeOfAnUnknownDoorIsNotFound() {
        doors.getDoorTypeByDoorId("nothing");
    }

    @Test
    public void picksTheOldestConnectedConfirmedDoorsForHouseKeeping() {
        // With a one-hour threshold only h1 (180 minutes, SYNCHRONIZED) and h2 (120 minutes,
        // PENDING) qualify. h3 and h4 are excluded by status, h5 is not connected, h6 is
        // unconfirmed, and h7 was housekept only 10 minutes ago.
        door("h1", lock, true, true, SynchronizationStatus.SYNCHRONIZED, 180);
        door("h2", lock, true, true, SynchronizationStatus.PENDING, 120);
        door("h3", lock, true, true, SynchronizationStatus.DISABLED, 300);
        door("h4", lock, true, true, SynchronizationStatus.OUT_OF_SYNC_COMM, 300);
        door("h5", lock, true, false, SynchronizationStatus.SYNCHRONIZED, 300);
        door("h6", lock, false, true, SynchronizationStatus.SYNCHRONIZED, 300);
        door("h7", lock, true, true, SynchronizationStatus.SYNCHRONIZED, 10);
        flushAndClear();

        // The threshold is in milliseconds, 3600 * 1000 being one hour. Results come oldest
        // housekeeping first, so h1 precedes h2, and a limit of 1 keeps only h1.
        assertEquals(Arrays.asList("h1", "h2"), doors.getAccessPointsTriggeredForHouseKeeping(3600 * 1000L, 5));
        assertEquals(Arrays.asList("h1"), doors.getAccessPointsTriggeredForHouseKeeping(3600 * 1000L, 1));
    }

    @Test
    public void mapsAndFindsDoorsBySerialNumberIdAndIpAddress() {
        door("d1", lock, true, true, SynchronizationStatus.SYNCHRONIZED, 0);
        door("door2", lock, false, true, SynchronizationStatus.SYNCHRONIZED, 0);
        flushAndClear();

        // The returned map is keyed by the value of the named property, here the serial number.
        Map<String, Door> bySerialNumber = doors.getDoorMapByDoorParam("serialNumber", Arrays.asList("SN-d1", "SN-door2"));
        assertEquals("door2", bySerialNumber.get("SN-door2").getId());
        Map<String, Door> byId = doors.getDoorMapByDoorParam("id", Arrays.asList("d1"));
        assertEquals("SN-d1", byId.get("d1").getSerialNumber());
        // door2's IP ends in 5, the length of its id, so this lookup finds it; an IP that no door
        // has gives null.
        assertEquals("door2", doors.getDoorByIpAddress("10.1.1.5").getId());
        assertNull(doors.getDoorByIpAddress("10.9.9.9"));
        assertEquals("door2", doors.getSerialNumberAndDoorId().get("SN-door2"));
        // d9 does not exist, and only confirmed doors among the given ids are returned.
        assertEquals(Collections.singletonList("d1"), ids(doors.getConfirmDoorByIds(Arrays.asList("d1", "d9"))));
    }

    @Test
    public void registersAndUpdatesDoorsInBulk() {
        door("old", lock, false, false, SynchronizationStatus.UNKNOWN, 0);
        flushAndClear();
        // A fresh instance with the existing id "old" goes in the update list. registerBulkDoors
        // is expected to insert "new" and overwrite the stored serial number of "old".
        Door changed = Door.createDoor("old", lock);
        changed.setSerialNumber("SN-changed");
        doors.registerBulkDoors(Arrays.asList(Door.createDoor("new", reader)), Arrays.asList(changed));
        flushAndClear();
        assertEquals("Reader", doors.getById("new").getDoorType().getDisplayName());
        assertEquals("SN-changed", doors.getById("old").getSerialNumber());
        flushAndClear();

        // The imported view of "old" is changed and written back through updateImportedDoors. The
        // IP lookup then finds "old" under its new address.
        List<ImportedDoor> imported = doors.getConfirmImportedDoorByIds(Arrays.asList("old"));
        assertEquals(1, imported.size());
        imported.get(0).setIpAddress("10.2.2.2");
        doors.updateImportedDoors(imported);
        flushAndClear();
        assertEquals("old", doors.getDoorByIpAddress("10.2.2.2").getId());
    }

    @Test
    public void unregistersConfirmedDoorsWithTheirSettings() {
        Door confirmed = door("c1", lock, true, true, SynchronizationStatus.SYNCHRONIZED, 0);
        // Attributes are added to the saved instances without a flush. The test expects c1's
        // attribute row to be removed and u1's to be kept after unregistering.
        confirmed.getDoorAttributes().put("DESCRIPTION", "gone");
        Door unconfirmed = door("u1", lock, false, true, SynchronizationStatus.SYNCHRONIZED, 0);
        unconfirmed.getDoorAttributes().put("DESCRIPTION", "stays");
        session().save(new AccessPointSystemConfig("c1", 1, "x"));
        session().save(new AccessPointSystemConfig("u1", 1, "y"));
        // The sql helper binds the two ? placeholders in order, giving one config item row to c1
        // and one to u1.
        sql("insert into assaabloy_core_accesspointconfigitems (dsr_accesspoint_id, dsr_code, dsr_value) values (?, 1, 'a'), (?, 1, 'b')",
            "c1", "u1");
        // This row belongs to the unconfirmed u1, yet the count below is expected to be zero
        // afterwards.
        sql("insert into assaabloy_core_radiocertificateupdate (dsr_id, dsr_accesspoint_id) values ('r1', 'u1')");

        // Expected to delete the confirmed door c1 with its config items, system config and
        // attributes, keep u1 and its rows, and empty the radio certificate update table.
        doors.unregisterAllConfirmedDoor();

        assertEquals(Collections.singletonList("u1"), ids(doors.getAllAsList()));
        assertEquals("stays", doors.getById("u1").getDoorAttributes().get("DESCRIPTION"));
        assertEquals(Arrays.asList("u1"), session().createSQLQuery("select dsr_accesspoint_id from assaabloy_core_accesspointconfigitems").list());
        assertEquals(Arrays.asList("u1"), session().createSQLQuery("select dsr_accesspoint_id from assaabloy_core_accesspointsystemconfig").list());
        // The native count(*) result comes back as a BigInteger here, hence the comparison with
        // BigInteger.ZERO.
        assertEquals(BigInteger.ZERO, session().createSQLQuery("select count(*) from assaabloy_core_radiocertificateupdate").uniqueResult());
        assertEquals(Arrays.asList("u1"), session().createSQLQuery("select dsr_id from assaabloy_core_accesspoint_doorattributes").list());
    }

    @Test
    public void addsProvisioningCommandsInBulk() {
        // Messages for d1 and d2 are added although no doors were saved in this test. Afterwards
        // the count is 2, and hasMessages is true for d2 and false for d3.
        doors.addBulkProvisioningCommands(Arrays.asList(new CommandQueueMessage("d1", CommandType.ADD_USER, Phase.NORMAL, "a"),
            new CommandQueueMessage("d2", CommandType.ADD_USER, Phase.NORMAL, "b")));
        flushAndClear();
        assertEquals(BigInteger.valueOf(2), session().createSQLQuery("select count(*) from assaabloy_core_command_queue_message").uniqueResult());
        assertTrue(dao(new CommandQueueMessageDAOImpl()).hasMessages("d2", true));
        assertFalse(dao(new CommandQueueMessageDAOImpl()).hasMessages("d3", true));
    }
}
