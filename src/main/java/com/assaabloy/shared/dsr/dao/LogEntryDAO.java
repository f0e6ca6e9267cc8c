package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.log.BatteryDto;
import com.assaabloy.shared.dsr.model.internal.log.BatteryInternalSearchBean;
import com.assaabloy.shared.dsr.model.internal.log.InternalSearchBean;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object for pushed and internal log entries.
 */
public interface LogEntryDAO extends GenericDAO<LogEntry> {

    /**
     * Returns list of log entries for given door.
     * @param doorId Door id.
     * @return List of log entries.
     */
    List<LogEntry> getAllLogsForDoor(String doorId);

    /**
     * Returns list of unread log entries for given door.
     * @param doorId Door id.
     * @return List of unread log entries.
     */
    List<LogEntry> getAllUnreadLogsForDoor(String doorId);

    /**
     * Returns list of log entries for given door in given timestamp.
     * @param doorId Door id.
     * @param fromDate Start of interval.
     * @param toDate End of interval.
     * @return List of log entries.
     */
    List<LogEntry> getLogsByDateForDoor(String doorId, Date fromDate, Date toDate);

    /**
     * Returns list of log entries in given timestamp.
     * @param fromDate Start of interval.
     * @param toDate End of interval.
     * @return List of log entries.
     */
    List<LogEntry> getLogsByDate(Date fromDate, Date toDate);

    /**
     * Marks given log entries as read.
     * @param logs List of log entries to be marked.
     */
    void markLogsAsRead(List<LogEntry> logs);

    /**
     * Adds given log entries to the database.
     * @param logs List of log entries to be saved.
     */
    void saveLogs(List<LogEntry> logs);

    /**
     * Returns list of log entries with limited number of entries.
     *
     * @param maxResults Maximum number of entries.
     * @return List of log entries.
     */
    List<LogEntry> getLogEntries(final int maxResults);

    /**
     * Delete given log entries from the database.
     * @param deletable List of log entries to be deleted.
     */
    int deleteLogEntries(final List<LogEntry> deletable);

    /**
     * Marks the given log as unread; does nothing by default.
     * @param log Log entry.
     */
    default void markLogAsUnRead(LogEntry log) {

    }
    /**
     * Gets all unread pushed and internal log entries.
     *
     * @return List of all unread log entries, or empty list if no logs are found.
     */
    List<LogEntry> getAllUnreadLogs();

    /**
     * Gets list of log entries describes by given params.
     *
     * @param params Query params.
     * @param size Number of rows to fetch.
     *
     * @return List of log entries.
     *
     * @throws DAOException if there's a problem.
     */
    List<LogEntry> getByParams(Map params, int size) throws DAOException;

    /**
     * The retention limit is passed as a long, and the result is a long count.
     */
    long getNumberOfLogEntriesToBeDeleted(long maxLogEntriesToBeRetained);

    /**
     * The same bean type serves as both the search criteria and the result.
     */
    InternalSearchBean getActivity(InternalSearchBean searchBean);

    /**
     * Saves a log-related object to database.
     *
     * @param key Key.
     * @param value Value.
     */
    void setConfigProperty(String key, Object value);

    /**
     * Gets a log-related object from database based on given key.
     *
     * @param key Key.
     *
     * @return Corresponding object, or <code>null</code> if such object doesn't exist.
     */
    Object getConfigProperty(String key);

    /**
     * Returns a Date, while the battery-replaced lookup at 878 returns a GregorianCalendar.
     */
    Date getLastSavedDate(String accessPointId);

    /**
     * Results are limited by maxCount, ordered by a sortOrder string, and related to a
     * battery-replaced timestamp given as a GregorianCalendar.
     */
    List<BatteryDto> getBatteryLogs(String accessPointId,int maxCount,String sortOrder,GregorianCalendar batteryReplacedTimeStamp);

    /**
     * The same bean type serves as both the search criteria and the result.
     */
    BatteryInternalSearchBean getBatteryBySearchContext(BatteryInternalSearchBean searchCriteria);

    /**
     * Rows come back as raw Object arrays, so callers depend on the column order of the query.
     */
    List<Object[]> getEmailConfiguration();

    GregorianCalendar getLatestBatteryTimestampForBatteryReplaced(String accessPointId);


    /**
     * Rows come back as raw Object arrays, one per result, for the requested parameter names.
     */
    List<Object[]> getBatteryParameter(List<String> parameterList);
}
