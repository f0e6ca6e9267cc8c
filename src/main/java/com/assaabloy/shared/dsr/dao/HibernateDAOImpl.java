/*
 * Generic Hibernate data access for one entity class T. Every operation runs on the
 * SessionFactory's current contextual session: saves, updates, merges, deletes, lookups by id, and
 * Criteria searches ordered by id. Lock acquisition failures become LockUnavailableDAOException;
 * other Hibernate errors are logged and wrapped in DAOException. The access point listing methods
 * always query AccessPoint, whatever T is, and copy each row into a Door. The paged variant pages
 * through Criteria or, for attribute, IP or firmware-status sorts, through native SQL. A
 * SessionFactory must be supplied, by constructor or setter, before any data method is called.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.AccessPoint;
import com.assaabloy.shared.dsr.model.internal.AccessPointAttribute;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.config.AccessPointSystemConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.LockAcquisitionException;

public class HibernateDAOImpl<T extends PersistenceBase> implements Serializable, GenericDAO<T> {

	/**
	 * Static, so it belongs to the class rather than to each serialized instance.
	 */
	private static final Logger LOGGER = LogManager.getLogger(HibernateDAOImpl.class);
	/**
	 * Wraps search terms on both sides for ilike, so "ab" becomes "%ab%" and matches any serial
	 * number containing it, such as "XAB12". A % or _ inside the term also acts as a wildcard.
	 */
	private static final String PERCENT_LITERAL = "%";
	/**
	 * Entity type passed to get and createCriteria, and named in every log and exception message.
	 * The access point listings ignore it for querying.
	 */
	private final Class<T> clazz;
	/**
	 * Stays null after the one-argument constructor until setSessionFactory runs. Until then every
	 * call fails with a NullPointerException in getCurrentSession.
	 */
	private SessionFactory sessionFactory;

	private static final String SORT_DESCENDING = "desc";
	private static final String SORT_ASCENDING = "asc";
	private static final String DOOR_TYPE = "doorType";
	private static final String BATTERY_VOLTAGE = "batteryVoltage";
	private static final String DESCRIPTION = "description";
	private static final String IP_ADDRESS = "ipAddress";
	private static final String NEW_FIRMWARE_STATUS = "newFirmwareStatus";
	private static final String FIRMWARE_VERSION = "firmwareVersion";

	/**
	 * Leaves sessionFactory unset, so setSessionFactory must be called before the DAO is used.
	 */
	protected HibernateDAOImpl(final Class<T> clazz) {
		this.clazz = clazz;

	}
	
	protected HibernateDAOImpl(final Class<T> clazz, final SessionFactory sessionFactory) {
		this.clazz = clazz;
		this.sessionFactory = sessionFactory;

	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	protected Session getCurrentSession() {
		// Fetches the contextual session on every call instead of caching it. Each operation
		// therefore joins whatever session is bound to the caller's current context, and nothing
		// here opens, flushes or closes it.
		return sessionFactory.getCurrentSession();
	}

	@Override
	public void delete(T object) throws DAOException {
		// Removes the entity through the current session. The database delete takes place when
		// that session flushes.
		try {
			getCurrentSession().delete(object);
		} catch (LockAcquisitionException le) {
			// LockAcquisitionException is a subclass of HibernateException, so its catch must come
			// first or Java rejects the later one as unreachable. Lock failures are rethrown
			// without logging; every other Hibernate error is logged and wrapped. The same pattern
			// repeats in the methods below.
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException he) {
			LOGGER.error("Failed to delete " + object + ", object type " + clazz.getName(), he);
			throw new DAOException("Failed to delete " + object + ", object type " + clazz.getName(), he);
		}
	}

	@Override
	public void deleteAllCommunicationEndpoint() throws DAOException {
		Session session = getCurrentSession();
		// Native PostgreSQL TRUNCATE ... CASCADE, which also empties every table whose foreign
		// keys reference this one. It bypasses the session cache, and its exceptions reach the
		// caller unwrapped because there is no catch here.
		SQLQuery query = session.createSQLQuery("truncate table assaabloy_core_communicationendpoint cascade");
		query.executeUpdate();
	}

	@Override
	public T getById(long id){
		try {
			// The long is autoboxed to a Long key. get returns null rather than throwing when no
			// row exists, so the null check below turns that into IdNotFoundDAOException.
			Object result = getCurrentSession().get(clazz, id);			
			if (result == null) {				
				LOGGER.warn("Object with id " + id + " does not exist in database, object type " + clazz.getName());
				throw new IdNotFoundDAOException(String.valueOf(id), clazz);
			}
			return (T) result;			
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {			
			LOGGER.error("Failed to get object by id, object type " + clazz.getName());
			throw new DAOException("Failed to get object by id, object type " + clazz.getName(), e);
		}
	}

	@Override
	public T getById(String id) throws DAOException {
		try {		
			// Same lookup with a String key. Besides Hibernate errors, an IllegalArgumentException
			// from get is also converted to DAOException, with the id added to the message.
			Object result = getCurrentSession().get(clazz, id);
			if (result == null) {
				LOGGER.warn("Object with id " + id + " does not exist in database, object type " + clazz.getName());
				throw new IdNotFoundDAOException(id, clazz);
			}
			return (T) result;
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to get object by id, object type " + clazz.getName() + ", id " + id + "\nCause: "
					+ e.getMessage());
			throw new DAOException("Failed to get object by id, object type " + clazz.getName(), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error("Failed to get object by id, object type " + clazz.getName() + ", id " + id + "\nCause: "
					+ e.getMessage());
			throw new DAOException("Failed to get object by id, object type " + clazz.getName() + ", id " + id, e);
		}
	}

	@Override
	public T save(T object) {
		try {
			// Returns the same instance that was passed in; save makes it persistent and assigns
			// its identifier.
			getCurrentSession().save(object);		
			return object;
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {			
			LOGGER.error("Failed to save object " + object + ", object type " + clazz.getName(), e);
			throw new DAOException("Failed to save object " + object + ", object type " + clazz.getName(), e);
		}
	}

	@Override
	public T saveOrUpdate(T object) {
		try {
			// Inserts or updates depending on whether Hibernate considers the instance new, then
			// returns the argument itself.
			getCurrentSession().saveOrUpdate(object);
			return object;
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to save/update object " + object + ", object type " + clazz.getName(), e);
			throw new DAOException("Failed to save/update object " + object + ", object type " + clazz.getName(), e);
		}
	}

	@Override
	public T update(T object) {
		try {
			// Reattaches the given instance to the session as persistent and returns it unchanged.
			getCurrentSession().update(object);				
			return object;
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to update object " + object + ", object type " + clazz.getName(), e);
			throw new DAOException("Failed to update object " + object + ", object type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getAllAsList() throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			// Fixed ascending id order keeps results deterministic across calls. The other list
			// queries in this class do the same.
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to get all available objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to get all available objects of type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getAccessPointsList(String searchTerm) throws DAOException {
		try {
			Session session = getCurrentSession();
			// Queries AccessPoint directly rather than clazz. The unchecked double cast below then
			// returns Door objects typed as List<T>, whatever T is.
			Criteria criteria = session.createCriteria(AccessPoint.class);
			criteria.addOrder(Order.asc("id"));
			// A null or empty term adds no restriction, so every access point is returned, ordered
			// by id.
			if (StringUtils.isNotEmpty(searchTerm)) {
				criteria.add(Restrictions.ilike("serialNumber", PERCENT_LITERAL + searchTerm + PERCENT_LITERAL));
			}
			List<AccessPoint> list = criteria.list();
			return (List<T>) (List) convertAccessPointListToDoorList(list);
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to get all available objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to get all available objects of type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> getCardholders() throws DAOException {
		try {
			// Apart from this log line, the query matches getAllAsList: every entity of type
			// clazz, ordered by id.
			LOGGER.info("preparing session for getCardholders web service ");
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			criteria.addOrder(Order.asc("id"));
			return criteria.list();

		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to get all available objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to get all available objects of type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getAccessPointsList(String searchTerm, String sortBy, String sortOrder, int offset, int maxResults, List<String> filterList) throws DAOException {

		try {
			// Lets every later step treat the filter as a list, which may be empty. Filter entries
			// are SynchronizationStatus names to exclude, plus the special flag "CONFIRMED".
			if (filterList == null) {
				filterList = new ArrayList<>();
			}
			Session session = getCurrentSession();
			Criteria criteria;

			// Starts with both confirmed states, so by default no confirmed filter applies. The
			// SQL branches use this list with in (...); the Criteria path adds a restriction only
			// when one value is left.
			List<Boolean> confirmedList = new ArrayList();
			confirmedList.add(Boolean.TRUE);
			confirmedList.add(Boolean.FALSE);

			if (null != filterList && filterList.contains("CONFIRMED")) {
				// The "CONFIRMED" flag is removed from the caller's own list before any status
				// name is parsed. Only unconfirmed access points (FALSE) then remain selectable.
				filterList.remove("CONFIRMED");
				confirmedList.remove(Boolean.TRUE);
			}

			if (DOOR_TYPE.equals(sortBy)) {
				// The alias joins the doorType association so rows can be ordered by its
				// displayName. Control then falls through to the shared Criteria filters and
				// paging after the if-chain.
				criteria = session.createCriteria(AccessPoint.class).createAlias(DOOR_TYPE, "doortype");
				if (SORT_DESCENDING.equalsIgnoreCase(sortOrder)) {
					criteria.addOrder(Order.desc("doortype.displayName"));
				} else {
					criteria.addOrder(Order.asc("doortype.displayName"));
				}
			} else if (DESCRIPTION.equals(sortBy) || BATTERY_VOLTAGE.equals(sortBy) || IP_ADDRESS.equals(sortBy) || FIRMWARE_VERSION.equals(sortBy)
					|| NEW_FIRMWARE_STATUS.equals(sortBy)) {

				// Any value other than "desc" (case-insensitive) becomes "asc", so only one of
				// these two constants is ever concatenated into the native SQL.
				String sortingOrder = SORT_DESCENDING.equalsIgnoreCase(sortOrder) ? SORT_DESCENDING : SORT_ASCENDING;
				SQLQuery query = null;

				if (IP_ADDRESS.equals(sortBy)) {
					String queryAll = "select * from assaabloy_core_accesspoint as accesspoint where accesspoint.dsr_confirmed in (:confirmedList) " + ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "") + " order by inet(accesspoint.dsr_ipaddress) "
							+ sortingOrder + " limit :maxResults offset :offset";
					String queryIncludeLike = "select * from assaabloy_core_accesspoint as accesspoint where accesspoint.dsr_serialnumber ilike :searchTerm and accesspoint.dsr_confirmed in (:confirmedList) "
							+ ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "") + " order by inet(accesspoint.dsr_ipaddress) " + sortingOrder + " limit :maxResults offset :offset";

					// Two query texts differ only in the ilike condition. The search term, paging
					// values and confirmed list are bound as parameters.
					if (StringUtils.isNotEmpty(searchTerm)) {
						query = session.createSQLQuery(queryIncludeLike);
						query.setString("searchTerm", PERCENT_LITERAL + searchTerm + PERCENT_LITERAL);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					} else {
						query = session.createSQLQuery(queryAll);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					}
				} else if (NEW_FIRMWARE_STATUS.equals(sortBy)) {
					// Orders by upgrade status, then, for INPROGRESS rows only, by the
					// FIRMWARE_UPLOAD_PERCENTAGE attribute cast to int (the CASE yields null for
					// other statuses). Next come the joined FIRMWARE_VERSION_INPROGRESS value and
					// the time of the last upgrade, all in the same direction.
					String queryAll = "select * from assaabloy_core_accesspoint as accesspoint "
							+ "left outer join assaabloy_core_accesspoint_doorattributes as attributes "
							+ "on attributes.dsr_id = accesspoint.dsr_id and attributes.dsr_name= 'FIRMWARE_VERSION_INPROGRESS' "
							+ "where accesspoint.dsr_confirmed in (:confirmedList) " + ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "") + " order by accesspoint.dsr_firmwareupgradestatus " + sortingOrder + ", "
							+ "case accesspoint.dsr_firmwareupgradestatus when 'INPROGRESS' then (select cast(doorattributes.dsr_stringvalue as int) from assaabloy_core_accesspoint_doorattributes as doorattributes where doorattributes.dsr_id = accesspoint.dsr_id"
							+ " and doorattributes.dsr_name= 'FIRMWARE_UPLOAD_PERCENTAGE' order by cast(doorattributes.dsr_stringvalue as int)) end " + sortingOrder + ", " + "attributes.dsr_stringvalue " + sortingOrder + ", "
							+ "accesspoint.dsr_timeoflastfirmwareupgrade " + sortingOrder + " " + "limit :maxResults offset :offset";

					// Same ordering as queryAll, restricted further by a case-insensitive match on
					// the serial number.
					String queryIncludeLike = "select * from assaabloy_core_accesspoint as accesspoint "
							+ "left outer join assaabloy_core_accesspoint_doorattributes as attributes "
							+ "on attributes.dsr_id = accesspoint.dsr_id and attributes.dsr_name= 'FIRMWARE_VERSION_INPROGRESS' "
							+ "where accesspoint.dsr_serialnumber ilike :searchTerm and accesspoint.dsr_confirmed in (:confirmedList) " + ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "")
							+ " order by accesspoint.dsr_firmwareupgradestatus " + sortingOrder + ", "
							+ "case accesspoint.dsr_firmwareupgradestatus when 'INPROGRESS' then (select cast(doorattributes.dsr_stringvalue as int) from assaabloy_core_accesspoint_doorattributes as doorattributes where doorattributes.dsr_id = accesspoint.dsr_id"
							+ " and doorattributes.dsr_name= 'FIRMWARE_UPLOAD_PERCENTAGE' order by cast(doorattributes.dsr_stringvalue as int)) end " + sortingOrder + ", " + "attributes.dsr_stringvalue " + sortingOrder + ", "
							+ "accesspoint.dsr_timeoflastfirmwareupgrade " + sortingOrder + " " + "limit :maxResults offset :offset";

					if (StringUtils.isNotEmpty(searchTerm)) {
						query = session.createSQLQuery(queryIncludeLike);
						query.setString("searchTerm", PERCENT_LITERAL + searchTerm + PERCENT_LITERAL);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					} else {
						query = session.createSQLQuery(queryAll);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					}

				} else {
					// For battery sorting, rows are first ranked by whether the attribute exists:
					// the CASE gives 0 when it is missing and 1 when present. Ascending therefore
					// lists access points without a battery value first, and descending lists them
					// last. The value then sorts as text, and sortingOrder is appended after this
					// fragment.
					String orderBy = BATTERY_VOLTAGE.equals(sortBy) ? "ORDER BY (CASE WHEN attributes.dsr_stringvalue IS NULL THEN 0 ELSE 1 END) " + sortingOrder + ", " + "attributes.dsr_stringvalue "
							: "ORDER BY attributes.dsr_stringvalue ";

					// The left outer join keeps access points that lack the attribute. Its name is
					// bound through :sortByValue, so the join only picks up the attribute matching
					// the chosen sort.
					String queryAll = "select * from assaabloy_core_accesspoint as accesspoint " + "left outer join assaabloy_core_accesspoint_doorattributes as attributes "
							+ "on attributes.dsr_id = accesspoint.dsr_id and attributes.dsr_name= :sortByValue "
							+ "where accesspoint.dsr_confirmed in (:confirmedList) " + ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "") + orderBy + sortingOrder + " limit :maxResults offset :offset";

					String queryIncludeLike = "select * from assaabloy_core_accesspoint as accesspoint " + "left outer join assaabloy_core_accesspoint_doorattributes as attributes "
							+ "on attributes.dsr_id = accesspoint.dsr_id and attributes.dsr_name= :sortByValue "
							+ "where accesspoint.dsr_serialnumber ilike :searchTerm and accesspoint.dsr_confirmed in (:confirmedList) "
							+ ((null != filterList && !filterList.isEmpty()) ? "and accesspoint.dsr_synchstatus not in (:filterList) " : "") + orderBy + sortingOrder + " limit :maxResults offset :offset";

					// Determine what should be used and pass it to the query
					String sortByValue = DESCRIPTION.equals(sortBy) ? AccessPointAttribute.DESCRIPTION.toString()
							: FIRMWARE_VERSION.equals(sortBy) ? AccessPointAttribute.FIRMWARE_VERSION.toString() : AccessPointAttribute.BATTERY_LEVEL.toString();

					if (StringUtils.isNotEmpty(searchTerm)) {
						query = session.createSQLQuery(queryIncludeLike);
						query.setString("searchTerm", PERCENT_LITERAL + searchTerm + PERCENT_LITERAL);
						query.setString("sortByValue", sortByValue);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					} else {
						query = session.createSQLQuery(queryAll);
						query.setString("sortByValue", sortByValue);
						query.setInteger("maxResults", maxResults);
						query.setInteger("offset", offset);
						query.setParameterList("confirmedList", confirmedList);
						if (null != filterList && !filterList.isEmpty()) {
							query.setParameterList("filterList", filterList);
						}
					}

				}
				// Maps the selected columns onto AccessPoint entities. The native branches return
				// here, so the Criteria status and confirmed filters below never apply to them.
				query.addEntity(AccessPoint.class);
				List<AccessPoint> doors = query.list();
				return (List<T>) (List) convertAccessPointListToDoorList(doors);
			} else {
				// Any other sortBy is passed straight to Order as a property name, so it must name
				// a mapped property of AccessPoint.
				criteria = session.createCriteria(AccessPoint.class);
				if (SORT_DESCENDING.equalsIgnoreCase(sortOrder)) {
					criteria.addOrder(Order.desc(sortBy));
				} else {
					criteria.addOrder(Order.asc(sortBy));
				}
			}

			// Starts from all nine statuses and removes the filtered ones. The in restriction then
			// keeps only what is left: for filterList ["PENDING", "UNKNOWN"], seven statuses
			// remain.
			List<SynchronizationStatus> allList = new ArrayList<SynchronizationStatus>();
			allList.add(SynchronizationStatus.SYNCHRONIZED);
			allList.add(SynchronizationStatus.PENDING);
			allList.add(SynchronizationStatus.OUT_OF_SYNC);
			allList.add(SynchronizationStatus.OUT_OF_SYNC_INTERNAL);
			allList.add(SynchronizationStatus.OUT_OF_SYNC_COMM);
			allList.add(SynchronizationStatus.ENABLED);
			allList.add(SynchronizationStatus.DISABLED);
			allList.add(SynchronizationStatus.CLEARED);
			allList.add(SynchronizationStatus.UNKNOWN);

			if (null != filterList) {
				for (String item : filterList) {
					// valueOf expects an exact constant name. A string matching no
					// SynchronizationStatus throws IllegalArgumentException, which none of this
					// method's catch blocks handle.
					if (allList.contains(SynchronizationStatus.valueOf(item))) {
						allList.remove(SynchronizationStatus.valueOf(item));
					}
				}
			}

			// One value remains only after "CONFIRMED" was removed, leaving FALSE. With both
			// values present, any confirmed state matches, so no restriction is added.
			if (confirmedList.size() == 1) {
				criteria.add(Restrictions.eq("confirmed", confirmedList.get(0)));
			}
			criteria.add(Restrictions.in("synchStatus", allList));

			if (StringUtils.isNotEmpty(searchTerm)) {
				criteria.add(Restrictions.ilike("serialNumber", PERCENT_LITERAL + searchTerm + PERCENT_LITERAL));
			}

			// Paging is applied after ordering and filtering. For example, offset 20 with
			// maxResults 10 returns the 21st through 30th matching rows.
			criteria.setFirstResult(offset);
			criteria.setMaxResults(maxResults);

			List<AccessPoint> list = criteria.list();

			return (List<T>) (List) convertAccessPointListToDoorList(list);
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to get all available objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to get all available objects of type " + clazz.getName(), e);
		}
	}

	/**
	 * Keeps the order of the input list, and an empty list gives an empty result.
	 */
	private List<Door> convertAccessPointListToDoorList(List<AccessPoint> list) {
		List<Door> doorList = new ArrayList<>();
		for (AccessPoint accessPoint : list) {
			doorList.add(convertAccessPointToDoor(accessPoint));
		}
		return doorList;
	}

	private Door convertAccessPointToDoor(AccessPoint accessPoint) {
		// Builds a new Door from the entity's id and door type through the factory, then copies
		// the remaining state field by field. A new AccessPoint field shows up in results only if
		// a line is added here.
		Door door = Door.createDoor(accessPoint.getId(), accessPoint.getDoorType());
		door.setConfirmed(accessPoint.isConfirmed());
		door.setConnected(accessPoint.isConnected());
		door.setFirmwareUpgradeStatus(accessPoint.getFirmwareUpgradeStatus());
		door.setIpAddress(accessPoint.getIpAddress());
		door.setLastSyncTime(accessPoint.getLastSyncTime());
		door.setOnline(accessPoint.isOnline());
		door.setRadioFirmwareUpgradeStatus(accessPoint.getRadioFirmwareUpgradeStatus());
		door.setRadioInitialized(accessPoint.isRadioInitialized());
		door.setSerialNumber(accessPoint.getSerialNumber());
		door.setActualSerialNumber(accessPoint.getActualSerialNumber());
		door.setStatusDescription(accessPoint.getStatusDescription());
		door.setSynchStatus(accessPoint.synchStatus());
		door.setTimeOfLastCommunicationError(accessPoint.getTimeOfLastCommunicationError());
		door.setTimeOfLastFirmwareUpgrade(accessPoint.getTimeOfLastFirmwareUpgrade());
		door.setTimeOfLastHouseKeeping(accessPoint.getTimeOfLastHouseKeeping());
		door.setTimeOfLastRadioFirmwareUpgrade(accessPoint.getTimeOfLastRadioFirmwareUpgrade());
		// Adds the access point's attributes into the map that the new door returns, rather than
		// replacing that map.
		door.getDoorAttributes().putAll(accessPoint.getDoorAttributes());
		door.setReaderFirmwareUpgradeStatus(accessPoint.getReaderFirmwareUpgradeStatus());
		door.setTimeOfLastReaderFirmwareUpgrade(accessPoint.getTimeOfLastReaderFirmwareUpgrade());
		door.setReaderFirmwareUpgradeDetailedStatus(accessPoint.getReaderFirmwareUpgradeDetailedStatus());

		return door;

	}

	@SuppressWarnings("unchecked")
	protected List<T> getByLikeRestriction(String param, Object value) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			// Plain like is case-sensitive, and no wildcards are added here, so the caller must
			// put any % into value.
			criteria.add(Restrictions.like(param, value));
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to search by like restriction, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to search by like restriction, objects of type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getByEqRestriction(String param, Object value) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			// Matches with =, so a null value cannot find rows with a null column;
			// getByNullRestriction or getByParams handles that case.
			criteria.add(Restrictions.eq(param, value));
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to search by equals restriction, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to search by equals restriction, objects of type " + clazz.getName(), e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> getByInRestriction(String param, List<String> value) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);			
			// An empty value list gives an empty in (...) clause, and how that behaves depends on
			// Hibernate and the database.
			criteria.add(Restrictions.in(param, value));
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to search by equals restriction, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to search by equals restriction, objects of type " + clazz.getName(), e);
		}
	}

	@Override
	public T getUniqueByEqRestriction(String param, Object value) throws DAOException, LockUnavailableDAOException {
		 try {
			 Session session = getCurrentSession();
			 Criteria criteria = session.createCriteria(clazz);
			 criteria.add(Restrictions.eq(param, value));
			 criteria.addOrder(Order.asc("id"));
			 // uniqueResult returns null when nothing matches. When more than one row matches,
			 // Hibernate throws, and that error is wrapped here as DAOException.
			 return (T) criteria.uniqueResult();
		 } catch (LockAcquisitionException le) {
			 throw new LockUnavailableDAOException("Could not acquire database lock", le);
		 } catch (HibernateException e) {
			 LOGGER.error("Failed to find unique by equals restriction, objects of type " + clazz.getName(), e);
			 throw new DAOException("Failed to find unique by equals restriction, objects of type " + clazz.getName(), e);
		 }
	 }
	
	@Override
	public T getUniqueByEqRestrictionForAlarm(String param, Object value, String doorTypeParam, Object doorTypeId) throws DAOException, LockUnavailableDAOException {
		 try {
			 Session session = getCurrentSession();
			 Criteria criteria = session.createCriteria(clazz);
			 // Both equalities must hold, so the result is unique within the given door type
			 // rather than across all rows.
			 criteria.add(Restrictions.eq(param, value));
			 criteria.add(Restrictions.eq(doorTypeParam, doorTypeId));		 
			 criteria.addOrder(Order.asc("id"));
			 return (T) criteria.uniqueResult();
		 } catch (LockAcquisitionException le) {
			 throw new LockUnavailableDAOException("Could not acquire database lock", le);
		 } catch (HibernateException e) {
			 LOGGER.error("Failed to find unique by equals restriction, objects of type " + clazz.getName(), e);
			 throw new DAOException("Failed to find unique by equals restriction, objects of type " + clazz.getName(), e);
		 }
	 }

	@SuppressWarnings("unchecked")
	protected List<T> getByNullRestriction(String param) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			// Uses IS NULL, because = null would never match a row.
			criteria.add(Restrictions.isNull(param));
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by null property, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to find by null property, objects of type " + clazz.getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> getByParams(Map params) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);
			// Each map entry adds one condition, and the conditions are combined with AND. A null
			// value becomes IS NULL instead of an equality. For example, {status=A, parent=null}
			// gives status = A and parent is null. An empty map returns every row.
			for (Object object : params.entrySet()) {

				Map.Entry entry = (Map.Entry) object;
				if (entry.getValue() == null) {
					criteria.add(Restrictions.isNull(entry.getKey().toString()));
				} else {
					criteria.add(Restrictions.eq(entry.getKey().toString(), entry.getValue()));
				}
			}
			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by params, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to find by null property, objects of type " + clazz.getName(), e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> getByParamsOnTwoColumns(Map params) throws DAOException {
		try {
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(clazz);

			// Reads only the "serialNumber" key and ignores all others. A row matches when either
			// its serialNumber or its actualSerialNumber equals that value.
			criteria.add(Restrictions.disjunction().add(Restrictions.eq("serialNumber", params.get("serialNumber"))).add(Restrictions.eq("actualSerialNumber", params.get("serialNumber"))));

			criteria.addOrder(Order.asc("id"));
			return criteria.list();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by params, objects of type " + clazz.getName(), e);
			throw new DAOException("Failed to find by null property, objects of type " + clazz.getName(), e);
		}
	}

	protected String getCommaSeparatedValues(final Collection<String> stringDataList) {

		// Copied into a list so elements can be read by index. The collection's iteration order
		// decides the output order.
		List<String> dataList = new ArrayList<String>(stringDataList);

		StringBuilder stringBuilder = new StringBuilder();

		// Each value is wrapped in single quotes, with commas between values and no spaces: ["A",
		// "B"] gives 'A','B', and an empty collection gives an empty string.
		for (int i = 0; i < dataList.size(); i++) {
			stringBuilder.append("'");
			stringBuilder.append(dataList.get(i));
			stringBuilder.append("'");
			if (i < stringDataList.size() - 1) {
				stringBuilder.append(",");
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public List<Integer> getAvailablePositions(List<Integer> committedpositions, Integer maxpositions, Integer requiredpositions, Integer reservedPosition, String doorId) {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T merge(T object) {
		try {
			// Returns the session's managed instance, which can be a different object from the
			// argument. Callers should keep using the returned value.
			return (T) getCurrentSession().merge(object);
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {			
			LOGGER.error("Failed to save object " + object + ", object type " + clazz.getName(), e);
			throw new DAOException("Failed to save object " + object + ", object type " + clazz.getName(), e);
		}
	}
	
	@Override
	public List<Integer> getNextAvailablePosition(String doorId, Integer reservedPosition, Integer maxUsers, Integer noofpositions) {
		return null;
	}

	@Override
	public void resetAccessPointSystemConfigForAccessPoint(String accessPointId) {
		Session session = getCurrentSession();
		// Native update that clears the config value on every system config row of the given
		// access point. It bypasses the session cache, so AccessPointSystemConfig instances
		// already loaded in this session keep their old values.
		SQLQuery query = session.createSQLQuery("UPDATE assaabloy_core_accesspointsystemconfig set dsr_systemconfigvalue = :systemconfigvalue where dsr_accesspoint_id = :accessPointId");
		query.setParameter("systemconfigvalue", null);
		query.setParameter("accessPointId", accessPointId);
		query.addEntity(AccessPointSystemConfig.class);
		query.executeUpdate();
		
	}
}
