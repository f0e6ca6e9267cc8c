/*
 * Drives the provisionable's add, bulk-add, modify and remove operations against a real database
 * and reads the results back through the same repository and through raw SQL counts. Each test
 * builds state through the provisionable, then calls flushAndClear so later reads hit the database
 * instead of the session cache. A recurring check is referential protection: removing something
 * still referenced is expected to throw InUseIdentityException naming the referrer, while the
 * cascading and remove-all variants are expected to clear dependent rows too. setUp binds the
 * repository to the shared session factory before every test.
 */
package com.assaabloy.shared.dsr.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.exception.InUseIdentityException;
import com.assaabloy.shared.dsr.exception.UnknownIdentityException;
import com.assaabloy.shared.dsr.hibernate.HibernateAccessControllerRepository;
import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.AuthorizationUser;
import com.assaabloy.shared.dsr.model.internal.BoardSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.ImportedAuthorization;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointModeType;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.shared.dsr.model.internal.schedule.ScheduleType;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Provisioning through AccessControlProvisionableImpl around the repository, read back from the database.
 */
public class ProvisioningTest extends DatabaseTestSupport {

    /**
     * The provisionable wraps this same instance, so reads through the repository see the
     * provisionable's writes in the same session.
     */
    private final HibernateAccessControllerRepository repository = new HibernateAccessControllerRepository();
    private final AccessControlProvisionable provisionable = new AccessControlProvisionableImpl(repository);

    @Before
    public void setUp() {
        // Runs before each test, so the wrapped repository is bound to the shared SESSION_FACTORY
        // before the first provisionable call.
        repository.setSessionFactory(SESSION_FACTORY);
    }

    private static long count(String table) {
        // The native count(*) result is cast to BigInteger and narrowed with longValue; a
        // different result type from the driver would throw ClassCastException. The table name is
        // concatenated into the SQL, and every caller here passes a literal name.
        return ((BigInteger) session().createSQLQuery("select count(*) from " + table).uniqueResult()).longValue();
    }

    /**
     * Passes only when removal throws InUseIdentityException whose getUsedBy equals exactly the
     * one-element list [usedBy]. fail throws AssertionError, which this catch does not take, so a
     * removal that succeeds fails the test.
     */
    private static void assertInUse(String usedBy, Runnable removal) {
        try {
            removal.run();
            fail("no InUseIdentityException");
        } catch (InUseIdentityException e) {
            assertEquals(Arrays.asList(usedBy), e.getUsedBy());
        }
    }

    /**
     * Refers to the schedule by a bare Schedule carrying only its id. Each user joins with use
     * count 1, which the one-time use test later decrements.
     */
    private Authorization authorization(String id, String schedule, String door, String... users) {
        Authorization authorization = new Authorization(id, new Schedule(schedule));
        authorization.getDoors().add(door);
        for (String user : users) {
            authorization.addUsers(Collections.singleton(new AuthorizationUser(user, 1)));
        }
        return authorization;
    }

    @Test
    public void addsChangesAndRemovesUsers() {
        User user = new User("u1");
        user.getCredentials().add(new Credential("PROX", 1L, null, null));
        // u1 carries one credential, which the cascading removal below is expected to delete
        // (usercredential count 0).
        provisionable.addUser(user);
        provisionable.bulkAddUser(Arrays.asList(new User("u2"), new User("u3")));
        provisionable.addSchedule(new Schedule("s1"));
        provisionable.addAuthorization(authorization("a1", "s1", "d1", "u1"));
        // Writes pending inserts and empties the session, so modifyUser below works against
        // database state rather than the objects just added.
        flushAndClear();
        User changed = new User("u1");
        changed.setCardholderId("ch-1");
        // The replacement User carries only the id and a cardholder id; the read-back checks that
        // the cardholder id was stored.
        provisionable.modifyUser(changed);
        flushAndClear();
        assertEquals("ch-1", repository.getUserById("u1").getCardholderId());
        assertEquals(3, count("assaabloy_core_user"));

        // u1 is a user of a1, so plain removal is expected to be refused with a1 as the referrer;
        // u2 is unreferenced and is removed next.
        assertInUse("a1", () -> provisionable.removeUserById("u1"));
        provisionable.removeUserById("u2");
        flushAndClear();
        // Unlike removeUserById, this is expected to remove u1's credentials and drop u1 from a1's
        // users, as the two assertions that follow check.
        provisionable.removeUserCascading("u1");
        flushAndClear();
        assertEquals(0, count("assaabloy_core_usercredential"));
        assertTrue(repository.getAuthorizationById("a1").getUsers().isEmpty());
        // Of u1, u2 and u3, only u3 survives the two removals.
        assertEquals(Arrays.asList("u3"), session().createSQLQuery("select dsr_id from assaabloy_core_user").list());
        provisionable.removeAllUsers();
        assertEquals(0, count("assaabloy_core_user"));
    }

    @Test
    public void addsChangesAndRemovesSchedulesPeriodsAndExceptions() {
        provisionable.addDayPeriod(new DayPeriod("p1"));
        provisionable.bulkAddDayPeriod(Arrays.asList(new DayPeriod("p2")));
        provisionable.addDayException(new DayException("e1"));
        provisionable.bulkAddDayException(Arrays.asList(new DayException("e2")));
        DayExceptionGroup group = new DayExceptionGroup("g1");
        group.getDayExceptions().add(new DayException("e1"));
        // Group g1 holds exception e1, and schedule s1 below holds period p1.
        provisionable.addDayExceptionGroup(group);
        provisionable.bulkAddDayExceptionGroup(Arrays.asList(new DayExceptionGroup("g2")));
        Schedule schedule = new Schedule("s1");
        schedule.getDayPeriods().add(new DayPeriod("p1"));
        provisionable.addSchedule(schedule);
        provisionable.bulkAddSchedule(Arrays.asList(new Schedule("s2"), new Schedule("s3")));
        flushAndClear();
        Schedule changed = new Schedule("s1");
        changed.getDayExceptionGroups().add(new DayExceptionGroup("g1"));
        // The replacement s1 has group g1 and no day periods; the read-back expects the periods to
        // be emptied, so modification replaces the collections instead of merging them.
        provisionable.modifySchedule(changed);
        DayExceptionGroup changedGroup = new DayExceptionGroup("g2");
        changedGroup.getDayExceptions().add(new DayException("e2"));
        // g2 now holds e2, which is why removing e2 is refused naming g2.
        provisionable.modifyDayExceptionGroup(changedGroup);
        provisionable.modifyDayPeriod(new DayPeriod("p2"));
        provisionable.modifyDayException(new DayException("e2"));
        flushAndClear();
        assertTrue(repository.getScheduleById("s1").getDayPeriods().isEmpty());
        assertEquals("g1", repository.getScheduleById("s1").getDayExceptionGroups().iterator().next().getId());

        assertInUse("s1", () -> provisionable.removeDayExceptionGroup("g1"));
        assertInUse("g2", () -> provisionable.removeDayException("e2"));
        // s4 exists only so that p2 is referenced and its removal refused; p1 is free because s1's
        // periods were cleared.
        provisionable.addSchedule(schedule("s4", "p2"));
        assertInUse("s4", () -> provisionable.removeDayPeriod("p2"));
        provisionable.removeDayPeriod("p1");
        provisionable.removeDayExceptionGroup("g2");
        provisionable.removeDayException("e2");
        // Mode m1 references s2 and authorization a1 references s3, so both schedule removals
        // below are refused with the referrer's id.
        provisionable.addAccessPointMode(new AccessPointMode("m1", new Schedule("s2"), AccessPointModeType.LOCKED));
        provisionable.addAuthorization(authorization("a1", "s3", "d1"));
        assertInUse("m1", () -> provisionable.removeScheduleById("s2"));
        assertInUse("a1", () -> provisionable.removeScheduleById("s3"));
        provisionable.removeScheduleById("s4");
        flushAndClear();
        // Compared as sets because the native query gives no row order.
        assertEquals(new HashSet<String>(Arrays.asList("s1", "s2", "s3")),
            new HashSet<Object>(session().createSQLQuery("select dsr_id from assaabloy_core_schedule").list()));
        // p2 is the only day period left after p1 was removed.
        assertEquals(1, count("assaabloy_core_dayperiod"));

        Schedule always = provisionable.getPredefinedSchedule(ScheduleType.ALWAYS);
        // Within one session the same instance is returned again; after flushAndClear a new lookup
        // still yields a schedule whose id is the enum's name.
        assertSame(always, provisionable.getPredefinedSchedule(ScheduleType.ALWAYS));
        flushAndClear();
        assertEquals(ScheduleType.ALWAYS.name(), provisionable.getPredefinedSchedule(ScheduleType.ALWAYS).getId());
        provisionable.removeAllSchedules();
        // The zero sum expects removeAllSchedules to empty day periods and day exception groups as
        // well as schedules.
        assertEquals(0, count("assaabloy_core_schedule") + count("assaabloy_core_dayperiod") + count("assaabloy_core_dayexceptiongroup"));
    }

    private static Schedule schedule(String id, String dayPeriod) {
        Schedule schedule = new Schedule(id);
        schedule.getDayPeriods().add(new DayPeriod(dayPeriod));
        return schedule;
    }

    @Test
    public void addsChangesAndRemovesAuthorizationsAndModes() {
        provisionable.addSchedule(new Schedule("s1"));
        provisionable.addSchedule(new Schedule("s2"));
        provisionable.addAuthorization(authorization("a1", "s1", "d1", "u1", "u2"));
        provisionable.saveAuthorization(authorization("a2", "s1", "d2", "u1"));
        provisionable.addAccessPointMode(new AccessPointMode("m1", new Schedule("s1"), AccessPointModeType.LOCKED));
        provisionable.addAccessPointMode(new AccessPointMode("m2", new Schedule("s1"), AccessPointModeType.LOCKED));
        flushAndClear();
        // Replaces a2's schedule, doors and users in one call: s1 becomes s2, d2 becomes d3, and
        // u1 becomes u2.
        provisionable.modifyAuthorization(authorization("a2", "s2", "d3", "u2"));
        provisionable.modifyAccessPointMode(new AccessPointMode("m1", new Schedule("s2"), AccessPointModeType.UNLOCKED));
        flushAndClear();
        assertEquals("s2", repository.getScheduleIdByAuthorization("a2"));
        assertEquals(Arrays.asList("d3"), repository.getDoorIdsByAuthorization("a2"));
        assertEquals(AccessPointModeType.UNLOCKED, repository.getAccessPointModeById("m1").getAccessPointModeType());

        // a1 grants door d1 to u1 and u2, each starting at use count 1. Two calls for u1 are
        // expected to leave 0 rather than -1, and u9 is on no authorization, so that call is
        // expected not to throw and to change nothing.
        provisionable.updateOneTimeAuthUseCount("d1", "u1");
        provisionable.updateOneTimeAuthUseCount("d1", "u1");
        provisionable.updateOneTimeAuthUseCount("d1", "u9");
        flushAndClear();
        for (AuthorizationUser user : repository.getAuthorizationById("a1").getAuthUsers()) {
            assertEquals(user.getUserId().equals("u1") ? 0 : 1, user.getUseCount());
        }

        provisionable.removeAccessPointMode("m2");
        provisionable.removeAuthorizationById("a2");
        // a2 is already gone, so the second removal is expected to throw UnknownIdentityException
        // carrying the id.
        try {
            provisionable.removeAuthorizationById("a2");
            fail("no UnknownIdentityException");
        } catch (UnknownIdentityException e) {
            assertEquals("a2", e.getId());
        }
        flushAndClear();
        assertEquals(Arrays.asList("a1"), session().createSQLQuery("select dsr_id from assaabloy_core_authorization").list());
        assertEquals(Arrays.asList("m1"), session().createSQLQuery("select dsr_id from assaabloy_core_accesspointmode").list());

        ImportedAuthorization old = new ImportedAuthorization("a1", new Schedule("s2"));
        old.getDoors().add("d5");
        // The first set is added as new authorizations and the second updates existing ones. The
        // updated a1 now has only door d5.
        provisionable.bulkAddAuthorization(Collections.singleton(new ImportedAuthorization("a3", new Schedule("s1"))), Collections.singleton(old));
        flushAndClear();
        // a9 was never added, so only a1 and a3 are found among the three ids.
        assertEquals(2, provisionable.getExistingAuthorizations(new HashSet<String>(Arrays.asList("a1", "a3", "a9"))).size());
        assertEquals(Arrays.asList("d5"), repository.getDoorIdsByAuthorization("a1"));
        provisionable.removeAllAuthorizations();
        provisionable.removeAllAccessPointModes();
        // The zero sum includes the authorizationdoors join table, so removing all authorizations
        // is expected to clear their door rows too.
        assertEquals(0, count("assaabloy_core_authorization") + count("assaabloy_core_authorizationdoors") + count("assaabloy_core_accesspointmode"));
    }

    @Test
    public void keepsCardholdersAndBoardSerialNumbers() {
        provisionable.addCardholder(new Cardholder("c1", "ch-1", "PENDING"));
        provisionable.addCardholder(new Cardholder("c2", "ch-2", "PENDING"));
        flushAndClear();
        provisionable.modifyCardholder(new Cardholder("c1", "ch-1", "SYNCH"));
        // Removal takes the entity loaded from the repository, not a new Cardholder built from the
        // id.
        provisionable.removeCardholder(repository.getCardholderById("c2"));
        flushAndClear();
        assertEquals("SYNCH", repository.getCardholderById("c1").getSynchstatus());
        assertEquals(1, count("assaabloy_core_cardholder"));

        provisionable.changeSerialNumber(new BoardSerialNumber("d1", "SN-1", SynchronizationStatus.PENDING));
        provisionable.changeSerialNumber(new BoardSerialNumber("d2", "SN-2", SynchronizationStatus.PENDING));
        flushAndClear();
        // A second change for d1 updates that door's row instead of adding one, so the count stays
        // 2 (d1 and d2).
        provisionable.changeSerialNumber(new BoardSerialNumber("d1", "SN-1b", SynchronizationStatus.PENDING));
        flushAndClear();
        assertEquals("SN-1b", repository.getModifiedSerialNumberForDoor("d1").getNewSerialNumber());
        assertEquals(2, count("assaabloy_core_boardserialnumber"));
        provisionable.removeBoardSerialNumberData("d1");
        assertNull(repository.getModifiedSerialNumberForDoor("d1"));
        // A null door id is expected to remove every remaining row, here d2's.
        provisionable.removeBoardSerialNumberData(null);
        assertEquals(0, count("assaabloy_core_boardserialnumber"));
    }

    @Test
    public void emptiesCoreAndSargentTablesInBulk() {
        // The door is saved directly through the session because nothing in the provisionable
        // calls here adds doors.
        session().save(Door.createDoor("d1"));
        provisionable.addUser(new User("u1"));
        provisionable.addDayPeriod(new DayPeriod("p1"));
        provisionable.addDayException(new DayException("e1"));
        provisionable.addDayExceptionGroup(new DayExceptionGroup("g1"));
        provisionable.addSchedule(new Schedule("s1"));
        provisionable.addAuthorization(authorization("a1", "s1", "d1", "u1"));
        // Twelve suffixes of the assaabloy_ipr3_ tables, which the singular-named removeAll calls
        // below are expected to empty along with the core tables.
        String[] sargent = {"accesspointmode", "authorization", "authorization_userids", "calendar", "exception", "exceptiongroup",
            "exceptiongroup_exceptions", "s2door", "sargentuser", "scheduleexceptiongroupmapper", "timezone", "usecount"};
        for (String table : sargent) {
            // Inserts one dummy row per table. Tables whose suffix contains an underscore, ends in
            // "mapper", or is "usecount" get two columns ('x', 'y'); the rest get one. For
            // example, authorization_userids gets two and timezone gets one.
            sql("insert into assaabloy_ipr3_" + table + " select " + (table.contains("_") || table.endsWith("mapper") || table.equals("usecount")
                ? "'x', 'y'" : "'x'"));
        }

        // The order removes authorizations first, then schedules, then what schedules used, so
        // each step runs after the rows that reference it are gone.
        provisionable.removeAllAuthorization();
        provisionable.removeAllSchedule();
        provisionable.removeAllDayExceptionGroup();
        provisionable.removeAllDayException();
        provisionable.removeAllDayPeriod();
        provisionable.removeAllUser();
        provisionable.removeAllAccessPoint();

        long left = 0;
        for (String table : sargent) {
            left += count("assaabloy_ipr3_" + table);
        }
        // Core tables touched by this test; the door saved at the start lives in accesspoint.
        for (String table : Arrays.asList("accesspoint", "user", "dayperiod", "dayexception", "dayexceptiongroup", "schedule", "authorization")) {
            left += count("assaabloy_core_" + table);
        }
        assertEquals(0, left);
    }
}
