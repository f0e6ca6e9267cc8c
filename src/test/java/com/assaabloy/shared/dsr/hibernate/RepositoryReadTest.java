/*
 * Tests the reads and delta helpers of HibernateAccessControllerRepository against one fixture,
 * which is stored and flushed in @Before for every test. set and idSet turn ids and entity
 * collections into sets, so most assertions ignore order and duplicates; a few compare lists when
 * a count matters. assertUnknown calls a lookup and requires an UnknownIdentityException that
 * carries the expected entity type. Lookups by id throw on a miss, while collection and map
 * queries return empty results, and some scalar reads return null or a marker string instead.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.dao.AccessPointDetail;
import com.assaabloy.shared.dsr.exception.UnknownIdentityException;
import com.assaabloy.shared.dsr.model.delta.AuthorizationDoorIdsUserIds;
import com.assaabloy.shared.dsr.model.external.EntityType;
import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.AuthorizationUser;
import com.assaabloy.shared.dsr.model.internal.BoardSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointModeType;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.stg.commons.collections.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/**
 * HibernateAccessControllerRepository's reads and delta helpers, on doors d1-d3, users u1-u3, schedules s1 and s2,
 * authorizations a1 (s1: d1, d2; u1, u2), a2 (s2: d2; u2) and a3 (s1: no door; u3), and modes m1 (s1: d1) and m2 (s2: d3).
 */
public class RepositoryReadTest extends DatabaseTestSupport {

    /**
     * The repository is built directly; storeAccessControlData gives it the test session factory
     * before any test calls it.
     */
    private final HibernateAccessControllerRepository repository = new HibernateAccessControllerRepository();
    /**
     * The schedules are kept because several repository methods take the Schedule object itself
     * rather than its id.
     */
    private Schedule s1;
    private Schedule s2;

    private static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    private static Set<String> idSet(Collection<? extends PersistenceBase> entities) {
        return new HashSet<String>(ids(entities));
    }

    /**
     * Each user gets use count 0 and the authorization gets exactly one type; an empty door list
     * is allowed and is what makes a3 doorless.
     */
    private void authorization(String id, Schedule schedule, AuthorizationType type, List<String> doors, String... users) {
        Authorization authorization = new Authorization(id, schedule);
        authorization.getDoors().addAll(doors);
        for (String user : users) {
            authorization.addUsers(Collections.singleton(new AuthorizationUser(user, 0)));
        }
        authorization.addAuthorizationTypes(Collections.singleton(type));
        session().save(authorization);
    }

    /**
     * Only the format and value are set. u1 and u3 share value 100 with different formats, so
     * credential lookups have to match on both fields.
     */
    private void user(String id, String format, long value) {
        User user = new User(id);
        user.getCredentials().add(new Credential(format, value, null, null));
        session().save(user);
    }

    @Before
    public void storeAccessControlData() {
        // The session factory has to be set before any repository call, because every query goes
        // through it.
        repository.setSessionFactory(SESSION_FACTORY);
        DoorType type = new DoorType("type-lock", "Lock");
        session().save(type);
        for (String door : Arrays.asList("d1", "d2", "d3")) {
            session().save(Door.createDoor(door, type));
        }
        user("u1", "PROX", 100);
        user("u2", "PROX", 200);
        user("u3", "MAG", 100);
        DayPeriod period = new DayPeriod("p1");
        DayException exception = new DayException("e1");
        DayExceptionGroup group = new DayExceptionGroup("g1");
        group.getDayExceptions().add(exception);
        s1 = new Schedule("s1");
        s1.getDayPeriods().add(period);
        s1.getDayExceptionGroups().add(group);
        s2 = new Schedule("s2");
        // Children are saved before the schedules that hold them.
        for (Object entity : Arrays.asList(period, exception, group, s1, s2)) {
            session().save(entity);
        }
        authorization("a1", s1, AuthorizationType.STANDARD, Arrays.asList("d1", "d2"), "u1", "u2");
        authorization("a2", s2, AuthorizationType.ONE_TIME, Arrays.asList("d2"), "u2");
        authorization("a3", s1, AuthorizationType.STANDARD, Collections.<String>emptyList(), "u3");
        AccessPointMode m1 = new AccessPointMode("m1", s1, AccessPointModeType.UNLOCKED);
        m1.getDoors().add("d1");
        AccessPointMode m2 = new AccessPointMode("m2", s2, AccessPointModeType.LOCKED);
        m2.getDoors().add("d3");
        session().save(m1);
        session().save(m2);
        session().save(new Cardholder("c1", "ch-1", "SYNCH"));
        session().save(new Cardholder("c2", "ch-2", "PENDING"));
        // d1's new serial number is PENDING and d2's is SYNCHRONIZED; only d1 is later reported as
        // having a modified serial number.
        session().save(new BoardSerialNumber("d1", "NEW-1", SynchronizationStatus.PENDING));
        session().save(new BoardSerialNumber("d2", "NEW-2", SynchronizationStatus.SYNCHRONIZED));
        flushAndClear();
    }

    /**
     * fail() throws an AssertionError, which the catch below does not match, so a lookup that
     * returns normally fails the test.
     */
    private static void assertUnknown(EntityType type, Callable<?> read) throws Exception {
        try {
            read.call();
            fail("no UnknownIdentityException");
        } catch (UnknownIdentityException e) {
            assertEquals(type, e.getEntityType());
        }
    }

    @Test
    public void readsAuthorizations() throws Exception {
        assertEquals(set("a1", "a2"), idSet(repository.getAuthorizationsForDoor("d2")));
        assertEquals(set("a1"), idSet(repository.getAuthorizationsForAccessPointWithId("d1")));
        Collection<Authorization> forDoors = repository.getAuthorizationsForDoors(Arrays.asList("d1", "d2"));
        // a1 matches both d1 and d2, yet the size is 2, so each authorization appears once.
        assertEquals(2, forDoors.size());
        assertEquals(set("a1", "a2"), idSet(forDoors));
        // An empty door list yields an empty result instead of an error.
        assertTrue(repository.getAuthorizationsForDoors(Collections.<String>emptyList()).isEmpty());
        assertEquals(set("a1", "a2"), idSet(repository.getAuthorizationsForUser(repository.getUserById("u2"))));
        assertEquals(set("a1", "a3"), idSet(repository.getAuthorizationsForSchedule(s1)));
        assertEquals(set("d1", "d2"), repository.getAuthorizationById("a1").getDoors());
        assertUnknown(EntityType.AUTHORIZATION, () -> repository.getAuthorizationById("a9"));
        // a1 also covers d2 but uses s1, so only a2 matches door d2 under s2.
        assertEquals(set("a2"), idSet(repository.getAuthorizationsThatAuthorizeDoorAccordingToSchedule("d2", s2)));
        assertEquals(set("u1", "u2"), new HashSet<String>(repository.getUserIdsByAuthorization("a1")));
        assertEquals(set("d1", "d2"), new HashSet<String>(repository.getDoorIdsByAuthorization("a1")));
        // a3 has a user but no door, which makes it the only such authorization in the fixture.
        assertEquals(Arrays.asList("a3"), repository.getAllAuthIdsWithEmptyUsersOrEmptyAccessPoints());
        assertEquals("s2", repository.getScheduleIdByAuthorization("a2"));
        // An unknown authorization gives null here, whereas getAuthorizationById throws.
        assertNull(repository.getScheduleIdByAuthorization("a9"));
        assertEquals(Arrays.asList(AuthorizationType.ONE_TIME), repository.getAuthorizationTypesByAuthorization("a2"));
        assertEquals("a1", repository.getAuthorizationForDoorAndUser("d1", "u1"));
        // d2/u2 matches both a1 and a2, and d3/u1 matches none; both cases return the same marker
        // string instead of an id.
        assertEquals("not a unique auth", repository.getAuthorizationForDoorAndUser("d2", "u2"));
        assertEquals("not a unique auth", repository.getAuthorizationForDoorAndUser("d3", "u1"));
    }

    @Test
    public void gathersDoorsUsersSchedulesAndTypesOfAuthorizations() {
        // Keys are authorization ids, and the door ids are limited to the doors asked for: a1
        // covers d1 and d2 but reports only d2.
        Map<String, AuthorizationDoorIdsUserIds> byDoor = repository.getAuthorizationDoorIdsUserIds(Arrays.asList("d2"));
        assertEquals(set("a1", "a2"), byDoor.keySet());
        assertEquals(set("d2"), byDoor.get("a1").getDoorIds());
        assertEquals(set("u1", "u2"), byDoor.get("a1").getUserIds());
        assertEquals(set("u2"), byDoor.get("a2").getUserIds());

        Map<String, AuthorizationDoorIdsUserIds> ofAccessPoint = repository.getAuthorizationsIdUserIdScheduleIdByAccessPointId("d2");
        assertEquals(set("a1", "a2"), ofAccessPoint.keySet());
        assertEquals("s2", ofAccessPoint.get("a2").getScheduleId());
        assertEquals(Collections.singleton(AuthorizationType.ONE_TIME), ofAccessPoint.get("a2").getAuthorizationTypes());
        assertEquals(set("u1", "u2"), ofAccessPoint.get("a1").getUserIds());
        // A door no authorization uses yields an empty map.
        assertTrue(repository.getAuthorizationsIdUserIdScheduleIdByAccessPointId("d9").isEmpty());
    }

    @Test
    public void readsUsersAndCredentials() throws Exception {
        // The two credentials are added to the loaded user with no explicit save, so they reach
        // the database only through the flush that follows.
        repository.getUserById("u2").getCredentials().addAll(Arrays.asList(new Credential("PROX", 300L, null, null), new Credential("MAG", 400L, null, null)));
        flushAndClear();
        assertEquals("PROX", repository.getUserById("u1").getCredentials().get(0).getFormat());
        assertUnknown(EntityType.USER, () -> repository.getUserById("u9"));
        assertEquals(set("u1", "u3"), idSet(repository.getUsersByIds(Arrays.asList("u1", "u3"))));
        assertEquals("u2", repository.getUserForCredential(new Credential("PROX", 200L, null, null)).getId());
        // u3 holds MAG 100 and nobody holds MAG 200, so the lookup returns null.
        assertNull(repository.getUserForCredential(new Credential("MAG", 200L, null, null)));
        List<?> requests = repository.getAccessRequestAuthorizations("d2", new Credential("PROX", 200L, null, null));
        // u2 reaches d2 through both a1 and a2, yet comes back once.
        assertEquals(1, requests.size());
        assertEquals("u2", ((User) requests.get(0)).getId());
        // Value 400 was added to u2 as MAG, not PROX, so this pair matches no one.
        assertTrue(repository.getAccessRequestAuthorizations("d2", new Credential("PROX", 400L, null, null)).isEmpty());
        // u3's MAG 100 belongs only to a3, which has no doors.
        assertTrue(repository.getAccessRequestAuthorizations("d1", new Credential("MAG", 100L, null, null)).isEmpty());
        List<String> users = repository.getAuthorizedUsersForDoor("d2");
        Collections.sort(users);
        // There is one id per authorization and user pair: u1 through a1, u2 through a1 and a2.
        // The list is sorted first because its order is not fixed.
        assertEquals(Arrays.asList("u1", "u2", "u2"), users);
        // Each row is a [door, user] pair; d3 has no authorization, so only d1's rows come back.
        assertEquals(new HashSet<List<String>>(Arrays.asList(Arrays.asList("d1", "u1"), Arrays.asList("d1", "u2"))),
            new HashSet<List<String>>(repository.getAuthorizedUsersForDoors(Arrays.asList("d1", "d3"))));
    }

    @Test
    public void readsSchedulesModesPeriodsAndExceptions() throws Exception {
        assertEquals(set("p1"), idSet(repository.getScheduleById("s1").getDayPeriods()));
        // d2 gets s1 from a1 and s2 from a2; d3 gets s2 only through mode m2.
        assertEquals(set("s1", "s2"), idSet(repository.getSchedulesForAccessPoint("d2")));
        assertEquals(set("s2"), idSet(repository.getSchedulesForAccessPoint("d3")));
        assertEquals(AccessPointModeType.LOCKED, repository.getAccessPointModeById("m2").getAccessPointModeType());
        assertUnknown(EntityType.ACCESSPOINTMODE, () -> repository.getAccessPointModeById("m9"));
        assertEquals(set("m2"), idSet(repository.getAccessPointModeForSchedule(s2)));
        // The door built here is never saved, and only its id drives the query.
        assertEquals(set("m1"), idSet(repository.getAccessPointModesForDoor(Door.createDoor("d1"))));
        List<AccessPointMode> ofD3 = repository.getAccessPointModesForAccessPointWithId("d3");
        assertEquals("s2", ofD3.get(0).getSchedule().getId());
        // d1 uses s1 through a1 and m1, giving 2; d2 uses s2 only through a2, giving 1; d3 never
        // uses s1, giving 0.
        assertEquals(2, repository.countScheduleUsagesInDoor("d1", s1));
        assertEquals(1, repository.countScheduleUsagesInDoor("d2", s2));
        assertEquals(0, repository.countScheduleUsagesInDoor("d3", s1));
        assertEquals(set("d1", "d2"), new HashSet<String>(repository.getDoorsUsingSchedule(Arrays.asList("d1", "d2", "d3"), s1)));
        // s2 reaches d2 through a2 and d3 through m2.
        assertEquals(set("d2", "d3"), repository.doorsAffectedBy(s2));
        assertEquals("p1", repository.getDayPeriodById("p1").getId());
        assertEquals("e1", repository.getDayExceptionById("e1").getId());
        assertEquals(set("e1"), idSet(repository.getDayExceptionGroupById("g1").getDayExceptions()));
        assertUnknown(EntityType.DAYPERIOD, () -> repository.getDayPeriodById("p9"));
        assertUnknown(EntityType.DAYEXCEPTION, () -> repository.getDayExceptionById("e9"));
        assertUnknown(EntityType.DAYEXCEPTIONGROUP, () -> repository.getDayExceptionGroupById("g9"));
        assertEquals(set("s1"), idSet(repository.getSchedulesForDayPeriod("p1")));
        assertEquals(set("s1"), idSet(repository.getSchedulesForDayExceptionGroup("g1")));
        assertEquals(set("g1"), idSet(repository.getDayExceptionGroupForDayException("e1")));
    }

    @Test
    public void readsAndDeletesAccessPoints() throws Exception {
        assertEquals("Lock", repository.getAccessPointById("d1").getDoorType().getDisplayName());
        assertUnknown(EntityType.ACCESSPOINT, () -> repository.getAccessPointById("d9"));
        assertEquals("Lock", repository.getAccessPointTypeById("type-lock").getDisplayName());
        assertEquals("NEW-1", repository.getModifiedSerialNumberForDoor("d1").getNewSerialNumber());
        assertNull(repository.getModifiedSerialNumberForDoor("d2"));
        // After the delete and flush, looking up d3 must throw as for an id that never existed.
        repository.deleteAccessPoint("d3");
        flushAndClear();
        assertUnknown(EntityType.ACCESSPOINT, () -> repository.getAccessPointById("d3"));
    }

    /**
     * Maps each access point id to the ids of its modes or of its authorizations, chosen by the
     * flag.
     */
    private static Map<String, Set<String>> details(Collection<AccessPointDetail> details, boolean modes) {
        Map<String, Set<String>> ids = new HashMap<String, Set<String>>();
        for (AccessPointDetail detail : details) {
            ids.put(detail.getAccessPoint().getId(), modes ? idSet(detail.getAccessPointModes()) : idSet(detail.getAuthorizations()));
        }
        return ids;
    }

    /**
     * The second entry is added only when otherKey is non-null, so map(k, v, null, null) builds a
     * one-entry map.
     */
    private static Map<String, Set<String>> map(String key, Set<String> value, String otherKey, Set<String> otherValue) {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        map.put(key, value);
        if (otherKey != null) {
            map.put(otherKey, otherValue);
        }
        return map;
    }

    @Test
    public void detailsAccessPointsOfAnAuthorizationAUserOrAnAccessPoint() {
        Collection<AccessPointDetail> affected = repository.getAccessPointDetailsForAffectedAccessPoints(repository.getAuthorizationById("a1"));
        // The details cover a1's doors, but each lists every authorization on that door, so d2
        // also shows a2.
        assertEquals(map("d1", set("a1"), "d2", set("a1", "a2")), details(affected, false));
        // m1 sits on d1 and no mode uses d2, so d2 maps to an empty set.
        assertEquals(map("d1", set("m1"), "d2", set()), details(affected, true));
        AccessPointDetail ofD1 = repository.getAccessPointDetailByAccessPoint(Door.createDoor("d1"));
        assertEquals(set("a1"), idSet(ofD1.getAuthorizations()));
        assertEquals("s1", ofD1.getAccessPointModes().get(0).getSchedule().getId());
        // getUsers yields user ids, the two users of a1.
        assertEquals(set("u1", "u2"), ofD1.getAuthorizations().get(0).getUsers());
        // The user object is unsaved and only its id is used; u2 holds a1 and a2, which together
        // cover d1 and d2.
        assertEquals(map("d1", set("a1"), "d2", set("a1", "a2")), details(repository.getAccessPointDetailsByUser(new User("u2")), false));
    }

    @Test
    public void gathersUsersSchedulesAndAuthorizationsOfAccessPoints() {
        // a1 gives both doors u1 and u2, and a2 adds u2 to d2 again; the set collapses the repeat.
        assertEquals(map("d1", set("u1", "u2"), "d2", set("u1", "u2")), repository.getUsersForAccessPoints(set("d1", "d2")));
        // d1 gets s1 through a1 and m1; d3 gets s2 through m2.
        assertEquals(map("d1", set("s1"), "d3", set("s2")), repository.getSchedulesOfAccessPoints(set("d1", "d3")));
        assertEquals(map("d2", set("a1", "a2"), null, null), repository.getAllAuthorizationsForAccessPoints(set("d2")));
        assertTrue(repository.getUsersForAccessPoints(set()).isEmpty());
        assertEquals(set("a1", "a2"), repository.getUsersDetailsForAccessPoints(set("u2"), set("d2")).get("u2").getUserAuthorizations("d2"));
        // With no access points, u2 still has an entry in the map, but it holds no authorizations.
        assertTrue(repository.getUsersDetailsForAccessPoints(set("u2"), set()).get("u2").getUserAuthorizations("d2").isEmpty());

        // a2 covers d2 but is on s2, so only a1 counts for s1 there.
        assertEquals(set("a1"), repository.getScheduleDetailsForAccessPoints("s1", set("d1", "d2")).getScheduleAuthorizations("d2"));
        assertEquals(set("m1"), repository.getScheduleDetailsForAccessPoints("s1", set("d1", "d2")).getScheduleAccessPointModes("d1"));
        // An empty set of access points gives empty per-door results.
        assertTrue(repository.getScheduleDetailsForAccessPoints("s1", set()).getScheduleAuthorizations("d1").isEmpty());
    }

    @Test
    public void computesTheDeltasOfAuthorizationChanges() {
        // Removing a1 from d1 drops u1 and u2, since neither holds d1 through another
        // authorization. For a2 on d2, u2 keeps d2 through a1, so nothing is dropped; a null
        // authorization also yields nothing.
        assertEquals(set("u1", "u2"), new HashSet<String>(repository.getUserToBeRemovedForAuth("a1", "d1")));
        assertTrue(repository.getUserToBeRemovedForAuth("a2", "d2").isEmpty());
        assertTrue(repository.getUserToBeRemovedForAuth(null, "d2").isEmpty());

        // a4 is never saved. Its delta keeps only door and user pairs not already authorized:
        // d1/u1 already exists through a1, so three of the four pairs remain.
        Authorization added = new Authorization("a4", s1);
        added.getDoors().addAll(Arrays.asList("d1", "d3"));
        added.addUsers(Arrays.asList(new AuthorizationUser("u1", 0), new AuthorizationUser("u3", 0)));
        assertEquals(new HashSet<Pair<String, String>>(Arrays.asList(new Pair<String, String>("d1", "u3"), new Pair<String, String>("d3", "u1"),
            new Pair<String, String>("d3", "u3"))), new HashSet<Pair<String, String>>(repository.getAddDelta(added)));

        // d1 maps to u1 and u2, which reach it only through a1; on d2, u2 is left out because it
        // also holds a2 there.
        assertEquals(map("d1", set("u1", "u2"), "d2", set("u1")), repository.getRemoveDelta(set("d1", "d2"), set("u1", "u2")));
        // No doors gives an empty map, whatever users are passed.
        assertTrue(repository.getRemoveDelta(set(), set("u1")).isEmpty());
    }

    @Test
    public void readsCardholders() throws Exception {
        assertEquals("ch-1", repository.getCardholderById("c1").getCardholderId());
        assertUnknown(EntityType.CARDHOLDER, () -> repository.getCardholderById("c9"));
        // c2 is the only cardholder whose status is not SYNCH.
        assertEquals(set("c2"), idSet(repository.getAllCardholderOutOfSynch()));
    }
}
