/*
 * Stores at least one instance of each mapped entity in one session, then reads each back by its
 * key and checks one or more fields, so a mapping that disagrees with the schema fails at save, at
 * flush or on read. save and load are thin wrappers over the session that DatabaseTestSupport
 * provides. The write phase ends with flushAndClear(), and every load comes after it. A second
 * test runs the SELECT statements built by EncryptDBMetaData against the schema.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.callback.CallbackEndpoint;
import com.assaabloy.shared.dsr.model.internal.AccessPoint;
import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.AuthorizationUser;
import com.assaabloy.shared.dsr.model.internal.BoardSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.ImportedAuthorization;
import com.assaabloy.shared.dsr.model.internal.ImportedDoor;
import com.assaabloy.shared.dsr.model.internal.LogSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Opening;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointModeType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;
import com.assaabloy.shared.dsr.model.internal.config.AlarmDefinition;
import com.assaabloy.shared.dsr.model.internal.config.ConfigItemDefinition;
import com.assaabloy.shared.dsr.model.internal.config.DefaultConfigItem;
import com.assaabloy.shared.dsr.model.internal.config.DefaultFilter;
import com.assaabloy.shared.dsr.model.internal.config.OtherConfigDefinition;
import com.assaabloy.shared.dsr.model.internal.config.SystemConfigDefinition;
import com.assaabloy.shared.dsr.model.internal.endpoint.CommunicationEndpoint;
import com.assaabloy.shared.dsr.model.internal.endpoint.EndpointParam;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.shared.dsr.upgrade.EncryptDBMetaData;

import java.io.Serializable;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Every entity class is stored and read back through the session factory, so the mappings and create.sql agree.
 */
public class PersistenceTest extends DatabaseTestSupport {

    /**
     * Returns the identifier Hibernate reports for the entity; callers keep it for entities that
     * are later loaded by that returned id rather than by a literal string.
     */
    private static Serializable save(Object entity) {
        return session().save(entity);
    }

    /**
     * The cast is sound because Session.get returns an instance of clazz or null; a null shows up
     * as a NullPointerException in the calling assertion, not as a failed assertEquals.
     */
    @SuppressWarnings("unchecked")
    private static <T> T load(Class<T> clazz, Serializable id) {
        return (T) session().get(clazz, id);
    }

    @Test
    public void everyEntityIsStoredAndReadBack() {
        // The door type is saved before the doors, access point, imported door and default config
        // item that are built with it.
        DoorType doorType = new DoorType("type-1", "Lock");
        save(doorType);
        Door door = Door.createDoor("d1", doorType);
        door.setSynchStatus(SynchronizationStatus.PENDING);
        // Month 0 is January, so this is January 2 in the default time zone; the check below
        // compares epoch millis rather than Calendar objects, so only the instant has to survive
        // the round trip.
        door.setTimeOfLastHouseKeeping(new GregorianCalendar(2026, 0, 2));
        // This attribute map entry is the value read back under the same key after the flush.
        door.getDoorAttributes().put("DESCRIPTION", "Front");
        save(door);
        save(new AccessPoint("d2", doorType));
        save(new ImportedDoor("d3", doorType));
        // The ids returned here are kept and used for the loads below, instead of assuming that
        // the "d1" passed in is the key.
        Serializable systemConfig = save(new AccessPointSystemConfig("d1", 5, "on"));
        Serializable boardSerialNumber = save(new BoardSerialNumber("d1", "SN2", SynchronizationStatus.PENDING));
        Serializable logSerialNumber = save(new LogSerialNumber("d1", 77L));
        save(new Opening("o1", "SYNCH"));
        ReaderProxDescriptor descriptor = new ReaderProxDescriptor("d1");
        descriptor.setDescriptor3("prox");
        save(descriptor);
        // The endpoint is built on the saved door and two URL/key parameter pairs; the read back
        // checks the second pair's URL and that d1 comes back as its access point.
        Serializable endpoint = save(new CommunicationEndpoint(door, new EndpointParam("https://a", "key"), new EndpointParam("https://b", "key2")));
        Serializable callback = save(new CallbackEndpoint("https://callback"));
        Serializable alarm = save(new AlarmDefinition(3, "type-1"));
        // The item definition is saved before the DefaultConfigItem that refers to both it and
        // doorType; its name is later read through getConfigItemInfo().
        ConfigItemDefinition item = new ConfigItemDefinition(9, "volume");
        save(item);
        Serializable defaultItem = save(new DefaultConfigItem(doorType, item, "loud"));
        Serializable filter = save(new DefaultFilter("status", "ALL"));
        Serializable other = save(new OtherConfigDefinition(4));
        Serializable system = save(new SystemConfigDefinition(6));
        User user = new User("u1");
        // The credential is never saved on its own, so it can only reach the database through the
        // user's mapping; its value 11 is read back as the first credential's int value.
        user.getCredentials().add(new Credential("PROX", 11L, 12L, "card"));
        save(user);
        save(new Cardholder("c1", "ch-1", "SYNCH"));
        DayPeriod period = new DayPeriod("p1");
        save(period);
        // The schedule graph is saved leaves first: the period and exception, then the group
        // holding the exception, then the schedule holding the period and the group, then the
        // authorizations and the mode that point at the schedule.
        DayException dayException = new DayException("e1");
        save(dayException);
        DayExceptionGroup group = new DayExceptionGroup("g1");
        group.getDayExceptions().add(dayException);
        save(group);
        Schedule schedule = new Schedule("s1");
        schedule.getDayPeriods().add(period);
        schedule.getDayExceptionGroups().add(group);
        save(schedule);
        Authorization authorization = new Authorization("a1", schedule);
        // The authorization keeps door ids as plain strings, one user with use count 2 and one
        // type; each of the three collections is checked after the reload.
        authorization.getDoors().add("d1");
        authorization.addUsers(Collections.singleton(new AuthorizationUser("u1", 2)));
        authorization.addAuthorizationTypes(Collections.singleton(AuthorizationType.ONE_TIME));
        save(authorization);
        save(new ImportedAuthorization("a2", schedule));
        AccessPointMode mode = new AccessPointMode("m1", schedule, AccessPointModeType.UNLOCKED);
        mode.getDoors().add("d2");
        save(mode);
        Serializable message = save(new CommandQueueMessage("d1", CommandType.ADD_USER, Phase.EMERGENCY, "add"));
        // Only the log family is asserted later, so the current time used here has no effect on
        // the outcome.
        Serializable log = save(new LogEntry("d1", LogOriginType.ACCESSPOINT, LogFamily.ALARM, "FORCED", new GregorianCalendar()));
        // Every save above must have reached the database by this point; the reads below depend on
        // it.
        flushAndClear();

        Door storedDoor = load(Door.class, "d1");
        assertEquals("Lock", storedDoor.getDoorType().getDisplayName());
        assertEquals(SynchronizationStatus.PENDING, storedDoor.getSynchStatus());
        // The stored calendar is compared as milliseconds against a fresh calendar for the same
        // date.
        assertEquals(new GregorianCalendar(2026, 0, 2).getTimeInMillis(), storedDoor.getTimeOfLastHouseKeeping().getTimeInMillis());
        assertEquals("Front", storedDoor.getDoorAttributes().get("DESCRIPTION"));
        assertEquals("d2", load(AccessPoint.class, "d2").getId());
        assertEquals("d3", load(ImportedDoor.class, "d3").getId());
        assertEquals("on", load(AccessPointSystemConfig.class, systemConfig).getSystemConfigValue());
        assertEquals("SN2", load(BoardSerialNumber.class, boardSerialNumber).getNewSerialNumber());
        assertEquals(77L, load(LogSerialNumber.class, logSerialNumber).getSerialNumber());
        assertEquals("SYNCH", load(Opening.class, "o1").getStatus());
        assertEquals("prox", load(ReaderProxDescriptor.class, "d1").getDescriptor3());
        CommunicationEndpoint storedEndpoint = load(CommunicationEndpoint.class, endpoint);
        assertEquals("https://b", storedEndpoint.getNextEndpointParam().getUrl());
        // The endpoint was built with a single door, so the first element of its access points
        // must be d1.
        assertEquals("d1", storedEndpoint.getAccessPoints().iterator().next().getId());
        assertEquals("https://callback", load(CallbackEndpoint.class, callback).getUrl());
        assertEquals("type-1", load(AlarmDefinition.class, alarm).getDoorTypeId());
        assertEquals("volume", load(DefaultConfigItem.class, defaultItem).getConfigItemInfo().getName());
        assertEquals("ALL", load(DefaultFilter.class, filter).getValue());
        assertEquals(Integer.valueOf(4), load(OtherConfigDefinition.class, other).getConfigCode());
        assertEquals(Integer.valueOf(6), load(SystemConfigDefinition.class, system).getConfigCode());
        // The credential value is a Long, so it is compared with Long.valueOf to avoid an int/Long
        // mismatch in assertEquals.
        assertEquals(Long.valueOf(11L), load(User.class, "u1").getCredentials().get(0).getValue().getIntValue());
        assertEquals("ch-1", load(Cardholder.class, "c1").getCardholderId());
        assertEquals("e1", load(DayExceptionGroup.class, "g1").getDayExceptions().iterator().next().getId());
        Schedule storedSchedule = load(Schedule.class, "s1");
        assertEquals("p1", storedSchedule.getDayPeriods().iterator().next().getId());
        assertEquals("g1", storedSchedule.getDayExceptionGroups().iterator().next().getId());
        assertEquals("p1", load(DayPeriod.class, "p1").getId());
        Authorization storedAuthorization = load(Authorization.class, "a1");
        // A set of door ids is expected, compared by Set equality, so order does not matter.
        assertEquals(Collections.singleton("d1"), storedAuthorization.getDoors());
        assertEquals(2, storedAuthorization.getAuthUsers().iterator().next().getUseCount());
        assertEquals(Collections.singleton(AuthorizationType.ONE_TIME), storedAuthorization.getAuthorizationTypes());
        assertEquals("s1", load(ImportedAuthorization.class, "a2").getSchedule().getId());
        assertEquals(AccessPointModeType.UNLOCKED, load(AccessPointMode.class, "m1").getAccessPointModeType());
        assertEquals(Phase.EMERGENCY, load(CommandQueueMessage.class, message).getPhase());
        assertEquals(LogFamily.ALARM, load(LogEntry.class, log).getFamily());
    }

    @Test
    public void encryptionSqlMatchesTheSchema() {
        // list() fails if the generated SQL names a table or column the schema lacks; this test
        // stores nothing, so the query is expected to return no rows.
        assertTrue(session().createSQLQuery(EncryptDBMetaData.usercredential.getSelectSql("assaabloy_core_", "dsr_")).list().isEmpty());
        assertTrue(session().createSQLQuery(EncryptDBMetaData.sargentuser.getSelectSql("assaabloy_ipr3_", "dsr_")).list().isEmpty());
    }
}
