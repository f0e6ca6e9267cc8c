package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;

import java.util.List;

import org.hibernate.Session;

/**
 * Specifies additional DB operations on command queue table
 */
public interface CommandQueueMessageDAO extends GenericDAO<CommandQueueMessage> {

    /**
     * Returns a primitive long, so there is no null result.
     */
    public long getMessageIndex();

    /**
     * @see CommandQueueMessageDAO#getNextQueueMessage(String, int) 
     * @param doorId queue identifier
     * @return next command queue message
     */
    public CommandQueueMessage getNextQueueMessage(String doorId);

    /**
     * @param doorId queue identifier
     * @param commandLimit number of elements to fetch
     * @return next N command queue messages
     */
    public List<CommandQueueMessage> getNextQueueMessage(String doorId, int commandLimit);

    /**
     * @param doorId queue identifier
     * @param includeHousekeeping flag whether housekeeping messages are counted as well
     * @return true if any message in queue; false otherwise
     */
    public boolean hasMessages(String doorId, boolean includeHousekeeping);

    /**
     * 
     * @param doorId queue identifier
     * @return status of purge queues command
     */
    public boolean purgeQueueMessages(String doorId);

    /**
     * Narrows the purge to one CommandType. The overload at 297 takes no access point at all.
     */
    public boolean purgeQueueMessages(String accessPointId, CommandType commandType);

    /**
     * Saves messages to database.
     *
     * @param messages Messages to save.
     */
    public void saveMessages(final List<CommandQueueMessage> messages);

    /**
     * Message ids are boxed Long values here.
     */
    public void removeMessage(Long messageId);

    public void updateRetryCount(Long messageId);

    public boolean isAccessPointScheduledForHouseKeeping(String accessPointId);

    public void purgeQueueMessagesWithPhase(String accessPointId, Phase phase);

    public boolean purgeQueueMessages();

    /**
     * Adding Bulk message to command queue
     */
    public void saveorUpdateMessages(final List<CommandQueueMessage> messages);

    /**
     * Takes an explicit Hibernate Session, so this lookup runs in the caller's session. None of
     * the other methods take one.
     */
    public CommandQueueMessage getQueueMessage(String accessPointId, Phase phase, Session session);

    public List<CommandQueueMessage> getNextQueueMessage(CommandType commandType, String accessPointId, int commandLimit);

    public List<String> getReadyAccessPoints(CommandType commandType, String accessPointId);

    /**
     * housekeeping is a boxed Boolean, so callers may pass null.
     */
    public boolean isAlreadyCommandExists(final String accessPointId, final List<CommandType> commandTypeList,
                           final Phase phase,final Boolean housekeeping);

    public void changePhase(final String accessPointId, final CommandType commandType, final Phase phase);

    /**
     * The flag decides whether commandTypes acts as an include list or an exclude list for the
     * purge.
     */
    public boolean purgeQueueMessagesForSomeCommands(String accessPointId, List<CommandType> commandTypes,
                                                     boolean isCommandTypesExcluded);

}
