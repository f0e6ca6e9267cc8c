/*
 * Stores three doors with two door types and differing serial numbers, IP addresses, states and
 * attribute maps. It then reads them back through DoorDAOImpl.getAccessPointsList and compares the
 * ids it gives. The expected orders pin down how each sort key, the serial-number search, offset
 * and max, and the state filters behave. The last test checks the entity class and fields that
 * come back.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * DoorDAOImpl.getAccessPointsList: sorting, search, paging and filters, giving Doors.
 */
public class AccessPointListTest extends DatabaseTestSupport {

    private final DoorDAOImpl doors = dao(new DoorDAOImpl());

    /**
     * attributes are name, value pairs read two at a time; an odd count makes attributes[i + 1]
     * run past the end.
     */
    private void door(String id, String serialNumber, String ipAddress, boolean confirmed, SynchronizationStatus status, DoorType type,
        String firmwareUpgradeStatus, String... attributes) {
        Door door = Door.createDoor(id, type);
        door.setSerialNumber(serialNumber);
        door.setIpAddress(ipAddress);
        door.setConfirmed(confirmed);
        door.setSynchStatus(status);
        door.setFirmwareUpgradeStatus(firmwareUpgradeStatus);
        for (int i = 0; i < attributes.length; i += 2) {
            door.getDoorAttributes().put(attributes[i], attributes[i + 1]);
        }
        doors.save(door);
    }

    @Before
    public void storeAccessPoints() {
        DoorType alpha = dao(new DoorTypeDAOImpl()).save(new DoorType("type-a", "Alpha"));
        DoorType beta = dao(new DoorTypeDAOImpl()).save(new DoorType("type-b", "Beta"));
        door("d1", "ABC-100", "10.0.0.1", true, SynchronizationStatus.SYNCHRONIZED, beta, "DONE",
            "DESCRIPTION", "Zed", "FIRMWARE_VERSION", "2.0", "BATTERY_LEVEL", "3.1");
        door("d2", "abc-200", "9.0.0.2", false, SynchronizationStatus.PENDING, alpha, "INPROGRESS",
            "DESCRIPTION", "Alpha door", "FIRMWARE_VERSION", "1.0", "FIRMWARE_UPLOAD_PERCENTAGE", "50", "FIRMWARE_VERSION_INPROGRESS", "3.0");
        door("d3", "XYZ-300", "10.0.0.10", true, SynchronizationStatus.DISABLED, alpha, "NONE",
            "DESCRIPTION", "Middle", "BATTERY_LEVEL", "2.9");
        // Writes the doors and empties the session, so each list call reads them from the
        // database.
        flushAndClear();
    }

    private List<String> list(String searchTerm, String sortBy, String sortOrder, int offset, int max, String... filters) {
        List<String> ids = new ArrayList<String>();
        // Arrays.asList gives a fixed-size list; copying it hands the DAO a resizable one, which
        // is empty when no filters are given.
        for (Door door : doors.getAccessPointsList(searchTerm, sortBy, sortOrder, offset, max, new ArrayList<String>(Arrays.asList(filters)))) {
            ids.add(door.getId());
        }
        return ids;
    }

    @Test
    public void sortsByPropertyDoorTypeAndAttributes() {
        assertEquals(Arrays.asList("d1", "d2", "d3"), list(null, "id", "asc", 0, 10));
        assertEquals(Arrays.asList("d3", "d2", "d1"), list(null, "id", "desc", 0, 10));
        // Alpha and type-a both sort before Beta and type-b, so d1, the only Beta door, is last
        // ascending and first descending.
        assertEquals("d1", list(null, "doorType", "asc", 0, 10).get(2));
        assertEquals("d1", list(null, "doorType", "desc", 0, 10).get(0));
        assertEquals(Arrays.asList("d2", "d3", "d1"), list(null, "description", "asc", 0, 10));
        // d2 has no battery level and comes first ascending and last descending; d3 at 2.9 sits
        // before d1 at 3.1.
        assertEquals(Arrays.asList("d2", "d3", "d1"), list(null, "batteryVoltage", "asc", 0, 10));
        assertEquals(Arrays.asList("d1", "d3", "d2"), list(null, "batteryVoltage", "desc", 0, 10));
        // When sorting by firmware version, d3 has none and comes last even in ascending order.
        assertEquals(Arrays.asList("d2", "d1", "d3"), list(null, "firmwareVersion", "asc", 0, 10));
    }

    @Test
    public void sortsByIpAddressInNumericOrderAndByNewFirmwareStatus() {
        assertEquals(Arrays.asList("d2", "d1", "d3"), list(null, "ipAddress", "asc", 0, 10));
        assertEquals(Arrays.asList("d3", "d1", "d2"), list(null, "ipAddress", "desc", 0, 10));
        assertEquals(Arrays.asList("d1", "d2", "d3"), list(null, "newFirmwareStatus", "asc", 0, 10));
        assertEquals(Arrays.asList("d3", "d2", "d1"), list(null, "newFirmwareStatus", "desc", 0, 10));
    }

    @Test
    public void searchesSerialNumbersPagesAndFilters() {
        // The search matches ABC-100 and abc-200 whatever their case, and skips XYZ-300.
        assertEquals(Arrays.asList("d1", "d2"), list("abc", "id", "asc", 0, 10));
        assertEquals(Arrays.asList("d2", "d1"), list("BC-", "ipAddress", "asc", 0, 10));
        assertEquals(Arrays.asList("d2", "d1"), list("bc", "description", "asc", 0, 10));
        // Offset and max page the sorted list: offset 1 with max 1 is the second door by id, and
        // offset 2 is the third in IP order.
        assertEquals(Arrays.asList("d2"), list(null, "id", "asc", 1, 1));
        assertEquals(Arrays.asList("d3"), list(null, "ipAddress", "asc", 2, 5));
        // A filter hides the doors in that state: DISABLED drops d3, CONFIRMED drops d1 and d3,
        // and both together leave only the unconfirmed d2.
        assertEquals(Arrays.asList("d1", "d2"), list(null, "id", "asc", 0, 10, "DISABLED"));
        assertEquals(Arrays.asList("d2", "d1"), list(null, "ipAddress", "asc", 0, 10, "DISABLED"));
        assertEquals(Arrays.asList("d2"), list(null, "id", "asc", 0, 10, "CONFIRMED"));
        assertEquals(Arrays.asList("d2"), list(null, "description", "asc", 0, 10, "CONFIRMED", "DISABLED"));
    }

    @Test
    public void givesDoorsWithTheAccessPointsFieldsAndAttributes() {
        List<Door> list = doors.getAccessPointsList(null, "description", "asc", 0, 10, null);
        Door door = list.get(2);
        // The list gives plain Door objects, not the AccessPoint subclass that is mapped to the
        // same table.
        assertEquals(Door.class, door.getClass());
        assertEquals("ABC-100", door.getSerialNumber());
        assertEquals("Beta", door.getDoorType().getDisplayName());
        assertEquals(SynchronizationStatus.SYNCHRONIZED, door.getSynchStatus());
        assertEquals("3.1", door.getDoorAttributes().get("BATTERY_LEVEL"));

        // The one-argument form also matches case-insensitively, and the test expects abc-200
        // second.
        List<Door> found = doors.getAccessPointsList("Bc");
        assertEquals(2, found.size());
        assertEquals("abc-200", found.get(1).getSerialNumber());
    }
}
