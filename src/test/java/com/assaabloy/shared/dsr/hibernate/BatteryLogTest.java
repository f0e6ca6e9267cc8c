/*
 * Stores three doors, one with the door type used here for battery locks and two with another
 * type. It inserts five battery readings with plain SQL and checks LogEntryDAOImpl's two readers.
 * getBatteryLogs gives BatteryDto rows for one lock id, while getBatteryBySearchContext fills the
 * search bean with a total count and a page of Battery rows.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.Battery;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.log.BatteryDto;
import com.assaabloy.shared.dsr.model.internal.log.BatteryInternalSearchBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Battery readings, written by other programs into assaabloy_core_accesspoint_batterylevel.
 */
public class BatteryLogTest extends DatabaseTestSupport {

    private final LogEntryDAOImpl logs = dao(new LogEntryDAOImpl());

    /**
     * GregorianCalendar months count from zero; day(n) is midnight local time on day n of one
     * fixed month, so only the order of the days matters.
     */
    private static Timestamp day(int day) {
        return new Timestamp(new GregorianCalendar(2026, 5, day).getTimeInMillis());
    }

    private void door(String id, DoorType type, String serialNumber) {
        Door door = Door.createDoor(id, type);
        door.setSerialNumber(serialNumber);
        session().save(door);
    }

    @Before
    public void storeReadings() {
        DoorType battery = dao(new DoorTypeDAOImpl()).save(new DoorType("10DB8041-403D-45AA-BD6E-ADD3CC9DE58A", "Battery lock"));
        DoorType other = dao(new DoorTypeDAOImpl()).save(new DoorType("other", "Other lock"));
        door("ap1", battery, "SERIAL-0000001");
        door("ap2", other, "SERIAL-0000002B");
        door("ap3", other, "SERIAL-0000003M");
        // sql flushes and clears the session before each insert, so the doors saved above are
        // written before any reading.
        String insert = "insert into assaabloy_core_accesspoint_batterylevel (dsr_lock_id, dsr_log_timestamp, dsr_voltage) values (?, ?, ?)";
        sql(insert, "ap1", day(1), "3.3");
        sql(insert, "ap1", day(3), "3.1");
        sql(insert, "ap1", day(5), "2.9");
        sql(insert, "ap2", day(2), "3.0");
        sql(insert, "ap3", day(2), "3.6");
    }

    private static List<String> voltages(List<?> readings) {
        List<String> voltages = new ArrayList<String>();
        for (Object reading : readings) {
            // The two readers give different row classes; both are reduced to their voltage
            // strings.
            voltages.add(reading instanceof Battery ? ((Battery) reading).getVoltage() : ((BatteryDto) reading).getDsr_voltage());
        }
        return voltages;
    }

    @Test
    public void readsTheBatteryLogOfAnAccessPoint() {
        // The newest two readings of ap1: descending time order with a limit of 2 leaves out the
        // day 1 reading.
        List<BatteryDto> newest = logs.getBatteryLogs("ap1", 2, "desc", null);
        assertEquals(Arrays.asList("2.9", "3.1"), voltages(newest));
        assertEquals("ap1", newest.get(0).getDsr_lock_id());
        assertEquals(day(5).getTime(), newest.get(0).getDsr_log_timestamp().getTime());
        // A start date of day 2 drops the day 1 reading.
        assertEquals(Arrays.asList("3.1", "2.9"), voltages(logs.getBatteryLogs("ap1", 5, "asc", new GregorianCalendar(2026, 5, 2))));
        // An order string that is neither asc nor desc still gives all three readings in ascending
        // time order.
        assertEquals(Arrays.asList("3.3", "3.1", "2.9"), voltages(logs.getBatteryLogs("ap1", 5, "; drop table x", null)));
    }

    @Test
    public void searchesReadingsOfBatteryAccessPoints() {
        BatteryInternalSearchBean search = new BatteryInternalSearchBean();
        search.setAllBatteryEndPointSelected(true);
        search.setStartDate(day(1));
        search.setEndDate(day(5));
        search.setSortBy("log_timestamp");
        search.setSortOrder("desc");
        // With all battery access points selected, the expectations count ap1 and ap2 but not ap3.
        // They keep the reading on the start day and leave out ap1's reading at the end date
        // itself.
        logs.getBatteryBySearchContext(search);
        assertEquals(3, search.getTotalRecordsCount());
        assertEquals(Arrays.asList("3.1", "3.0", "3.3"), voltages(search.getPaginatedResultList()));
        assertEquals("ap1", ((Battery) search.getPaginatedResultList().get(0)).getLock_id());

        // In ascending order the page is 3.3, 3.0, 3.1, so offset 1 with max 1 picks 3.0.
        search.setMaxResult(1);
        search.setOffset(1);
        search.setSortOrder("asc");
        logs.getBatteryBySearchContext(search);
        assertEquals(Arrays.asList("3.0"), voltages(search.getPaginatedResultList()));

        search.setAllBatteryEndPointSelected(false);
        search.setSearchList(Arrays.asList("SERIAL-0000002B", "SERIAL-0000003M"));
        // Listing both serial numbers still finds only ap2's reading, and a max of 0 does not give
        // an empty page.
        search.setMaxResult(0);
        search.setOffset(0);
        search.setSortBy("voltage");
        logs.getBatteryBySearchContext(search);
        assertEquals(1, search.getTotalRecordsCount());
        assertEquals(Arrays.asList("3.0"), voltages(search.getPaginatedResultList()));
    }
}
