/*
 * Stores and reads a per-access-point command queue through Hibernate. Messages are saved with a
 * JVM-wide increasing message index and fetched in phase order, then index order. They are
 * removed, re-phased or checked for existence with HQL statements. The filtered purge methods
 * leave rows whose ota flag is true, while the no-argument purge truncates the whole table through
 * JDBC. getReadyAccessPoints works on physical table and column names rather than entity
 * properties.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.CommandQueueMessageDAO;
import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.callback.CallbackEndpoint;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.commandqueue.AccessPointCommand;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;

public class CommandQueueMessageDAOImpl extends HibernateDAOImpl<CommandQueueMessage> implements CommandQueueMessageDAO {

    /**
     * Number of saves between flush and clear in the batch save loops; clearing keeps the
     * session's first-level cache from growing with every saved message.
     */
    private static final int QUEUE_COMMIT_BATCH_SIZE = 1000;
    /**
     * Entity property names that double as named-parameter names in the HQL built below, so
     * renaming a property in CommandQueueMessage means changing it here too.
     */
    private static final String ACCESS_POINT_ID = "accessPointId";
    private static final String HOUSE_KEEPING = "houseKeeping";
    private static final String COMMAND_TYPE = "commandType";
    private static final String OTA_COMMAND = "ota";

    /**
     * Keyed by access point id, then by id; storeMessage adds entries.
     */
    ConcurrentHashMap<String, ConcurrentHashMap<Long, AccessPointCommand>> cache = new ConcurrentHashMap<>();

    /**
     * Static and public, so every instance in the JVM draws from one counter; it stays 0 until
     * getMessageIndex seeds it from the table.
     */
    public static AtomicLong messageIndex = new AtomicLong(0);
    private static final String PHASE = "phase";
    private static final Logger LOGGER = LogManager.getLogger(CallbackEndpoint.class);

    public CommandQueueMessageDAOImpl() {
        super(CommandQueueMessage.class);
    }

    /**
     * The first time the counter is found at 0, it is seeded from max(id) of the table; each call
     * then returns the next value. Example: a highest id of 41 sets the counter to 41, and this
     * call returns 42. An empty table makes max return null, so the counter stays 0 and the first
     * value handed out is 1.
     */
    @Override
    public long getMessageIndex() {

        // When no messages are on disk we need to make sure the rows start with id = 1
        if (messageIndex.get() == 0) {
            synchronized (CommandQueueMessageDAOImpl.class) {
                Query query = getCurrentSession().createQuery("select max(qu.id) from " + CommandQueueMessage.class.getName() + " as qu");
                @SuppressWarnings("unchecked")
                List<Long> messageIndices = query.list();

                if ( !messageIndices.isEmpty()) {
                    Long maxMessageId = messageIndices.get(0);

                    if (maxMessageId != null) {
                        // compareAndSet only replaces 0, so a thread that queried later cannot
                        // overwrite a counter another thread has already seeded or advanced.
                        CommandQueueMessageDAOImpl.messageIndex.compareAndSet(0, maxMessageId);
                    }
                }
            }
        }
        return messageIndex.incrementAndGet();
    }

    /**
     * With includeHousekeeping true, any message for the access point counts. With false, the
     * query also requires houseKeeping = false, by binding the flag value itself. The limit of one
     * stops the query after the first matching id.
     */
    @Override
	public boolean hasMessages(String accessPointId, boolean includeHousekeeping) {
    	Query query = null;
    	
    	if(includeHousekeeping){
	        query = getCurrentSession().createQuery("select qu.id from " + CommandQueueMessage.class.getName() + " as qu"
	                + " where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID);
    	}else{
    		query = getCurrentSession().createQuery("select qu.id from " + CommandQueueMessage.class.getName() + " as qu"
    				+ " where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID 
    				+ " and qu." + HOUSE_KEEPING + " = :" + HOUSE_KEEPING);
    		query.setBoolean(HOUSE_KEEPING, includeHousekeeping);
    	}
        query.setString(ACCESS_POINT_ID, accessPointId);

        query.setMaxResults(1);
        return !(query.list().isEmpty());
    }

    /**
     * Bulk-deletes the access point's queued messages except those whose ota flag is true, and
     * reports whether at least one row was removed. Bulk HQL deletes bypass the session, so
     * entities already loaded keep their in-memory state.
     */
    @Override
    public boolean purgeQueueMessages(String accessPointId) {
    	
    	String deleteQuery = new StringBuilder()
    			.append("delete from ")
				 .append(CommandQueueMessage.class.getName())
				 .append(" qu where qu.").append(ACCESS_POINT_ID).append(" = :").append(ACCESS_POINT_ID)
				 .append(" and "+" qu."+OTA_COMMAND+" != :"+OTA_COMMAND+" ")
				 .toString();
    	
        Query query = getCurrentSession().createQuery(deleteQuery);
        query.setString(ACCESS_POINT_ID, accessPointId);
        query.setBoolean(OTA_COMMAND, true);
        int count = query.executeUpdate();
        
        return count > 0;
    }
    
    /**
     * Works like the single-argument purge, narrowed to one command type, which is bound as its
     * toString() value.
     */
    @Override
	public boolean purgeQueueMessages(String accessPointId, CommandType commandType) {
    	
    	String deleteQuery = new StringBuilder()
				 .append("delete from ")
				 .append(CommandQueueMessage.class.getName())
				 .append(" qu where qu.").append(ACCESS_POINT_ID).append(" = :").append(ACCESS_POINT_ID)
				 .append(" and qu."+COMMAND_TYPE).append(" = :").append(COMMAND_TYPE)
				 .append(" and "+" qu."+OTA_COMMAND+" != :"+OTA_COMMAND+" ")
				 .toString();
    	
        Query query = getCurrentSession().createQuery(deleteQuery);
        query.setString(ACCESS_POINT_ID, accessPointId);
        query.setString(COMMAND_TYPE, commandType.toString());
        query.setBoolean(OTA_COMMAND, true);
        int count = query.executeUpdate();
        
        return count > 0;
	}

	/**
	 * Deletes messages whose command type is in the list, or not in it when isCommandTypesExcluded
	 * is true. A null or empty accessPointId widens the delete to every access point, and OTA rows
	 * are kept either way. Example: excluding [A] for access point X removes all of X's non-OTA
	 * rows except those of type A.
	 */
	@Override
	public boolean purgeQueueMessagesForSomeCommands(String accessPointId, List<CommandType> commandTypes, boolean isCommandTypesExcluded) {
		String deleteQuery = null;
		if (StringUtils.isEmpty(accessPointId)) {
			deleteQuery = "delete from " + CommandQueueMessage.class.getName()
					+ (" qu where qu." + COMMAND_TYPE + " " + (isCommandTypesExcluded ? "not" : "") + " in (:" + COMMAND_TYPE + "s) ")
					+ " and " + " qu." + OTA_COMMAND + " != :" + OTA_COMMAND + " ";
		} else {
		deleteQuery = "delete from " + CommandQueueMessage.class.getName() 
				+ (" qu where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID 
						+ " and qu." + COMMAND_TYPE + " " + (isCommandTypesExcluded ? " not" : "") + " in (:" + COMMAND_TYPE + "s) ")
				+ " and " + " qu." + OTA_COMMAND + " != :" + OTA_COMMAND + " ";
		}

		Query query = getCurrentSession().createQuery(deleteQuery);
		if (!StringUtils.isEmpty(accessPointId)) {
			query.setString(ACCESS_POINT_ID, accessPointId);
		}
		query.setBoolean(OTA_COMMAND, true);
		// The name must stay "commandTypes", matching COMMAND_TYPE + "s" in both query variants.
		query.setParameterList("commandTypes", commandTypes);
		int count = query.executeUpdate();

		return count > 0;
	}


    /**
     * Empties the whole physical table, every access point and OTA rows included, which the HQL
     * purges never do. A failure is logged and rethrown, so returning true only means the
     * statement ran.
     */
    @Override
	public boolean purgeQueueMessages() {
        getCurrentSession().doWork(new Work() {
            @Override
                public void execute(Connection connection) throws SQLException {
                try (Statement statement = connection.createStatement()) {
                    String queryString = "truncate table assaabloy_core_command_queue_message";
                    statement.executeUpdate(queryString);
                }
                catch (Exception e) {
                    LOGGER.error("Unable to close the statement : " + e.getMessage());
                    throw e;
                }
            }
        });
        return true;
    }

    /**
     * Each message gets a fresh index before it is saved, so the list order becomes queue order
     * within a phase. count starts at 1, so flush and clear follow the 1000th, 2000th and later
     * saves; after a clear, earlier messages are detached.
     */
    @Override
	public void saveMessages(List<CommandQueueMessage> commandQueueMessages) {
        Session session = getCurrentSession();
        int count = 1;
        for(CommandQueueMessage commandQueueMessage : commandQueueMessages){
            commandQueueMessage.setMessageIndex(getMessageIndex());
            session.save(commandQueueMessage);
            if ( count % QUEUE_COMMIT_BATCH_SIZE == 0 ) {
	            session.flush();
	            session.clear();
            }
            count++;
        }
    }

    /**
     * Only EMERGENCY-phase messages are written. If the access point has no emergency message yet,
     * the new one is saved with a fresh index. Otherwise its payload is copied onto the lowest-id
     * existing one, which keeps that row's index and queue position. count advances for every list
     * entry, saved or not.
     */
    @Override
	public void saveorUpdateMessages(List<CommandQueueMessage> commandQueueMessages){
        Session session = getCurrentSession();
        int count = 1;
        for(CommandQueueMessage commandQueueMessage : commandQueueMessages){
            if(commandQueueMessage.getPhase().equals(Phase.EMERGENCY)){
                CommandQueueMessage oldCommandQueueMessage = getQueueMessage(commandQueueMessage.getAccessPointId(), commandQueueMessage.getPhase(), session);
                if(oldCommandQueueMessage==null){
                    commandQueueMessage.setMessageIndex(getMessageIndex());
                    session.save(commandQueueMessage);
                }else{
                    oldCommandQueueMessage.setMessage(commandQueueMessage.getMessage());
                    session.saveOrUpdate(oldCommandQueueMessage);
                }
            }
            if ( count % QUEUE_COMMIT_BATCH_SIZE == 0 ) {
	            session.flush();
	            session.clear();
            }
            count++;
        }
    }

    /**
     * Returns the lowest-id message for the access point and phase, or null; the ordering plus a
     * limit of one lets uniqueResult succeed even when several rows match. Hibernate errors are
     * logged and wrapped in DAOException.
     */
    @Override
    public CommandQueueMessage getQueueMessage(final String accessPointId, final Phase phase, final Session session) {

        try {
            Criteria criteria = session.createCriteria(CommandQueueMessage.class);
            criteria.add(Restrictions.eq(ACCESS_POINT_ID, accessPointId));
            criteria.add(Restrictions.eq(PHASE, phase));
            criteria.addOrder(Order.asc("id"));
            criteria.setMaxResults(1);
            return (CommandQueueMessage) criteria.uniqueResult();

        } catch (HibernateException exception) {
            LOGGER.error("Failed to search by equals restriction, objects of type " + Door.class.getName(), exception);
            throw new DAOException("Failed to search by equals restriction, objects of type " + Door.class.getName(), exception);
        }
    }

    /**
     * Deletes by primary key; an id that no row has deletes nothing and raises no error.
     */
    @Override
	public void removeMessage(Long messageId) {
        String deleteQuery = "delete from " + CommandQueueMessage.class.getName() + " qu where qu.id = :messageId";
        
        Query query = getCurrentSession().createQuery(deleteQuery);
        query.setLong("messageId", messageId);
        query.executeUpdate();
    }

    /**
     * Increments retryCount in the database in one statement, so the new value is computed from
     * the stored count; an entity already loaded in the session does not see it.
     */
    @Override
	public void updateRetryCount(Long messageId) {
        String updateQuery = "update " + CommandQueueMessage.class.getName() + " qu set qu.retryCount = (qu.retryCount+1) where qu.id = :messageId";

        Query query = getCurrentSession().createQuery(updateQuery);
        query.setLong("messageId", messageId);
        query.executeUpdate();
}

    /**
     * True when the access point has at least one message flagged houseKeeping.
     */
    @Override
	public boolean isAccessPointScheduledForHouseKeeping(String accessPointId) {


        Query query = getCurrentSession().createQuery("select qu.id from " + CommandQueueMessage.class.getName() + " as qu"
                + " where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID + " and " + " qu." + HOUSE_KEEPING + " = :" + HOUSE_KEEPING);
        query.setBoolean(HOUSE_KEEPING, true);
        query.setString(ACCESS_POINT_ID, accessPointId);
        query.setMaxResults(1);
        return !(query.list().isEmpty());
    }

    /**
     * Deletes the access point's non-OTA messages in one phase, binding the phase by its integer
     * phase() value.
     */
    @Override
	public void purgeQueueMessagesWithPhase(String accessPointId, Phase phase) {
    	
    	String deleteQuery = "delete from " + CommandQueueMessage.class.getName() 
    			+ " qu where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID 
    			+ " and"
    			+ " qu." + PHASE + " = :" + PHASE
    			+ " and "+" qu."+OTA_COMMAND+" != :"+OTA_COMMAND+"";
    	
        Query query = getCurrentSession().createQuery(deleteQuery);
        query.setString(ACCESS_POINT_ID, accessPointId);
        query.setInteger(PHASE, phase.phase());
        query.setBoolean(OTA_COMMAND, true);

        query.executeUpdate();

    }

    /**
     * Head of the access point's queue, or null when the queue is empty.
     */
    @Override
	public CommandQueueMessage getNextQueueMessage(String accessPointId) {

        List<CommandQueueMessage> nextQueueMessage = getNextQueueMessage(accessPointId, 1);
        if ( !nextQueueMessage.isEmpty()) {
            return nextQueueMessage.get(0);
        }

        return null;
    }

    /**
     * Lower phase values come first and, within a phase, lower message indexes, so insertion order
     * holds inside each phase.
     */
    @Override
    public List<CommandQueueMessage> getNextQueueMessage(String accessPointId, int maxResults) {

        Query query = getCurrentSession().createQuery("select qu from " + CommandQueueMessage.class.getName() + " as qu"
                + " where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID + " order by "
                + " qu." + PHASE + " asc, "
                + " qu.messageIndex asc");

        query.setMaxResults(maxResults);
        query.setString(ACCESS_POINT_ID, accessPointId);

        return query.list();
    }

	/**
	 * Uses the same ordering, limited to one command type, which is bound as the enum itself.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CommandQueueMessage> getNextQueueMessage(CommandType commandType, String accessPointId, int maxResults) {

		Query query = getCurrentSession().createQuery("select qu from " + CommandQueueMessage.class.getName() + " as qu"
				+ " where qu." + COMMAND_TYPE + "=:" + COMMAND_TYPE + " and qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID + " order by "
				+ " qu." + PHASE + " asc, " + " qu.messageIndex asc");

		query.setMaxResults(maxResults);
		query.setParameter(COMMAND_TYPE, commandType);
		query.setString(ACCESS_POINT_ID, accessPointId);

		return query.list();
	}

	/**
	 * Returns distinct ids of access points of one fixed door type that are not connected, have a
	 * queued message of the given type, and have no REMOVE_USER message queued; command types are
	 * bound by name().
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getReadyAccessPoints(CommandType commandType, String accessPointId) {
		Session session = getCurrentSession();
		SQLQuery query = session.createSQLQuery(
				"select distinct(dsr_id) from assaabloy_core_accesspoint ap join assaabloy_core_command_queue_message q on q.dsr_accesspointid=ap.dsr_id "
				+ "where ap.dsr_doortypeid=:doortype and dsr_connected=:connected and q.dsr_commandtype=:commandtype "
				+ "and dsr_accesspointid not in (select dsr_accesspointid from assaabloy_core_command_queue_message where dsr_commandtype=:removeusercommandtype )");
		return   query.setParameter("doortype", "10DB8041-403D-45AA-BD6E-ADD3CC9DE58A")
				                      .setParameter("commandtype", commandType.name())
				                      .setParameter("removeusercommandtype", CommandType.REMOVE_USER.name())
				.setParameter("connected", false)
				.list();
	}
    
    /**
     * Creates the access point's inner map the first time that access point is seen, then stores
     * the command under its id.
     */
    private void storeMessage(AccessPointCommand command, Long id, String accessPointId) {
        ConcurrentHashMap<Long, AccessPointCommand> apmap = null;
        if ((apmap = cache.get(accessPointId)) == null) {
            apmap = new ConcurrentHashMap<>();
            cache.put(accessPointId, apmap);
        }
        apmap.put(id, command);
    }

    /**
     * Checks for any message of the access point whose type is in the list. Phase and housekeeping
     * add filters only when non-null, and their parameters are bound under the same conditions, so
     * the bound names always match the query text.
     */
    @Override
    public boolean isAlreadyCommandExists( String accessPointId, List<CommandType> commandTypeList,	Phase phase, Boolean housekeeping) {
    	StringBuilder whereClause = new StringBuilder(" as qu where qu." + ACCESS_POINT_ID 
    					+ " = :" + ACCESS_POINT_ID + " and qu." + COMMAND_TYPE 
    					+ " IN(:" + COMMAND_TYPE + ")");
    	if (phase != null ) {
    		whereClause.append(" and qu." + PHASE + " = :" + PHASE);
    	}
    	if (housekeeping != null ) {
    		whereClause.append(" and qu." + HOUSE_KEEPING + " = :" + HOUSE_KEEPING);
    	}
    	  
        Query query = getCurrentSession().createQuery("select qu.id from " +  CommandQueueMessage.class.getName()  + whereClause.toString());  
        query.setString(ACCESS_POINT_ID, accessPointId);
        query.setParameterList(COMMAND_TYPE, commandTypeList);
        if ( phase != null ) {
        	query.setInteger(PHASE, phase.phase());
        }
        if ( housekeeping != null) {
        	query.setBoolean(HOUSE_KEEPING, housekeeping);
        }
        query.setMaxResults(1);
		return !(query.list().isEmpty());
		
    }

	/**
	 * Moves every message of the access point and command type to the given phase, bound as its
	 * integer value; this changes where those messages sort in getNextQueueMessage.
	 */
	@Override
	public void changePhase(String accessPointId, CommandType commandType, Phase phase) {
		String whereClause = " qu set qu." + PHASE + " = :" + PHASE 
				+ " where qu." + ACCESS_POINT_ID + " = :" + ACCESS_POINT_ID 
				+ " and qu." + COMMAND_TYPE + " = :" + COMMAND_TYPE + " ";
		Query query = getCurrentSession().createQuery("update  " + CommandQueueMessage.class.getName() + whereClause);
		query.setString(ACCESS_POINT_ID, accessPointId);
		query.setString(COMMAND_TYPE, commandType.toString());
		query.setInteger(PHASE, phase.phase());
		query.executeUpdate();
    }
}
