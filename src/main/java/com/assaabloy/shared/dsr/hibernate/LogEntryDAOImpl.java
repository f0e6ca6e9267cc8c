/*
 * Reads and writes LogEntry records and several related tables (log data, battery levels, config
 * parameters, email settings) through the current Hibernate session, mixing Criteria, HQL and
 * native SQL. Log entries move through a read flag. Unread entries are fetched oldest first in
 * capped batches and marked read one id at a time. Later the read entries are counted against a
 * retention limit, fetched oldest first in batches and deleted together with their dependent log
 * data rows. The paged activity and battery searches fill a caller-supplied search bean in two
 * steps: a first query gives the total count and a second, rebuilt query gives one page of rows.
 * Every method works on getCurrentSession(), so its reads and updates share whatever session and
 * transaction that call returns.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.LockUnavailableDAOException;
import com.assaabloy.shared.dsr.dao.LogEntryDAO;
import com.assaabloy.shared.dsr.model.internal.Battery;
import com.assaabloy.shared.dsr.model.internal.log.BatteryDto;
import com.assaabloy.shared.dsr.model.internal.log.BatteryInternalSearchBean;
import com.assaabloy.shared.dsr.model.internal.log.InternalSearchBean;
import com.assaabloy.shared.dsr.model.internal.log.LogEntry;
import com.assaabloy.shared.dsr.model.internal.log.LogFamily;
import com.assaabloy.shared.dsr.model.internal.log.LogOriginType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.LockAcquisitionException;
import org.hibernate.transform.Transformers;
import org.springframework.util.NumberUtils;

/**
 * Hibernate DAO bound to LogEntry through the base-class constructor. Several Criteria queries
 * alias cardholder with a left join, so entries with no cardholder still match and cardholder.*
 * property paths can be used in filters or sort keys.
 */
public class LogEntryDAOImpl extends HibernateDAOImpl<LogEntry> implements LogEntryDAO {

    private static final Logger LOGGER = LogManager.getLogger(LogEntryDAOImpl.class);
    /**
     * Default sort property for activity searches. Asking for it explicitly gives the same order
     * as leaving sortBy null.
     */
    private static final String SORTBY_DATE = "timeStamp";
    /**
     * Compared case-insensitively. Any other sort order, including null, falls back to ascending.
     */
    private static final String SORT_DESCENDING = "desc";
    /**
     * Activity type selector, matched case-insensitively against getActivityType(). A type that
     * matches neither selector leaves the search bean without results.
     */
    private static final String ACCESS_POINT_ACTIVITY = "ACCESSPOINT";
    private static final String CARD_HOLDER_ACTIVITY = "CARDHOLDER";

    public LogEntryDAOImpl() {
        super(LogEntry.class);
    }

    @Override
    public List<LogEntry> getAllLogsForDoor(String originId) {
        // Equality match on the origin id through the base-class helper, with no date bound,
        // ordering or row limit.
        return getByEqRestriction("origin.originId", originId);
    }

    @Override
    public List<LogEntry> getLogsByDateForDoor(String originId, Date startDate, Date endDate) {
        // The left join keeps entries with no cardholder in the result.
        Criteria criteria = getCurrentSession().createCriteria(LogEntry.class).createAlias("cardholder", "cardholder",
                CriteriaSpecification.LEFT_JOIN);

        criteria.add(Restrictions.eq("origin.originId", originId));

        // timeStamp is a Calendar property, so the Date bounds are wrapped in Calendars and the
        // restriction binds the same type.
        Calendar startCal = GregorianCalendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = GregorianCalendar.getInstance();
        endCal.setTime(endDate);

        // Start is inclusive and end is exclusive. Bounds at midnight of one day and midnight of
        // the next cover exactly that day, and consecutive ranges never return the same entry
        // twice.
        criteria.add(Restrictions.ge("timeStamp", startCal));
        criteria.add(Restrictions.lt("timeStamp", endCal));

        return criteria.list();
    }

    @Override
    public List<LogEntry> getLogsByDate(Date startDate, Date endDate) {
        Criteria criteria = getCurrentSession().createCriteria(LogEntry.class).createAlias("cardholder", "cardholder",
                CriteriaSpecification.LEFT_JOIN);

        Calendar startCal = GregorianCalendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = GregorianCalendar.getInstance();
        endCal.setTime(endDate);

        LOGGER.info("Log Start date: " + startCal.getTime());
        LOGGER.info("Log End date: " + endCal.getTime());

        criteria.add(Restrictions.ge("timeStamp", startCal));
        criteria.add(Restrictions.lt("timeStamp", endCal));

        return criteria.list();
    }

    @Override
    public List<LogEntry> getAllUnreadLogsForDoor(String originId) {
        // Returns the unread entries for one origin, oldest first, so callers process them in the
        // order they were recorded.
        Query q = getCurrentSession().createQuery("from LogEntry where read = :readBit and origin.originId = :originId order by timeStamp asc");
        q.setBoolean("readBit", false);
        q.setString("originId", originId);
        // At most 101 entries come back per call. The remaining unread entries appear only after
        // these have been marked read.
        q.setMaxResults(101);
        return q.list();
    }

    @Override
    public List<LogEntry> getByParams(Map params, int maxAmount) throws DAOException {
        try {
            Session session = getCurrentSession();
            Criteria criteria = session.createCriteria(LogEntry.class).createAlias("cardholder", "cardholder",
                    CriteriaSpecification.LEFT_JOIN);

            for (Object object : params.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                if (entry.getValue() == null) {
                    criteria.add(Restrictions.isNull(entry.getKey().toString()));
                } else {
                    criteria.add(Restrictions.eq(entry.getKey().toString(), entry.getValue()));
                }
            }
            criteria.addOrder(Order.asc("id"));
            criteria.setMaxResults(maxAmount);
            return criteria.list();
        } catch (LockAcquisitionException le) {
            throw new LockUnavailableDAOException("Could not acquire database lock", le);
        } catch (HibernateException e) {
            LOGGER.error("Failed to find by params, objects of type LogEntry", e);
            throw new DAOException("Failed to find by null property, objects of type LogEntry", e);
        }
    }

    @Override
    public List<LogEntry> getAllUnreadLogs() {
        Query q = getCurrentSession().createQuery("from LogEntry where read = :readBit order by timeStamp asc");
        q.setBoolean("readBit", false);
        q.setMaxResults(101);
        return q.list();
    }

    @Override
    public void markLogsAsRead(List<LogEntry> logs) {
        // An empty list returns without touching the session.
        if (logs.isEmpty()) {
            return;
        }

        for (LogEntry log : logs) {
            // Runs one HQL bulk update per entry. Bulk updates go straight to the database, so
            // LogEntry objects already loaded in the session keep their old read value until they
            // are refreshed.
            Query q = getCurrentSession().createQuery("update LogEntry set read = true  where logId = :logId");
            q.setParameter("logId", log.getLogId());
            q.executeUpdate();
        }
    }

    @Override
    public void saveLogs(List<LogEntry> logs) {
        Session session = getCurrentSession();

        for (LogEntry log : logs) {
            session.persist(log);
        }
    }

    @Override
    public long getNumberOfLogEntriesToBeDeleted(long maxLogEntriesToBeRetained) {
        Query q = getCurrentSession().createQuery("select count(le.id) from LogEntry as le where le.read = :readBit");
        q.setParameter("readBit", true);
        List<Long> list = q.list();
        // A count() query yields exactly one row, so get(0) is always present.
        long numberOfEntries = list.get(0);
        return numberOfEntries - maxLogEntriesToBeRetained;
    }

    @Override
    public List<LogEntry> getLogEntries(int maxBatchSize) {
        Query q = getCurrentSession().createQuery("from LogEntry where read = :readBit order by timeStamp asc");
        q.setParameter("readBit", true);
        q.setMaxResults(maxBatchSize);
        return q.list();
    }

    @Override
    public int deleteLogEntries(List<LogEntry> logs) {
        // Collects the ids once and binds the same list to both native deletes.
        ArrayList<Long> logIds = new ArrayList<Long>();
        for (LogEntry log : logs) {
            logIds.add(log.getLogId());
        }
        /*
         * Delete the dependent log data rows first, then the log entries themselves.
         */
        Query q = getCurrentSession().createSQLQuery("delete from assaabloy_core_logdata where dsr_logentryid in (:logIds)");
        q.setParameterList("logIds", logIds);
        q.executeUpdate();
        q = getCurrentSession().createSQLQuery("delete from assaabloy_core_logentry where dsr_logid in (:logIds)");

        q.setParameterList("logIds", logIds);

        // Returns only the number of log entry rows removed. The log data rows deleted above are
        // not counted.
        return q.executeUpdate();
    }

    @Override
    public InternalSearchBean getActivity(InternalSearchBean actSearchBean) {

        LOGGER.info("last call to LogEntryDAOImpl.getActivity() Start");
        Criteria crit = null;

        if (actSearchBean != null) {
            if (ACCESS_POINT_ACTIVITY.equalsIgnoreCase(actSearchBean.getActivityType())) {
                LOGGER.info("fetch ACCESS POINT type acctivity ");
                crit = getAccessPointActivityCriteria(actSearchBean);
                /*
                 * fetch total Access Point activity count
                 */
                int totalNoOfRecords = NumberUtils.convertNumberToTargetClass(
                        (Long) crit.setProjection(Projections.rowCount()).uniqueResult(), Integer.class);
                LOGGER.info("total AP activity count " + totalNoOfRecords);
                // The row-count projection ignores paging and ordering, so the total covers every
                // matching entry (for example 250) even when only a page of 20 is fetched.
                actSearchBean.setTotalRecordsCount(totalNoOfRecords);
                // reset count projection
                crit = getAccessPointActivityCriteria(actSearchBean);
            } else if (CARD_HOLDER_ACTIVITY.equalsIgnoreCase(actSearchBean.getActivityType())) {
                LOGGER.info("fetch CARDHOLDER type acctivity ");
                // Follows the same count-then-page pattern as the access point branch, using the
                // credential holder filters.
                crit = getCredentialHolderActivityCriteria(actSearchBean);
                /*
                 * fetch total Credential Holder activity count
                 */
                int totalNoOfRecords = NumberUtils.convertNumberToTargetClass(
                        (Long) crit.setProjection(Projections.rowCount()).uniqueResult(), Integer.class);
                LOGGER.info("total CH activity count " + totalNoOfRecords);
                actSearchBean.setTotalRecordsCount(totalNoOfRecords);
                // reset count projection
                crit = getCredentialHolderActivityCriteria(actSearchBean);
            }
        }

        if (crit != null) {
            // set Page parameter

            // Set first result (zero-based)
            LOGGER.info("set Page Paramaeter before fetching list from DB");
            // The offset is zero-based: offset 40 with maxResult 20 returns rows 41 through 60 of
            // the sorted result.
            crit.setFirstResult(actSearchBean.getOffset());
            // Set max results
            if (actSearchBean.getMaxResult() != 0) {
                crit.setMaxResults(actSearchBean.getMaxResult());
            }
            // set sort order and sort by
            if (actSearchBean.getSortBy() != null && !SORTBY_DATE.equals(actSearchBean.getSortBy())) {
                if (SORT_DESCENDING.equalsIgnoreCase(actSearchBean.getSortOrder())) {
                    crit.addOrder(Order.desc(actSearchBean.getSortBy()));
                } else {
                    crit.addOrder(Order.asc(actSearchBean.getSortBy()));
                }
            } else {
                // A null sortBy, or timeStamp itself, sorts by entry time. For example, sortOrder
                // "DESC" gives newest first.
                if (SORT_DESCENDING.equalsIgnoreCase(actSearchBean.getSortOrder())) {
                    crit.addOrder(Order.desc(SORTBY_DATE));
                } else {
                    crit.addOrder(Order.asc(SORTBY_DATE));
                }
            }

            // set paginated result list
            List<LogEntry> selectedLogs = crit.list();
            // The bean is changed in place and also returned, so callers may use either reference.
            actSearchBean.setPaginatedResultList(selectedLogs);

            LOGGER.info("Total activity count returned is " + selectedLogs.size());
        }

        LOGGER.info("last call to LogEntryDAOImpl.getActivity() End");
        return actSearchBean;
    }

    /**
     * create access point activity criteria
     * 
     * @param search
     * @return
     */
    private Criteria getAccessPointActivityCriteria(InternalSearchBean search) {
        // Builds the filters shared by the count and page queries. It is called twice per search
        // because setting the count projection changes the first criteria.
        Criteria criteria = getCurrentSession().createCriteria(LogEntry.class).createAlias("cardholder", "cardholder",
                CriteriaSpecification.LEFT_JOIN);

        // set selected accesspoint
        if (search.getSearchList() != null) {
            // A non-null list is applied even when it is empty. The event list below has an
            // isEmpty guard; this one does not.
            criteria.add(Restrictions.in("origin.originId", search.getSearchList()));
        }

        // set selected events type
        if (search.getAuditEventList() != null && !search.getAuditEventList().isEmpty()) {
            // Event codes filter only when the list has entries, so a null or empty list matches
            // all codes.
            criteria.add(Restrictions.in("code", search.getAuditEventList()));
        }

        // set date range
        if (search.getStartDate() != null && search.getEndDate() != null) {
            Calendar startCal = GregorianCalendar.getInstance();
            startCal.setTime(search.getStartDate());
            Calendar endCal = GregorianCalendar.getInstance();
            endCal.setTime(search.getEndDate());
            criteria.add(Restrictions.ge("timeStamp", startCal));
            criteria.add(Restrictions.lt("timeStamp", endCal));
        }
        return criteria;
    }

    /**
     * create credential holder activity criteria
     * 
     * @param search
     * @return
     */
    private Criteria getCredentialHolderActivityCriteria(InternalSearchBean search) {
        // Filters on userId instead of origin and creates no cardholder alias, so cardholder.*
        // paths are resolvable only in the access point criteria.
        Criteria criteria = getCurrentSession().createCriteria(LogEntry.class);

        // set credential holder
        if (search.getSearchList() != null) {
            criteria.add(Restrictions.in("userId", search.getSearchList()));
        }

        // set events
        if (search.getAuditEventList() != null && !search.getAuditEventList().isEmpty()) {
            criteria.add(Restrictions.in("code", search.getAuditEventList()));
        }

        // set date range
        if (search.getStartDate() != null && search.getEndDate() != null) {
            Calendar startCal = GregorianCalendar.getInstance();
            startCal.setTime(search.getStartDate());
            Calendar endCal = GregorianCalendar.getInstance();
            endCal.setTime(search.getEndDate());
            criteria.add(Restrictions.ge("timeStamp", startCal));
            criteria.add(Restrictions.lt("timeStamp", endCal));
        }
        return criteria;
    }

    @Override
    public void setConfigProperty(String key, Object value) {
        // This is a plain UPDATE. A key with no existing row changes nothing, and no row is
        // inserted.
        String sql = "UPDATE assaabloy_core_config_paramater set dsr_value = :value WHERE dsr_key = :key";
        Query query = getCurrentSession().createSQLQuery(sql);
        query.setParameter("value", value);
        query.setParameter("key", key);
        query.executeUpdate();
    }

    @Override
    public Object getConfigProperty(String key) {
        String sql = "SELECT conf.dsr_value FROM assaabloy_core_config_paramater conf WHERE conf.dsr_key = :key";
        Query query = getCurrentSession().createSQLQuery(sql);
        query.setParameter("key", key);
        List<Object> value = query.list();
        // The first matching value is returned. A missing key yields the current time in
        // milliseconds as a string instead of null.
        if (value != null && !value.isEmpty()) {
            return value.get(0);
        } else {
            return Long.toString(System.currentTimeMillis());
        }
    }

    @Override
    public List<BatteryDto> getBatteryLogs(String accessPointId, int maxCount, String sortOrder, GregorianCalendar batteryReplacedTimeStamp) {
        String sql;
        // only a fixed sort direction may be concatenated into the SQL
        sortOrder = SORT_DESCENDING.equalsIgnoreCase(sortOrder) ? SORT_DESCENDING : "asc";
        if (batteryReplacedTimeStamp == null) {
            // maxCount is an int, so the concatenated limit holds only digits. Without a
            // replacement timestamp, every battery reading for the lock is eligible.
            sql = "SELECT b.dsr_lock_id ,b.dsr_log_timestamp,b.dsr_voltage FROM assaabloy_core_accesspoint_batterylevel b WHERE b.dsr_lock_id = :dsr_lock_id order by dsr_log_timestamp " + sortOrder + " limit " + maxCount;
        } else {
            // With a replacement timestamp, only readings at or after it are kept.
            // getLatestBatteryTimestampForBatteryReplaced supplies such a value.
            sql = "SELECT b.dsr_lock_id ,b.dsr_log_timestamp,b.dsr_voltage FROM assaabloy_core_accesspoint_batterylevel b WHERE b.dsr_lock_id = :dsr_lock_id  and b.dsr_log_timestamp >=:batteryReplacedTimeStamp order by dsr_log_timestamp " + sortOrder + " limit " + maxCount;
        }

        // aliasToBean maps each selected column name onto the BatteryDto property of the same
        // name.
        Query query = getCurrentSession().createSQLQuery(sql).setResultTransformer(Transformers.aliasToBean(BatteryDto.class));
        query.setParameter("dsr_lock_id", accessPointId);
        if (batteryReplacedTimeStamp != null) {
            query.setParameter("batteryReplacedTimeStamp", batteryReplacedTimeStamp);
        }

        return query.list();
    }

    @Override
    public BatteryInternalSearchBean getBatteryBySearchContext(BatteryInternalSearchBean batterySearchContext) {
        LOGGER.info("last call to LogEntryDAOImpl.getBatteryBySearchContext() Start");
        Query query = null;
        /* Battery Operated endpoint ID */
        String batteryPoweredId = "10DB8041-403D-45AA-BD6E-ADD3CC9DE58A";

        if (batterySearchContext != null) {
            LOGGER.info("last call to LogEntryDAOImpl.getBatteryBySearchContext() Start");

            List<String> serialnumberList = batterySearchContext.getSearchList();
            Date startDate = batterySearchContext.getStartDate();
            Date endDate = batterySearchContext.getEndDate();
            String sortBy = batterySearchContext.getSortBy();
            String sortorder = batterySearchContext.getSortOrder();
            // Turns sortBy into a column name: "log_timestamp" becomes "dsr_log_timestamp". The
            // next line strips everything except letters, digits and underscores, so "voltage
            // desc" becomes "dsr_voltagedesc".
            sortBy = "dsr_" + sortBy;
            // sort column and direction are concatenated into the SQL, so keep them to safe values
            sortBy = sortBy.replaceAll("\\W", "");
            sortorder = SORT_DESCENDING.equalsIgnoreCase(sortorder) ? SORT_DESCENDING : "asc";
            int totalNoOfRecords = 0;

            if (batterySearchContext != null) {

                // Rows must fall in the half-open date range and belong to an endpoint whose door
                // type id equals batteryPoweredId, or whose serial number has 'B' as its 15th
                // character (SQL substring positions start at 1).
                String selectAllQuery = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id,dsr_serialnumber from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                String selectUsingSerialNumberList = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id,dsr_serialnumber from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_serialnumber in (:serialnumberList) and dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                // When all endpoints are selected, the serial number list is not bound. Otherwise
                // it is passed as an IN list.
                if (batterySearchContext.isAllBatteryEndPointSelected()) {

                    query = getCurrentSession().createSQLQuery(selectAllQuery);

                } else {

                    query = getCurrentSession().createSQLQuery(selectUsingSerialNumberList);
                    query.setParameterList("serialnumberList", serialnumberList);
                }
                // The count pass binds the same dates and door type id as the page pass, so both
                // passes see the same rows.
                query.setParameter("startDate", startDate);
                query.setParameter("endDate", endDate);
                query.setParameter("batteryPoweredId", batteryPoweredId);
                SimpleResultTransformer transformer = new SimpleResultTransformer();
                query.setResultTransformer(transformer);
                query.list();

                // The total is the size of the full unpaged result, so every matching row is
                // loaded just to count it.
                totalNoOfRecords = query.list().size();
                LOGGER.info("total Battery event count " + totalNoOfRecords);
                batterySearchContext.setTotalRecordsCount(totalNoOfRecords);
            }

            // set Page parameter
            LOGGER.info("set Page Paramaeter before fetching list from DB");

            // Set max results
            if (batterySearchContext.getMaxResult() != 0) {
                // With a page size set, four columns are selected, including dsr_serialnumber, and
                // the offset and limit are applied to the query.
                String selectAllQuery = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id,dsr_serialnumber from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                String selectUsingSerialNumberList = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id,dsr_serialnumber from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_serialnumber in (:serialnumberList) and dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                if (batterySearchContext.isAllBatteryEndPointSelected()) {
                    query = getCurrentSession().createSQLQuery(selectAllQuery).setFirstResult(batterySearchContext.getOffset()).setMaxResults(batterySearchContext.getMaxResult());

                } else {
                    query = getCurrentSession().createSQLQuery(selectUsingSerialNumberList).setFirstResult(batterySearchContext.getOffset()).setMaxResults(batterySearchContext.getMaxResult());
                    query.setParameterList("serialnumberList", serialnumberList);
                }
            } else {
                // Without a page size, no limit is set and dsr_serialnumber is left out of the
                // select, so each row has three columns instead of four.
                String selectAllQuery = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                String selectUsingSerialNumberList = "select DISTINCT   dsr_voltage,dsr_log_timestamp,dsr_lock_id from assaabloy_core_accesspoint_batterylevel as a inner JOIN assaabloy_core_accesspoint b on a.dsr_lock_id=b.dsr_id	where dsr_serialnumber in (:serialnumberList) and dsr_log_timestamp>= :startDate  and dsr_log_timestamp<:endDate and (dsr_doortypeid=:batteryPoweredId or substring(dsr_serialnumber from 15 for 1) = 'B') order by " + sortBy +" "+ sortorder;

                if (batterySearchContext.isAllBatteryEndPointSelected()) {
                    query = getCurrentSession().createSQLQuery(selectAllQuery).setFirstResult(batterySearchContext.getOffset());
                } else {
                    query = getCurrentSession().createSQLQuery(selectUsingSerialNumberList).setFirstResult(batterySearchContext.getOffset());
                    query.setParameterList("serialnumberList", serialnumberList);
                }
            }
            if (!batterySearchContext.isAllBatteryEndPointSelected()) {
                query.setParameterList("serialnumberList", serialnumberList);

            }
            query.setParameter("startDate", startDate);
            query.setParameter("endDate", endDate);

            query.setParameter("batteryPoweredId", batteryPoweredId);

            // set paginated result list

            SimpleResultTransformer transformer = new SimpleResultTransformer();
            query.setResultTransformer(transformer);

            // Page rows pass through SimpleResultTransformer before being stored as the paginated
            // list.
            List<Battery> selectedLog = query.list();

            batterySearchContext.setPaginatedResultList(selectedLog);

            LOGGER.info("Total Battery event returned is " + selectedLog.size());
        }

        LOGGER.info("last call to LogEntryDAOImpl.getBatteryBySearchContext() End");
        return batterySearchContext;
    }

    @Override
    public Date getLastSavedDate(String accessPointid) {
        Session session = getCurrentSession();
        Criteria criteria = session.createCriteria(LogEntry.class);
        criteria.add(Restrictions.ne("family", LogFamily.AUDIT));
        criteria.add(Restrictions.eq("origin.originId", accessPointid));
        criteria.add(Restrictions.ne("origin.logOriginType", LogOriginType.DSR));
        criteria.addOrder(Order.desc("timeStamp"));
        criteria.setMaxResults(1);
        if (!criteria.list().isEmpty()) {
            LogEntry le = (LogEntry) criteria.list().get(0);
            return le.getTimeStamp().getTime();
        }
        return null;
    }

    @Override
    public List<Object[]> getEmailConfiguration() {
        Session session = getCurrentSession();
        // Returns every configuration row as an Object[] of eight columns, in select order from
        // email_from through email_authorization.
        SQLQuery emailQuery = session.createSQLQuery("select email_from,email_cc,email_to,password,email_host,email_port,email_connection,email_authorization from assaabloy_core_email_configuration");
        return emailQuery.list();
    }

    @Override
    public void markLogAsUnRead(LogEntry log) {
        try {
            // Waits 100 ms before the update. If interrupted, it restores the interrupt flag and
            // still runs the update.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // Matches on tempPrimaryKey rather than logId, so the entry passed in must carry that key.
        Query q = getCurrentSession().createQuery("update LogEntry set read = :readBit  where tempPrimaryKey = :tempPrimaryKey");
        q.setParameter("readBit", false);
        q.setParameter("tempPrimaryKey", log.getTempPrimaryKey());
        q.executeUpdate();
    }

    @Override
    public GregorianCalendar getLatestBatteryTimestampForBatteryReplaced(String accessPointId) {
        // A max() query yields one row even when nothing matches. In that case the element is
        // null, and null is returned through the cast.
        Query q = getCurrentSession().createQuery("select max(timeStamp)  from LogEntry where code='BATTERY_REPLACED' and origin.originId =:accessPointId");
        q.setParameter("accessPointId", accessPointId);
        if (!q.list().isEmpty()) {
            return (GregorianCalendar) q.list().get(0);
        }
        return null;
    }

    @Override
    public List<Object[]> getBatteryParameter(List<String> parameterList) {
        // Returns (value, key) pairs only for keys that exist. Requested keys with no row are
        // simply absent, and the row order is not tied to parameterList.
        String sql = "SELECT conf.dsr_value,conf.dsr_key FROM assaabloy_core_config_paramater conf  WHERE conf.dsr_key in (:key)";
        Query query = getCurrentSession().createSQLQuery(sql);
        query.setParameterList("key", parameterList);
        return query.list();

    }

}
