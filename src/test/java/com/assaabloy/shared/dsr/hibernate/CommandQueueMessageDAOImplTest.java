/*
 * Drives CommandQueueMessageDAOImpl against a real database. It covers saving and numbering
 * messages, reading an access point's queue, purges and phase changes, and duplicate checks. It
 * also covers replacing emergency messages and finding access points ready for a command. The
 * expected orders show messages coming out by phase, EMERGENCY before NORMAL, then by message
 * index. The house-keeping and ota flags change which messages the checks and purges see.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.junit.Before;
import org.junit.Test;

public class CommandQueueMessageDAOImplTest extends DatabaseTestSupport {

    private final CommandQueueMessageDAOImpl queue = dao(new CommandQueueMessageDAOImpl());

    @Before
    public void startNumberingAfresh() {
        // messageIndex is a static counter shared by all instances; resetting it keeps one test's
        // numbering from carrying into the next.
        CommandQueueMessageDAOImpl.messageIndex.set(0);
    }

    private CommandQueueMessage message(String accessPointId, CommandType type, Phase phase, String text) {
        return new CommandQueueMessage(accessPointId, type, phase, text);
    }

    private CommandQueueMessage flagged(CommandQueueMessage message, boolean houseKeeping, boolean ota) {
        message.setHouseKeeping(houseKeeping);
        message.setOta(ota);
        return message;
    }

    private static List<String> texts(List<CommandQueueMessage> messages) {
        List<String> texts = new ArrayList<String>();
        for (CommandQueueMessage message : messages) {
            texts.add(message.getMessage());
        }
        return texts;
    }

    /**
     * Flushes and clears first so the texts come from the database; 100 is only a limit above any
     * queue built here.
     */
    private List<String> stored(String accessPointId) {
        flushAndClear();
        return texts(queue.getNextQueueMessage(accessPointId, 100));
    }

    @Test
    public void numbersMessagesAndGivesThemByPhaseThenIndex() {
        // Empties the whole queue, so the new messages are the only ones and take indexes from 1
        // in list order.
        queue.purgeQueueMessages();
        queue.saveMessages(Arrays.asList(message("ap1", CommandType.ADD_USER, Phase.NORMAL, "first"),
            message("ap1", CommandType.REMOVE_USER, Phase.EMERGENCY, "urgent"), message("ap1", CommandType.ADD_USER, Phase.NORMAL, "second"),
            flagged(message("ap2", CommandType.ADD_USER, Phase.NORMAL, "house"), true, false)));
        flushAndClear();

        // urgent, saved second, comes first because EMERGENCY ranks before NORMAL; first follows
        // with index 1.
        List<CommandQueueMessage> next = queue.getNextQueueMessage("ap1", 2);
        assertEquals(Arrays.asList("urgent", "first"), texts(next));
        assertEquals(2, next.get(0).getMessageIndex());
        assertEquals(1, next.get(1).getMessageIndex());
        assertEquals("urgent", queue.getNextQueueMessage("ap1").getMessage());
        // An access point with no messages gives null from the single-message form.
        assertNull(queue.getNextQueueMessage("ap9"));
        // The command-type form skips urgent, a REMOVE_USER message, and gives ap1's ADD_USER
        // messages by index.
        assertEquals(Arrays.asList("first"), texts(queue.getNextQueueMessage(CommandType.ADD_USER, "ap1", 1)));

        // The boolean picks house-keeping messages: ap2's only message is flagged, so it counts
        // for true and not for false.
        assertTrue(queue.hasMessages("ap1", false));
        assertTrue(queue.hasMessages("ap2", true));
        assertFalse(queue.hasMessages("ap2", false));
        assertTrue(queue.isAccessPointScheduledForHouseKeeping("ap2"));
        assertFalse(queue.isAccessPointScheduledForHouseKeeping("ap1"));

        // With the counter back at 0, getMessageIndex gives one above the highest stored id.
        CommandQueueMessageDAOImpl.messageIndex.set(0);
        long highestId = (Long) session().createQuery("select max(qu.id) from CommandQueueMessage qu").uniqueResult();
        assertEquals(highestId + 1, queue.getMessageIndex());
    }

    @Test
    public void purgesAllButOtaMessages() {
        queue.saveMessages(Arrays.asList(message("ap1", CommandType.ADD_USER, Phase.NORMAL, "add"),
            flagged(message("ap1", CommandType.ADD_USER, Phase.NORMAL, "ota"), false, true),
            message("ap1", CommandType.REMOVE_USER, Phase.EMERGENCY, "remove"), message("ap1", CommandType.UPDATE_CONFIG, Phase.NORMAL, "config"),
            message("ap2", CommandType.ADD_USER, Phase.EMERGENCY, "add2"), message("ap2", CommandType.UPDATE_CONFIG, Phase.NORMAL, "config2")));
        flushAndClear();

        // Each purge returns whether it removed anything; after config goes, remove stays first as
        // the EMERGENCY message.
        assertTrue(queue.purgeQueueMessages("ap1", CommandType.UPDATE_CONFIG));
        assertEquals(Arrays.asList("remove", "add", "ota"), stored("ap1"));
        queue.purgeQueueMessagesWithPhase("ap1", Phase.EMERGENCY);
        assertEquals(Arrays.asList("add", "ota"), stored("ap1"));
        // The per-access-point purge leaves the ota message, so a second call finds nothing and
        // returns false.
        assertTrue(queue.purgeQueueMessages("ap1"));
        assertEquals(Arrays.asList("ota"), stored("ap1"));
        assertFalse(queue.purgeQueueMessages("ap1"));

        // With true, the listed types are kept and the rest removed: add2 stays and config2 goes.
        assertTrue(queue.purgeQueueMessagesForSomeCommands("ap2", Collections.singletonList(CommandType.ADD_USER), true));
        assertEquals(Arrays.asList("add2"), stored("ap2"));
        // A null access point covers them all. With false the listed types are removed, so
        // UPDATE_CONFIG finds nothing left, while ADD_USER removes add2 but not the ota message.
        assertFalse(queue.purgeQueueMessagesForSomeCommands(null, Collections.singletonList(CommandType.UPDATE_CONFIG), false));
        assertTrue(queue.purgeQueueMessagesForSomeCommands(null, Collections.singletonList(CommandType.ADD_USER), false));
        assertEquals(Arrays.asList("ota"), stored("ap1"));
        assertTrue(stored("ap2").isEmpty());

        // The purge without arguments also removes the ota message.
        assertTrue(queue.purgeQueueMessages());
        assertTrue(stored("ap1").isEmpty());
    }

    @Test
    public void changesRemovesAndChecksMessages() {
        queue.saveMessages(Arrays.asList(message("ap1", CommandType.ADD_USER, Phase.NORMAL, "add"),
            flagged(message("ap1", CommandType.REMOVE_USER, Phase.NORMAL, "remove"), true, false)));
        flushAndClear();
        List<CommandQueueMessage> messages = queue.getNextQueueMessage("ap1", 5);

        // messages.get(0) is add, the NORMAL message with the lower index; changePhase then moves
        // remove to EMERGENCY, ahead of add.
        queue.updateRetryCount(messages.get(0).getMessageId());
        queue.changePhase("ap1", CommandType.REMOVE_USER, Phase.EMERGENCY);
        flushAndClear();
        assertEquals(1, queue.getById(messages.get(0).getMessageId()).getRetryCount());
        assertEquals(Arrays.asList("remove", "add"), stored("ap1"));

        List<CommandType> types = Arrays.asList(CommandType.REMOVE_USER, CommandType.UPDATE_CONFIG);
        // A null phase or null house-keeping flag does not narrow the check. remove is now
        // EMERGENCY and flagged house-keeping, so NORMAL or false find nothing.
        assertTrue(queue.isAlreadyCommandExists("ap1", types, null, null));
        assertTrue(queue.isAlreadyCommandExists("ap1", types, Phase.EMERGENCY, true));
        assertFalse(queue.isAlreadyCommandExists("ap1", types, Phase.NORMAL, null));
        assertFalse(queue.isAlreadyCommandExists("ap1", types, null, false));
        assertFalse(queue.isAlreadyCommandExists("ap2", types, null, null));

        queue.removeMessage(messages.get(0).getMessageId());
        assertEquals(Arrays.asList("remove"), stored("ap1"));
    }

    @Test
    public void replacesTheEmergencyMessageOfAnAccessPoint() {
        // saveorUpdateMessages keeps one EMERGENCY message per access point: the second call
        // replaces old with new for ap1 and leaves ap2's other.
        queue.saveorUpdateMessages(Arrays.asList(message("ap1", CommandType.ADD_USER, Phase.EMERGENCY, "old"),
            message("ap2", CommandType.ADD_USER, Phase.EMERGENCY, "other")));
        flushAndClear();
        queue.saveorUpdateMessages(Arrays.asList(message("ap1", CommandType.ADD_USER, Phase.EMERGENCY, "new")));

        assertEquals(Arrays.asList("new"), stored("ap1"));
        assertEquals("other", queue.getQueueMessage("ap2", Phase.EMERGENCY, session()).getMessage());
        assertNull(queue.getQueueMessage("ap2", Phase.NORMAL, session()));
        // saveMessages adds beside the existing EMERGENCY message instead of replacing it, and
        // getQueueMessage still gives other.
        queue.saveMessages(Arrays.asList(message("ap2", CommandType.ADD_USER, Phase.EMERGENCY, "second")));
        flushAndClear();
        assertEquals("other", queue.getQueueMessage("ap2", Phase.EMERGENCY, session()).getMessage());
    }

    @Test(expected = HibernateException.class)
    public void failedPurgeIsNotReportedAsDone() {
        // The new table's column holds a foreign key to the queue's message id; with it in place,
        // the full purge must raise HibernateException.
        sql("create table queue_reference (id bigint references assaabloy_core_command_queue_message (dsr_messageid))");
        queue.purgeQueueMessages();
    }

    @Test
    public void findsDisconnectedBatteryAccessPointsReadyForACommand() {
        DoorType battery = dao(new DoorTypeDAOImpl()).save(new DoorType("10DB8041-403D-45AA-BD6E-ADD3CC9DE58A", "Battery lock"));
        DoorType mains = dao(new DoorTypeDAOImpl()).save(new DoorType("mains", "Mains lock"));
        DoorDAOImpl doors = dao(new DoorDAOImpl());
        doors.save(Door.createDoor("ready", battery));
        doors.save(Door.createDoor("removing", battery));
        doors.save(Door.createDoor("mains", mains));
        // connected is marked after the save and before flushAndClear writes the session's state.
        Door connected = doors.save(Door.createDoor("connected", battery));
        connected.setConnected(true);
        queue.saveMessages(Arrays.asList(message("ready", CommandType.ADD_USER, Phase.NORMAL, "a"),
            message("removing", CommandType.ADD_USER, Phase.NORMAL, "b"), message("removing", CommandType.REMOVE_USER, Phase.NORMAL, "c"),
            message("mains", CommandType.ADD_USER, Phase.NORMAL, "d"), message("connected", CommandType.ADD_USER, Phase.NORMAL, "e")));
        flushAndClear();

        // Only ready is expected, and each other access point differs from it in one way. removing
        // also has a REMOVE_USER message, mains has the other door type, and connected is
        // connected.
        assertEquals(Arrays.asList("ready"), queue.getReadyAccessPoints(CommandType.ADD_USER, null));
        // No access point has an UPDATE_CONFIG message, so none is ready for that command.
        assertTrue(queue.getReadyAccessPoints(CommandType.UPDATE_CONFIG, null).isEmpty());
    }
}
