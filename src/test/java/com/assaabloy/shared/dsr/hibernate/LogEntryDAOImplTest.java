/*
 * Checks LogEntryDAOImpl: saving logs in batches, reading unread logs and marking them read or
 * unread, and finding logs by date range and parameter map. It also covers deleting the oldest
 * read logs with their log data, the last saved date and latest battery replacement of a door,
 * paginated activity searches, and the config parameter and email configuration tables. Helpers
 * build entries on a given day of one fixed month, and day(n) yields the same instant, so
 * timestamps can be compared exactly. Each test saves through the DAO, calls flushAndClear, then
 * asserts on what the queries return.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.log.InternalSearchBean;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LogEntryDAOImplTest extends DatabaseTestSupport {

    private final LogEntryDAOImpl logs = dao(new LogEntryDAOImpl());

    /**
     * Every entry is at midnight of the given day of the same month, so the day argument alone
     * orders them.
     */
    private static LogEntry log(String accessPointId, LogOriginType originType, LogFamily family, String code, int day) {
        return new LogEntry(accessPointId, originType, family, code, new GregorianCalendar(2026, 5, day));
    }

    private static LogEntry log(String accessPointId, String code, int day) {
        return log(accessPointId, LogOriginType.ACCESSPOINT, LogFamily.EVENT, code, day);
    }

    /**
     * Casts each element to LogEntry, so the list passed in must hold only log entries.
     */
    private static List<String> codes(List<?> entries) {
        List<String> codes = new ArrayList<String>();
        for (Object entry : entries) {
            codes.add(((LogEntry) entry).getCode());
        }
        return codes;
    }

    private static java.util.Date day(int day) {
        return new GregorianCalendar(2026, 5, day).getTime();
    }

    @Test
    public void keepsReadsAndMarksLogs() {
        List<LogEntry> entries = new ArrayList<LogEntry>();
        // Odd i goes to ap1 and even i to ap2, 51 entries each. The minute is 102 - i, so E102 has
        // minute 0 and is the oldest, and E1 is the newest.
        for (int i = 1; i <= 102; i++) {
            entries.add(new LogEntry(i % 2 == 0 ? "ap2" : "ap1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "E" + i,
                new GregorianCalendar(2026, 5, 1, 0, 102 - i)));
        }
        // The temporary key lets markLogAsUnRead below find E1 without its database id.
        entries.get(0).setTempPrimaryKey("first");
        logs.saveLogs(entries);
        flushAndClear();

        assertEquals(51, logs.getAllLogsForDoor("ap1").size());
        List<LogEntry> unreadOfDoor = logs.getAllUnreadLogsForDoor("ap2");
        assertEquals(51, unreadOfDoor.size());
        // Unread logs come oldest first, so E102 leads for ap2, and E102 and E101 lead overall.
        assertEquals("E102", unreadOfDoor.get(0).getCode());
        List<LogEntry> unread = logs.getAllUnreadLogs();
        // All 102 entries are unread at this point, but 101 are expected back.
        assertEquals(101, unread.size());
        assertEquals(Arrays.asList("E102", "E101"), codes(unread.subList(0, 2)));

        logs.markLogsAsRead(unreadOfDoor);
        logs.markLogsAsRead(Collections.<LogEntry>emptyList());
        flushAndClear();
        assertTrue(logs.getAllUnreadLogsForDoor("ap2").isEmpty());
        assertEquals(51, logs.getAllUnreadLogs().size());
        // ap2's 51 entries are now read, so with 10 to keep, the count to delete is 51 - 10 = 41.
        assertEquals(41, logs.getNumberOfLogEntriesToBeDeleted(10));

        logs.markLogsAsRead(Collections.singletonList(entries.get(0)));
        // Only the temporary key matches the stored E1. The test expects E1 to be unread again, so
        // the unread count stays at ap1's 51.
        LogEntry first = new LogEntry("ap1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "E1", null);
        first.setTempPrimaryKey("first");
        logs.markLogAsUnRead(first);
        assertEquals(51, logs.getAllUnreadLogs().size());
    }

    @Test
    public void findsLogsByDateAndParams() {
        logs.saveLogs(Arrays.asList(log("ap1", "OPEN", 3), log("ap1", "CLOSE", 4), log("ap1", "OPEN", 5), log("ap2", "OPEN", 4)));
        flushAndClear();

        // Entries on days 3 and 4 come back in time order, but not the one on day 5, so the end
        // date is excluded. The next query, days 4 to 6, finds the three entries on days 4 and 5.
        assertEquals(Arrays.asList("OPEN", "CLOSE"), codes(logs.getLogsByDateForDoor("ap1", day(3), day(5))));
        assertEquals(3, logs.getLogsByDate(day(4), day(6)).size());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", "OPEN");
        // None of the entries has a user id, so the null entry matches all three OPEN logs. The
        // second argument caps the count, and the nested origin.originId narrows the result to
        // ap2's one entry.
        params.put("userId", null);
        assertEquals(3, logs.getByParams(params, 10).size());
        assertEquals(2, logs.getByParams(params, 2).size());
        params.put("origin.originId", "ap2");
        assertEquals(1, logs.getByParams(params, 10).size());
    }

    @Test
    public void deletesTheOldestReadLogsWithTheirData() {
        // In time order the codes are B, C, A, D. The first three read back are therefore B, C and
        // A, and D stays unread.
        logs.saveLogs(Arrays.asList(log("ap1", "A", 3), log("ap1", "B", 1), log("ap1", "C", 2), log("ap1", "D", 4)));
        flushAndClear();
        List<LogEntry> read = logs.getAllLogsForDoor("ap1").subList(0, 3);
        logs.markLogsAsRead(read);
        // Log data rows go to B, which is read, and to D, which is unread.
        sql("insert into assaabloy_core_logdata (dsr_logentryid, dsr_key, dsr_value) values (?, 'k', 'v'), (?, 'k', 'w')",
            read.get(0).getLogId(), logs.getAllLogsForDoor("ap1").get(3).getLogId());

        // getLogEntries returns the oldest read entries up to the limit, here B and C. With limit
        // 10 only A is left to delete, because D is unread. B's log data row is removed with it
        // and D's remains, leaving a count of 1.
        List<LogEntry> oldest = logs.getLogEntries(2);
        assertEquals(Arrays.asList("B", "C"), codes(oldest));
        assertEquals(2, logs.deleteLogEntries(oldest));
        assertEquals(Arrays.asList("A", "D"), codes(logs.getAllLogsForDoor("ap1")));
        assertEquals(1, logs.deleteLogEntries(logs.getLogEntries(10)));
        assertEquals(Arrays.asList("D"), codes(logs.getAllLogsForDoor("ap1")));
        assertEquals(BigInteger.ONE, session().createSQLQuery("select count(*) from assaabloy_core_logdata").uniqueResult());
    }

    @Test
    public void givesTheLastSavedDateAndTheLatestBatteryReplacement() {
        // Day 9 is AUDIT family and day 8 has DSR origin, so the last saved date is day 5, the
        // newest access point event. Of the two battery replacements, day 5 is the latest.
        logs.saveLogs(Arrays.asList(log("ap1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "OPEN", 3),
            log("ap1", LogOriginType.ACCESSPOINT, LogFamily.AUDIT, "AUDITED", 9), log("ap1", LogOriginType.DSR, LogFamily.EVENT, "SENT", 8),
            log("ap1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "BATTERY_REPLACED", 5),
            log("ap1", LogOriginType.ACCESSPOINT, LogFamily.EVENT, "BATTERY_REPLACED", 2)));
        flushAndClear();

        assertEquals(day(5), logs.getLastSavedDate("ap1"));
        assertNull(logs.getLastSavedDate("ap2"));
        assertEquals(day(5), logs.getLatestBatteryTimestampForBatteryReplaced("ap1").getTime());
        assertNull(logs.getLatestBatteryTimestampForBatteryReplaced("ap2"));
    }

    @Test
    public void searchesActivityOfAccessPointsAndCardholders() {
        LogEntry bob = log("ap1", "OPEN", 3);
        bob.setUserId("bob");
        LogEntry eve = log("ap2", "DENIED", 4);
        eve.setUserId("eve");
        LogEntry bobAgain = log("ap2", "OPEN", 5);
        bobAgain.setUserId("bob");
        logs.saveLogs(Arrays.asList(bob, eve, bobAgain, log("ap3", "OPEN", 6), log("ap1", "OPEN", 20)));
        flushAndClear();

        InternalSearchBean search = new InternalSearchBean();
        search.setActivityType("accesspoint");
        search.setSearchList(Arrays.asList("ap1", "ap2"));
        search.setStartDate(day(1));
        search.setEndDate(day(10));
        search.setSortOrder("desc");
        // getActivity fills the same bean it is given with the total count and the page. Of the
        // five entries only ap1's and ap2's within days 1 to 10 match, three in all, and
        // descending by time they read OPEN, DENIED, OPEN.
        assertSame(search, logs.getActivity(search));
        assertEquals(3, search.getTotalRecordsCount());
        assertEquals(Arrays.asList("OPEN", "DENIED", "OPEN"), codes(search.getPaginatedResultList()));

        // Restricting to OPEN leaves days 3 and 5. Ascending with offset 1 and one result gives
        // day 5, while the total still counts both.
        search.setAuditEventList(Arrays.asList("OPEN"));
        search.setSortOrder("asc");
        search.setOffset(1);
        search.setMaxResult(1);
        logs.getActivity(search);
        assertEquals(2, search.getTotalRecordsCount());
        assertEquals(day(5), ((LogEntry) search.getPaginatedResultList().get(0)).getTimeStamp().getTime());

        InternalSearchBean cardholder = new InternalSearchBean();
        // Upper-case CARDHOLDER is expected to search by user id. With no dates given, all three
        // entries of the two users are found, ordered by code.
        cardholder.setActivityType("CARDHOLDER");
        cardholder.setSearchList(Arrays.asList("eve", "bob"));
        cardholder.setSortBy("code");
        logs.getActivity(cardholder);
        assertEquals(3, cardholder.getTotalRecordsCount());
        assertEquals(Arrays.asList("DENIED", "OPEN", "OPEN"), codes(cardholder.getPaginatedResultList()));

        InternalSearchBean other = new InternalSearchBean();
        // An activity type other than access point or cardholder leaves the list null and the
        // count at 0.
        other.setActivityType("ALARM");
        logs.getActivity(other);
        assertNull(other.getPaginatedResultList());
        assertEquals(0, other.getTotalRecordsCount());
    }

    @Test
    public void readsAndChangesSettingsAndEmailConfiguration() {
        sql("insert into assaabloy_core_config_paramater (dsr_key, dsr_value) values ('LOW_BATTERY', '3.0'), ('CRITICAL_BATTERY', '2.5')");
        sql("insert into assaabloy_core_email_configuration values ('from@x', 'cc@x', 'to@x', 'secret', 'mail.local', '25', 'TLS', 'true')");

        logs.setConfigProperty("LOW_BATTERY", "3.2");
        // MISSING has no row. The value read back for it is expected to be a millisecond timestamp
        // not earlier than before, not the 1 that was set.
        logs.setConfigProperty("MISSING", "1");
        assertEquals("3.2", logs.getConfigProperty("LOW_BATTERY"));
        long before = System.currentTimeMillis();
        assertTrue(Long.parseLong((String) logs.getConfigProperty("MISSING")) >= before);

        // Only keys that have a row come back, each as a value and key pair.
        List<Object[]> battery = logs.getBatteryParameter(Arrays.asList("CRITICAL_BATTERY", "OTHER"));
        assertEquals(1, battery.size());
        assertEquals(Arrays.asList("2.5", "CRITICAL_BATTERY"), Arrays.asList(battery.get(0)));
        // Index 4 is the fifth inserted column, and the email table still holds a single row.
        assertEquals("mail.local", logs.getEmailConfiguration().get(0)[4]);
        assertEquals(BigInteger.ONE, session().createSQLQuery("select count(*) from assaabloy_core_email_configuration").uniqueResult());
    }
}
