/*
 * Stores and queries access-control data through a Hibernate SessionFactory: authorizations, users
 * and their credentials, doors (access points), access point modes, schedules with their day
 * periods, day exceptions and exception groups, cardholders and board serial numbers. Every method
 * works on the factory's current session, so setSessionFactory must be called first and callers
 * must run where a current session is bound. Single-entity saves, merges, deletes and id lookups
 * go through a generic DAO created per call, and most id lookups turn DAO failures into
 * UnknownIdentityException. Several removals first look for referencing rows and throw
 * InUseIdentityException instead of deleting. Bulk reads use HQL, Criteria or native SQL over the
 * join tables and regroup rows into maps keyed by access point, user or authorization id; the add
 * and remove delta methods compare per-door and per-user authorization id sets to derive door-user
 * pairings.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.AccessControllerRepository;
import com.assaabloy.shared.dsr.dao.AccessPointDetail;
import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.GenericDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.IdNotFoundDAOException;
import com.assaabloy.shared.dsr.dao.LockUnavailableDAOException;
import com.assaabloy.shared.dsr.dao.ScheduleDetails;
import com.assaabloy.shared.dsr.dao.UserDetails;
import com.assaabloy.shared.dsr.exception.InUseIdentityException;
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
import com.assaabloy.shared.dsr.model.internal.ImportedAuthorization;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointModeType;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.shared.dsr.model.internal.schedule.ScheduleType;
import com.assaabloy.shared.dsr.provisioning.AccessControlProvisionable;
import com.assaabloy.stg.commons.collections.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class HibernateAccessControllerRepository implements AccessControllerRepository, AccessControlProvisionable {

	private static final Logger LOGGER = LogManager.getLogger(HibernateAccessControllerRepository.class);
	/**
	 * Set once through setSessionFactory; every query and every per-call DAO draws its session
	 * from it, so until it is set every method fails with a NullPointerException.
	 */
	private SessionFactory sessionFactory;

	/**
	 * Every method goes through this, so all work within one call shares the context-bound session
	 * and its first-level cache.
	 */
	private Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public List<Authorization> getAuthorizationsForDoor(String doorId) {
		Session session = getCurrentSession();
		// "? in elements(authorization.doors)" keeps authorizations whose door collection contains
		// the id bound to positional parameter 0.
		Query query = session
				.createQuery("from com.assaabloy.shared.dsr.model.internal.Authorization as authorization where ? in elements(authorization.doors)");
		query.setString(0, doorId);
		return query.list();
	}

	@Override
	public BoardSerialNumber getModifiedSerialNumberForDoor(String doorId) {
		Session session = getCurrentSession();
		// uniqueResult returns null when no PENDING row exists for the lock id and throws if more
		// than one PENDING row matches.
		Query query = session
				.createQuery("from com.assaabloy.shared.dsr.model.internal.BoardSerialNumber as boardSerialNumber where lockId = ? and  synchStatus = 'PENDING'");
		query.setString(0, doorId);
		return (BoardSerialNumber) query.uniqueResult();
	}

	@Override
	public List<AccessPointMode> getAccessPointModesForAccessPointWithId(String accessPointId) {
		Session session = getCurrentSession();
		// The constructor expression builds new AccessPointMode instances from id, schedule and
		// mode type only; they are not managed by the session and this query does not fill their
		// door collections.
		Query query = session
				.createQuery("select new AccessPointMode(apm.id, apm.schedule, apm.accessPointModeType) from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode as apm where ? in elements(apm.doors)");
		query.setString(0, accessPointId);
		return query.list();
	}

	@Override
	public List<Authorization> getAuthorizationsForAccessPointWithId(String apId) {
	        Session session = getCurrentSession();
                // Same HQL and binding as getAuthorizationsForDoor: the access point id is matched
                // against each authorization's door collection.
                Query query = session
                                .createQuery("from com.assaabloy.shared.dsr.model.internal.Authorization as authorization where ? in elements(authorization.doors)");
                query.setString(0, apId);
                return query.list();
	}
	
    @Override
    public Collection<Authorization> getAuthorizationsForDoors(Collection<String> doorIds) {
        // An empty collection would otherwise produce "in ()", which the query cannot parse; the
        // returned empty list is immutable.
        if (doorIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Door ids are inlined as quoted literals rather than bound; see getCommaSeparatedValues
        // for how quotes are doubled.
        String commaSeparatedValues = getCommaSeparatedValues(doorIds);
        Query query = getCurrentSession().createQuery("select auth from Authorization as auth inner join auth.doors d where d in ("
                + commaSeparatedValues + ") ");
        List<Authorization> authorizations = query.list();
        // using a hash set here will prevent duplicates if an authorization also affects another door other than the one queried.
        return new HashSet<Authorization>(authorizations);
    }

	@Override
	public User getUserForCredential(Credential credential) {

		// The query only narrows candidates to users holding a credential of the requested format;
		// the exact value comparison happens in memory below.
		List<User> users = getCurrentSession().createQuery(
				"from com.assaabloy.shared.dsr.model.internal.User as users " + " inner join users.credentials as credential"
						+ " where credential.format=? ").setString(0, credential.getFormat().toString()).list();

		// Returns the first user in query order with any credential equal in format and integer
		// value, or null when none matches; if two users hold the same credential, row order
		// decides which one is returned.
		for (User user : users) {
			for (Credential cred : user.getCredentials()) {
				if (isSameCredential(cred, credential)) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Format is compared with equals and value through getIntValue(); both credentials need a
	 * non-null format, value and integer value or this throws a NullPointerException.
	 */
	private static boolean isSameCredential(Credential stored, Credential requested) {
		return stored.getFormat().equals(requested.getFormat())
				&& stored.getValue().getIntValue().equals(requested.getValue().getIntValue());
	}

	@Override
	public User getUserById(String userId) {
		// Any DAOException from the lookup, whatever its cause, surfaces as
		// UnknownIdentityException tagged USER; the original exception is not attached.
		try {
			return createClassDAO(User.class).getById(userId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(userId, EntityType.USER);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Cardholder getCardholderById(String chId) {
		try {
			return createClassDAO(Cardholder.class).getById(chId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(chId, EntityType.CARDHOLDER);
		}
	}
	
	@Override
	public Authorization getAuthorizationById(String authorizationId) {
	  try {
	    return createClassDAO(Authorization.class).getById(authorizationId);
	  } catch (DAOException e) {
	    throw new UnknownIdentityException(authorizationId, EntityType.AUTHORIZATION);
	  }
	}

	@Override
	public User addUser(User user) {
		return createClassDAO(User.class).saveOrUpdate(user);
	}

	@Override
	public Authorization addAuthorization(Authorization authorization) {
		// Replaces the incoming schedule with the stored one of the same id before saving; the
		// schedule must be non-null, and an unknown schedule id aborts with
		// UnknownIdentityException before anything is written.
		authorization.setSchedule(getScheduleById(authorization.getSchedule().getId()));
		return createClassDAO(Authorization.class).save(authorization);
	}

	@Override
	public void removeUserById(String userId) {
		// Loading first makes an unknown id fail with UnknownIdentityException before the
		// reference check runs.
		User user = getUserById(userId);

		List<Authorization> authz = getAuthorizationsForUser(user);

		// The user is deleted only when no authorization references it; otherwise
		// InUseIdentityException carries the id of every referencing authorization.
		if (authz.isEmpty()) {
			createClassDAO(User.class).delete(getUserById(userId));
		} else {
			throw new InUseIdentityException(createIdList(authz), EntityType.USER, userId, "In use by Authorization(s)");
		}

	}

	@Override
	public void removeUserCascading(String userId) {
		// The native delete removes the user's rows from the authorization-users join table first,
		// so the user row can afterwards be deleted without those references.
		Query query = getCurrentSession().createSQLQuery("delete from assaabloy_core_authorizationusers where dsr_auth_user = :userId");
		query.setParameter("userId", userId);
		query.executeUpdate();
		// clear() detaches every entity loaded before the native delete, so stale authorization
		// collections are not flushed back and getUserById reloads the user from the database.
		getCurrentSession().clear();
		createClassDAO(User.class).delete(getUserById(userId));
	}

  @Override
  public void removeAllUsers() { 
    // Credential and flag tables are truncated together with the user table in one statement; see
    // deleteAllFromTables.
    deleteAllFromTables("assaabloy_core_usercredential", "assaabloy_core_userflag", "assaabloy_core_user");
    // Entities already in the session may describe rows that no longer exist; clearing discards
    // them.
    getCurrentSession().clear();
  }

	/**
	 * Collects getId() of each element in iteration order; an empty collection gives an empty
	 * list.
	 */
	private <T extends PersistenceBase> List<String> createIdList(Collection<T> persisted) {
		ArrayList<String> strings = new ArrayList<String>();
		for (T t : persisted) {
			strings.add(t.getId());
		}
		return strings;
	}

	@Override
	public List<Authorization> getAuthorizationsForUser(final User user) {
		// Matches authorizations through their users association on userId; only getId() of the
		// given user is read.
		return sessionFactory.getCurrentSession().createQuery(
        "from com.assaabloy.shared.dsr.model.internal.Authorization as auth "
            + "inner join auth.users as user where user.userId = :userId")
        .setString("userId", user.getId()).list();
	}

	@Override
	public void removeAuthorizationById(final String authorizationId) {
		GenericDAO<Authorization> authorizationGenericDAO = createClassDAO(Authorization.class);
		Authorization authorization;
		try {
			// Unlike most other lookups here, this keeps the DAOException as the cause of the
			// UnknownIdentityException.
			authorization = authorizationGenericDAO.getById(authorizationId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(authorizationId, EntityType.AUTHORIZATION, e);
		}
		authorizationGenericDAO.delete(authorization);
	}
	
  @Override
  public void removeAllAuthorizations() {
    // Truncates the authorization-type, door and user join tables with the authorization table in
    // one statement, then clears the session.
    deleteAllFromTables("assaabloy_core_authorization_authorizationtypes", "assaabloy_core_authorizationdoors",
          "assaabloy_core_authorizationusers", "assaabloy_core_authorization");
    getCurrentSession().clear();
  }

  @Override
  public void removeAllAccessPointModes() {
    deleteAllFromTables("assaabloy_core_accesspointmodedoors", "assaabloy_core_accesspointmode");
    getCurrentSession().clear();
  }

	@Override
	public void removeScheduleById(String scheduleId) {

		// The nested criteria joins the schedule association and restricts on its id; raw lists
		// suffice because the results are only tested for emptiness and turned into ids.
		List authorizations = sessionFactory.getCurrentSession()
				.createCriteria(Authorization.class).createCriteria("schedule")
				.add(Restrictions.eq("id", scheduleId)).list();

		List accessPointModes = sessionFactory.getCurrentSession()
		    .createCriteria(AccessPointMode.class).createCriteria("schedule")
		    .add(Restrictions.eq("id", scheduleId)).list();
		LOGGER.debug("Incoming schedule ID: " + scheduleId);

		// Deletes only when neither authorizations nor access point modes use the schedule.
		// Otherwise the exception lists authorization ids when any exist and mode ids only when
		// none does: with 2 authorizations and 1 mode, only the 2 authorization ids are reported.
		if (authorizations.isEmpty() && accessPointModes.isEmpty()) {
			// Reached only when nothing referenced the id; getScheduleById still raises
			// UnknownIdentityException when no schedule has it.
			Schedule schedule = getScheduleById(scheduleId);
			createClassDAO(Schedule.class).delete(schedule);
		} else {
			throw new InUseIdentityException(createIdList(authorizations.isEmpty() ? accessPointModes : authorizations), EntityType.SCHEDULE,
					scheduleId, authorizations.isEmpty() ? "In use by AccessPointMode(s)" : "In use by Authorization(s)");
		}

	}
	
	@Override
	public void removeAllSchedules() throws InUseIdentityException {
	  // Schedule, day period and day exception tables and their join tables are truncated in one
	  // statement; CASCADE also empties tables that reference them.
	  deleteAllFromTables("assaabloy_core_schedule_dayexcptgroups", "assaabloy_core_schedule_dayperiods",
	        "assaabloy_core_schedule", "assaabloy_core_dayperiod_weekday", "assaabloy_core_dayperiod_timeperiod",
	        "assaabloy_core_dayperiod", "assaabloy_core_dayexception_timeperiod",
	        "assaabloy_core_dayexceptiongroup_dayexceptions", "assaabloy_core_dayexception",  
	        "assaabloy_core_dayexceptiongroup");
		getCurrentSession().clear();
	}
	
	/**
	 * Joins the table names with commas into one statement, for example ("a", "b") gives "truncate
	 * table a,b CASCADE"; the names are inlined unquoted.
	 */
	private void deleteAllFromTables(String ...tablesName) {
		String queryStr = "truncate table " + String.join(",", tablesName) + " CASCADE";
	    Query query = getCurrentSession().createSQLQuery(queryStr);
	    query.executeUpdate();
	}

	@Override
	public List<Authorization> getAuthorizationsForSchedule(Schedule schedule) {
		// Filters on the schedule's id, so only getId() of the argument is used.
		return getCurrentSession()
				.createQuery("from com.assaabloy.shared.dsr.model.internal.Authorization as auth "
						+ "where auth.schedule.id=:scheduleId")
				.setString("scheduleId", schedule.getId()).list();
	}

	@Override
	public List<AccessPointMode> getAccessPointModeForSchedule(Schedule schedule) {
		return getCurrentSession()
				.createQuery(
						"from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode as apm "
								+ "where apm.schedule.id=:scheduleId").setString("scheduleId", schedule.getId()).list();
	}

	@Override
	public void modifyUser(User user) {
		createClassDAO(User.class).merge(user);
	}

	@Override
	public void modifySchedule(Schedule schedule) {
		createClassDAO(Schedule.class).merge(schedule);
	}

	@Override
	public void saveAuthorization(Authorization authorization) {
		createClassDAO(Authorization.class).save(authorization);
	}

	@Override
	public void modifyAuthorization(Authorization authorization) {
		// As in addAuthorization, the schedule is replaced by the stored instance with the same id
		// before merging, so an unknown schedule id fails before the merge.
		authorization.setSchedule(getScheduleById(authorization.getSchedule().getId()));
		createClassDAO(Authorization.class).merge(authorization);
	}

	@Override
	public void addAccessPointMode(AccessPointMode accessPointMode) {
		// Same schedule resolution as for authorizations; the mode must carry a schedule whose id
		// exists.
		accessPointMode.setSchedule(getScheduleById(accessPointMode.getSchedule().getId()));
		createClassDAO(AccessPointMode.class).save(accessPointMode);
	}

    @Override
    public void modifyAccessPointMode(AccessPointMode accessPointMode) {
      accessPointMode.setSchedule(getScheduleById(accessPointMode.getSchedule().getId()));
      createClassDAO(AccessPointMode.class).merge(accessPointMode);
    }

	@Override
	public void removeAccessPointMode(String accessPointModeId) {
		// Looked up first so an unknown id fails with UnknownIdentityException rather than inside
		// delete.
		AccessPointMode accessPointMode = getAccessPointModeById(accessPointModeId);
		createClassDAO(AccessPointMode.class).delete(accessPointMode);
	}

	@Override
	public Schedule getScheduleById(String id) {
		try {
			return createClassDAO(Schedule.class).getById(id);  
		} catch (DAOException e) {
			throw new UnknownIdentityException(id, EntityType.SCHEDULE);
		}
	}

	@Override
	public Schedule getPredefinedSchedule(ScheduleType scheduleType) {
		// The freshly built predefined schedule supplies the id to look up and, when the lookup
		// finds nothing, the object to store.
		Schedule schedule = Schedule.createPredefinedSchedule(scheduleType);
		
		// Only IdNotFoundDAOException triggers creation; any other DAOException propagates. The
		// first call for a type stores the schedule and later calls read it back.
		try {
			return createClassDAO(Schedule.class).getById(schedule.getId());
		} catch (IdNotFoundDAOException e) {
			LOGGER.info("Creating missing predefined Schedule object: " + schedule.getId());
			return createClassDAO(Schedule.class).saveOrUpdate(schedule);			
		}
	}

	@Override
	public List<Authorization> getAccessRequestAuthorizations(String doorId, Credential credential) {

		// The subquery collects user ids of every authorization on the door; the outer query keeps
		// those users holding a credential of the requested format, and isSameCredential checks
		// the value afterwards.
		List<User> list = getCurrentSession()
				.createQuery(
						"from com.assaabloy.shared.dsr.model.internal.User as user1 "
								+ "inner join user1.credentials as credential "
								+ "where user1.id in ( select user.userId "
								+ "from com.assaabloy.shared.dsr.model.internal.Authorization as auth "
								+ "inner join auth.doors as door " + "inner join auth.users as user "
								+ "where door=:doorId ) and credential.format = :credentialFormat")
				.setString("doorId", doorId).setString("credentialFormat", credential.getFormat().toString()).list();

		// The contains check keeps each user once in query order even when several credentials
		// match: a user with two matching credentials is added on the first and skipped on the
		// second.
		List usersToReturn = new ArrayList<User>();
		for (User user : list) {
			for (Credential cred : user.getCredentials()) {
				if (isSameCredential(cred, credential) && !usersToReturn.contains(user)) {
					usersToReturn.add(user);
				}
			}
		}
		return usersToReturn;
	}

	@Override
	public Door getAccessPointById(String id) {
		try {
			return createClassDAO(Door.class).getById(id);
		} catch (DAOException e) {
			throw new UnknownIdentityException(id, EntityType.ACCESSPOINT);
		}
	}

	@Override
	public void deleteAccessPoint(String accessPointId) {
		// getAccessPointById raises UnknownIdentityException for an unknown id before delete runs.
		Door door = getAccessPointById(accessPointId);
		createClassDAO(Door.class).delete(door);
	}

	@Override
	public Schedule addSchedule(Schedule schedule) {
		return createClassDAO(Schedule.class).saveOrUpdate(schedule);
	}

	@Override
	public DoorType getAccessPointTypeById(String id) {
		// Unlike the other id lookups here, no translation happens: a DAOException reaches the
		// caller unchanged.
		return createClassDAO(DoorType.class).getById(id);
	}

	@Override
	public AccessPointMode getAccessPointModeById(String accessPointModeId) {
		try {
			// Only IdNotFoundDAOException becomes UnknownIdentityException; other DAOExceptions
			// propagate.
			return createClassDAO(AccessPointMode.class).getById(accessPointModeId);
		} catch (IdNotFoundDAOException e) {
			throw new UnknownIdentityException(accessPointModeId, EntityType.ACCESSPOINTMODE, e);
		}
	}

	@Override
	public int countScheduleUsagesInDoor(String doorId, Schedule schedule) {
		// Each count query yields a single Long, read through iterate().next() and narrowed with
		// intValue(); a schedule used by 2 authorizations and 1 mode on the door returns 2 + 1 =
		// 3.
		int nrOfScheduleUsagesByAuthorization = ((Long) getCurrentSession()
				.createQuery(
						"select count(auth) from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door " + "inner join auth.schedule as schedule "
								+ "where door=:doorParam and  schedule=:scheduleParam").setString("doorParam", doorId)
				.setEntity("scheduleParam", schedule).iterate().next()).intValue();

		int nrOfScheduleUsagesByAccessPointMode = ((Long) getCurrentSession()
				.createQuery(
						"select count(apm) from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode apm "
								+ "inner join apm.doors as door " + "inner join apm.schedule as schedule "
								+ "where door=:doorParam and  schedule=:scheduleParam").setString("doorParam", doorId)
				.setEntity("scheduleParam", schedule).iterate().next()).intValue();

		return nrOfScheduleUsagesByAuthorization + nrOfScheduleUsagesByAccessPointMode;
	}

	@Override
	public List<String> getDoorsUsingSchedule(Collection<String> doors, Schedule schedule) {
		// Door ids are inlined as quoted literals; an empty collection would produce "in ()".
		String commaSeparatedValues = getCommaSeparatedValues(doors);

		List<String> doorsUsedByAuthorizations = getCurrentSession()
				.createQuery(
						"select distinct door.id from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door " + "inner join auth.schedule as schedule "
								+ "where door in (" + commaSeparatedValues + ") and  schedule=:scheduleParam "
								+ "group by door.id " + "having count(door.id) > 0").setEntity("scheduleParam", schedule)
				.list();

		List<String> doorsUsedByAccessPointMode = getCurrentSession()
				.createQuery(
						"select distinct door.id from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode apm "
								+ "inner join apm.doors as door " + "inner join apm.schedule as schedule "
								+ "where door in (" + commaSeparatedValues + ") and  schedule=:scheduleParam "
								+ "group by door.id " + "having count(door.id) > 0")
				.setEntity("scheduleParam", schedule).list();

		// The authorization results are appended to the mode results, so a door matched by both
		// queries appears twice; the returned list is the query's own list.
		doorsUsedByAccessPointMode.addAll(doorsUsedByAuthorizations);

		return doorsUsedByAccessPointMode;
	}

	@Override
	public List<String> getAuthorizedUsersForDoor(String doorId) {
		// One row per authorization and user on the door, so a user granted the door by two
		// authorizations appears twice.
		return getCurrentSession()
				.createQuery(
						"select user.userId "
								+ "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door "
								+ "inner join auth.users as user "
								+ "where door=:doorParam").setString("doorParam", doorId).list();
	}

	@Override
	public List<List<String>> getAuthorizedUsersForDoors(Collection<String> doorIds) {
		String commaSeparatedValues = getCommaSeparatedValues(doorIds);
		// Each row is a two-element list [door id, user id]; pairs repeat when several
		// authorizations grant the same user the same door.
		return getCurrentSession()
				.createQuery(
						"select new list(door.id, user.userId) "
								+ "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door " + "inner join auth.users as user "
								+ "where door in (" + commaSeparatedValues + ")").list();
	}

	@Override
	public List<Authorization> getAuthorizationsThatAuthorizeDoorAccordingToSchedule(String doorId, Schedule schedule) {
		return getCurrentSession()
				.createQuery(
						"select auth from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door " + "inner join auth.schedule as schedule "
								+ "where door=:doorParam and  schedule=:scheduleParam").setString("doorParam", doorId)
				.setEntity("scheduleParam", schedule).list();
	}

	@Override
	public Set<String> doorsAffectedBy(Schedule schedule) {
		// doorsAuthorizedBy returns a fresh HashSet, so adding the mode doors merges both sources
		// in that set and repeated door ids collapse.
		Set<String> doorIds = doorsAuthorizedBy(schedule);
		doorIds.addAll(doorsModedBy(schedule));
		return doorIds;
	}

	public Set<String> doorsAuthorizedBy(Schedule schedule) {
		// The schedule is compared through its id bound as a string; distinct plus the HashSet
		// leave each door id once.
		List c = getCurrentSession()
				.createQuery(
						"select distinct  door.id from com.assaabloy.shared.dsr.model.internal.Authorization as authorization "
								+ "inner join authorization.doors as door " + "where authorization.schedule = :scheduleId")
				.setString("scheduleId", schedule.getId()).list();
		return new HashSet<String>(c);
	}

	private Set<String> doorsModedBy(Schedule schedule) {
		List c = getCurrentSession()
				.createQuery(
						"select distinct door.id from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode as apm "
								+ "inner join apm.doors as door " + "where apm.schedule = :scheduleId")
				.setString("scheduleId", schedule.getId()).list();
		return new HashSet<String>(c);
	}

	@Override
	public List<AccessPointMode> getAccessPointModesForDoor(Door door) {
		// The positional parameter is bound to door.getId(); these are managed entities, unlike
		// the constructor results of getAccessPointModesForAccessPointWithId.
		Session session = getCurrentSession();
		Query query = session
				.createQuery("from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode as apm where ? in elements(apm.doors)");
		query.setString(0, door.getId());
		return query.list();
	}

	@Override
	public List<User> getUsersByIds(List<String> newUsersForDoor) {

		// User ids are inlined as quoted literals; an empty list would produce "in ()".
		String commaSeparatedValues = getCommaSeparatedValues(newUsersForDoor);
		Query query = getCurrentSession().createQuery("select user from User as user where user.id in (" + commaSeparatedValues + ") ");

		return query.list();
	}

	@Override
	public Set<Schedule> getSchedulesForAccessPoint(String doorId) {
		// Gathers the schedules of every authorization and every mode on the door; duplicates
		// collapse according to Schedule's equals and hashCode.
		HashSet<Schedule> schedules = new HashSet<Schedule>();

		for (Authorization authorization : getAuthorizationsForDoor(doorId)) {
			schedules.add(authorization.getSchedule());
		}

		for (AccessPointMode accessPointMode : getAccessPointModesForAccessPointWithId(doorId)) {
			schedules.add(accessPointMode.getSchedule());
		}

		return schedules;
	}

	@Override
	public DayException getDayExceptionById(String dayExceptionId) {
		try {
			return createClassDAO(DayException.class).getById(dayExceptionId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(dayExceptionId, EntityType.DAYEXCEPTION);
		}
	}

	@Override
	public DayExceptionGroup getDayExceptionGroupById(String dayExceptionGroupId) {
		try {
			return createClassDAO(DayExceptionGroup.class).getById(dayExceptionGroupId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(dayExceptionGroupId, EntityType.DAYEXCEPTIONGROUP);
		}
	}

	@Override
	public DayPeriod getDayPeriodById(String dayPeriodId) {
		try {
			return createClassDAO(DayPeriod.class).getById(dayPeriodId);
		} catch (DAOException e) {
			throw new UnknownIdentityException(dayPeriodId, EntityType.DAYPERIOD);
		}
	}

	@Override
	public void addDayException(DayException dayException) {
		createClassDAO(DayException.class).saveOrUpdate(dayException);
	}

	@Override
	public void modifyDayException(DayException dayException) {
		createClassDAO(DayException.class).merge(dayException);
	}

	@Override
	public void removeDayException(String dayExceptionId) {
		DayException dayException = getDayExceptionById(dayExceptionId);
		// Deletion is refused while any day exception group contains the exception; the
		// InUseIdentityException then lists those group ids.
		List<DayExceptionGroup> exceptionGroups = getDayExceptionGroupForDayException(dayExceptionId);
		if (exceptionGroups.isEmpty()) {
			createClassDAO(DayException.class).delete(dayException);
		} else {
			throw new InUseIdentityException(createIdList(exceptionGroups), EntityType.DAYEXCEPTION, dayExceptionId,
					"In use by DayExceptionGroup(s)");
		}
	}

	@Override
	public void addDayExceptionGroup(DayExceptionGroup dayExceptionGroup) {
		createClassDAO(DayExceptionGroup.class).saveOrUpdate(dayExceptionGroup);
	}

	@Override
	public void modifyDayExceptionGroup(DayExceptionGroup dayExceptionGroup) {
		createClassDAO(DayExceptionGroup.class).merge(dayExceptionGroup);
	}

	@Override
	public void removeDayExceptionGroup(String dayExceptionGroupId) {
		DayExceptionGroup dayExceptionGroup = getDayExceptionGroupById(dayExceptionGroupId);

		// Deletion is refused while any schedule includes the group; the exception lists those
		// schedule ids.
		List<Schedule> schedules = getSchedulesForDayExceptionGroup(dayExceptionGroupId);

		if (schedules.isEmpty()) {
			createClassDAO(DayExceptionGroup.class).delete(dayExceptionGroup);
		} else {
			throw new InUseIdentityException(createIdList(schedules), EntityType.DAYEXCEPTIONGROUP, dayExceptionGroupId,
					"In use by Schedule(s)");
		}
	}

	@Override
	public void addDayPeriod(DayPeriod dayPeriod) {
		createClassDAO(DayPeriod.class).saveOrUpdate(dayPeriod);
	}

	@Override
	public void modifyDayPeriod(DayPeriod dayPeriod) {
		createClassDAO(DayPeriod.class).merge(dayPeriod);
	}

	@Override
	public void removeDayPeriod(String dayPeriodId) {
		DayPeriod dayPeriod = getDayPeriodById(dayPeriodId);

		// Deletion is refused while any schedule includes the period; the exception lists those
		// schedule ids.
		List<Schedule> schedules = getSchedulesForDayPeriod(dayPeriodId);
		if (schedules.isEmpty()) {
			createClassDAO(DayPeriod.class).delete(dayPeriod);
		} else {
			throw new InUseIdentityException(createIdList(schedules), EntityType.DAYPERIOD, dayPeriodId,
					"In use by Schedule(s)");
		}
	}

	@Override
	public List<Schedule> getSchedulesForDayPeriod(String dayPeriodId) {
		// The nested criteria joins the dayPeriods collection and restricts on the element id,
		// giving every schedule whose day periods include that id.
		return sessionFactory.getCurrentSession().createCriteria(Schedule.class).createCriteria("dayPeriods")
				.add(Restrictions.eq("id", dayPeriodId)).list();
	}

	@Override
	public List<DayExceptionGroup> getDayExceptionGroupForDayException(String dayExceptionId) {
		// Same pattern: every group whose dayExceptions collection holds the given id.
		return sessionFactory.getCurrentSession().createCriteria(DayExceptionGroup.class).createCriteria("dayExceptions")
				.add(Restrictions.eq("id", dayExceptionId)).list();
	}

	@Override
	public List<Schedule> getSchedulesForDayExceptionGroup(String dayExceptionGroupId) {
		// Same pattern: every schedule whose dayExceptionGroups collection holds the given id.
		return sessionFactory.getCurrentSession().createCriteria(Schedule.class).createCriteria("dayExceptionGroups")
				.add(Restrictions.eq("id", dayExceptionGroupId)).list();
	}

	@Override
	public List<String> getUserIdsByAuthorization(String authorizationId) {
		return getCurrentSession()
				.createQuery(
						"select user.userId "
								+ "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.users as user "
								+ "where auth.id = :authorizationId").setParameter("authorizationId", authorizationId).list();
	}

	@Override
	public List<String> getDoorIdsByAuthorization(String authorizationId) {
		return getCurrentSession()
				.createQuery(
						"select door.id "
								+ "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
								+ "inner join auth.doors as door "
								+ "where auth.id = :authorizationId").setParameter("authorizationId", authorizationId).list();
	}
	
	@Override
	public List<String> getAllAuthIdsWithEmptyUsersOrEmptyAccessPoints() {
		// size() on a collection becomes a count per authorization; an authorization lacking
		// users, doors or both is returned once.
		return getCurrentSession()
				.createQuery(
					"select auth.id from com.assaabloy.shared.dsr.model.internal.Authorization auth "
						+ "where size(auth.users) = 0 OR size(auth.doors) = 0")
				.list();
	}

    @Override
    public String getScheduleIdByAuthorization(String authorizationId) {
        // Returns null when no authorization has the id and otherwise the first, single, schedule
        // id.
        List<String> scheduleIds = getCurrentSession()
                .createQuery(
                        "select schedule.id "
                                + "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
                                + "where auth.id = :authorizationId").setParameter("authorizationId", authorizationId).list();
        if (!scheduleIds.isEmpty()) {
            return scheduleIds.get(0);
        }
        return null;
    }

    @Override
    public List<AuthorizationType> getAuthorizationTypesByAuthorization(String authorizationId) {
        // One AuthorizationType per row from the join on authorizationTypes, in query order.
        return getCurrentSession()
                .createQuery(
                        "select authTypes "
                                + "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
                                + "inner join auth.authorizationTypes as authTypes "
                                + "where auth.id = :authorizationId ").setParameter("authorizationId", authorizationId).list();
    }

    @Override
    public Map<String, AuthorizationDoorIdsUserIds> getAuthorizationDoorIdsUserIds(Collection<String> doorIds) {
        String commaSeparatedValues = getCommaSeparatedValues(doorIds);
        // One row per (authorization, door, user) combination; an authorization with no users or
        // no doors yields no row because of the inner joins and is absent from the map.
        Query query = getCurrentSession().createQuery(
                "select new List(auth.id, door.id, user.userId) "
                        + "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
                        + "inner join auth.doors as door "
                        + "inner join auth.users as user " 
                        + "where door in (" + commaSeparatedValues
                        + ")");
        List<List<String>> list = query.list();
        Map<String, AuthorizationDoorIdsUserIds> data = new HashMap<String, AuthorizationDoorIdsUserIds>();
        for (List<String> elementList : list) {
            String authId = elementList.get(0);
            String doorId = elementList.get(1);
            String userId = elementList.get(2);
            // Each authorization id gets one holder, created on first sight. An authorization on 2
            // doors with 3 users yields 6 rows, so addDoor and addUser run 6 times each for it;
            // whether repeats are kept depends on AuthorizationDoorIdsUserIds.
            AuthorizationDoorIdsUserIds authorizationDoorIdsUserIds = data.get(authId);
            if (authorizationDoorIdsUserIds == null) {
                authorizationDoorIdsUserIds = new AuthorizationDoorIdsUserIds();
                data.put(authId, authorizationDoorIdsUserIds);
            }
            authorizationDoorIdsUserIds.addUser(userId);
            authorizationDoorIdsUserIds.addDoor(doorId);
        }

        return data;
    }

    /**
     * A new DAO is built on every call as an anonymous subclass wired to this repository's session
     * factory; it holds nothing between calls.
     */
    private <T extends PersistenceBase> GenericDAO<T> createClassDAO(Class<T> clazz) {
        HibernateDAOImpl<T> dao = new HibernateDAOImpl<T>(clazz) {
        };
        dao.setSessionFactory(sessionFactory);
        return dao;
    }

    /**
     * Must be called before any other method; every query and DAO uses this factory.
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public Map<String, AuthorizationDoorIdsUserIds> getAuthorizationsIdUserIdScheduleIdByAccessPointId(String apId) {
        // get the authorization linked to the accessPointId
        Query query = getCurrentSession()
                .createQuery("select new List(auth.id, auth.schedule.id, elements(auth.authorizationTypes)) "
                        + "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
                        + "where ? in elements(auth.doors)");
        query.setString(0, apId);
        List<List<Object>> list = query.list();
        Map<String, AuthorizationDoorIdsUserIds> data = new HashMap<String, AuthorizationDoorIdsUserIds>();
        for (List<Object> elementList : list) {
            String authId = (String) elementList.get(0);
            String scheduleId = (String) elementList.get(1);
            AuthorizationType authorizationType = (AuthorizationType) elementList.get(2);
            AuthorizationDoorIdsUserIds authorizationDoorIdsUserIds = data.get(authId);
            if (authorizationDoorIdsUserIds == null) {
                authorizationDoorIdsUserIds = new AuthorizationDoorIdsUserIds();
                data.put(authId, authorizationDoorIdsUserIds);
            }
            authorizationDoorIdsUserIds.setScheduleId(scheduleId);
            authorizationDoorIdsUserIds.addAuthorizationType(authorizationType);
        }
        // The user query runs only when at least one authorization was found, since an empty key
        // set would produce "in ()".
        if (!data.keySet().isEmpty()) {
            // get all the users linked to the authorization id fetched earlier    
            String commaSeparatedValues = getCommaSeparatedValues(data.keySet());
            query = getCurrentSession().createQuery(
                    "select new List(auth.id, user.userId) " 
                            + "from com.assaabloy.shared.dsr.model.internal.Authorization auth "
                            + "inner join auth.users user "
                            + "where auth.id in (" + commaSeparatedValues + ")");
            List<List<String>> userList = query.list();
            for (List<String> user: userList) {
                String authId = user.get(0);
                String userId = user.get(1);
                // Authorization ids come from the map's own keys, so this lookup always finds a
                // holder.
                AuthorizationDoorIdsUserIds authorizationDoorIdsUserIds = data.get(authId);
                authorizationDoorIdsUserIds.addUser(userId);
            }
        }
        return data;
    }

    @Override
    public Collection<AccessPointDetail> getAccessPointDetailsForAffectedAccessPoints(Authorization authorization) {
        // Get all the Authorizations affected by this authorization change:
        // fetch all the Authorization Ids which correspond to the doors of this Authorization.
        StringBuilder sqlQueryString = new StringBuilder(
                "select dsr_authorizationid from assaabloy_core_authorizationdoors where dsr_auth_accesspoint in (:accessPointIds)");
        SQLQuery sqlQuery = getCurrentSession().createSQLQuery(sqlQueryString.toString());
        // An empty door collection cannot fill the IN parameter list, so a one-element list is
        // bound instead and the query still parses.
        if (authorization.getDoors().isEmpty()) {
            sqlQuery.setParameterList("accessPointIds", Collections.singletonList("'-1'"));
        } else {
            sqlQuery.setParameterList("accessPointIds", authorization.getDoors());
        }

        // Duplicates are removed in memory using a Set.
        List<String> authIds = sqlQuery.list();
        Set<String> authQueryParam = new HashSet<String>(authIds);

        // Include the current authorization itself.
        authQueryParam.add(authorization.getId());

        // prepare in-memory fetched Authorization corresponding to authorization Ids saved in authIds result Set.
        List<Authorization> authorizations = new ArrayList<Authorization>(authQueryParam.size());
        for (String authId : authQueryParam) {
            // session.get returns null for an id without a row, for example the given
            // authorization when it is not stored yet; such ids are skipped.
            Authorization auth = (Authorization) getCurrentSession().get(Authorization.class, authId);
            if (auth != null) {
                authorizations.add(auth);
            }
        }

        // extract access-point detail from fetched authorization and fan out accordingly
        Map<String, AccessPointDetail> accessPointAuthorizationsMap = new HashMap<String, AccessPointDetail>();
        for (Authorization auth : authorizations) {
            // Each door of each authorization gets one AccessPointDetail, created on first sight,
            // and receives a detached copy holding id, schedule id only, types, use count and
            // users. With A on doors 1 and 2 and B on door 2, door 1 gets [A] and door 2 gets [A,
            // B].
            for (Door accessPoint : auth.getAccessPoints()) {
                if (!accessPointAuthorizationsMap.containsKey(accessPoint.getId())) {
                    accessPointAuthorizationsMap.put(accessPoint.getId(), new AccessPointDetail(accessPoint));
                }
                AccessPointDetail authorizationDetails = accessPointAuthorizationsMap.get(accessPoint.getId());
                Authorization inMemoryAuth = new Authorization(auth.getId(), new Schedule(auth.getSchedule().getId()));
                inMemoryAuth.addAuthorizationTypes(auth.getAuthorizationTypes());
                inMemoryAuth.setUseCount(auth.getUseCount());
                inMemoryAuth.addUsers(auth.getAuthUsers());
                authorizationDetails.addAuthorization(inMemoryAuth);
            }
        }

        // Selects [mode id, schedule id, door id, mode type] for modes on any door of the stored
        // authorization (subquery) or on any door in the in-memory list; either match is enough.
        // The alias auth here names the mode, not an authorization.
        Query query = getCurrentSession().createQuery(
                "select new List(auth.id, schedule.id, door.id, auth.accessPointModeType) "
                        + "from com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode auth "
                        + "inner join auth.doors as door "
                        + "inner join auth.schedule as schedule "
                        + "where door in (select elements(auth1.doors) from com.assaabloy.shared.dsr.model.internal.Authorization auth1 where auth1.id = :authId) "
                        + "or door in (:accessPointIds)").setString("authId", authorization.getId());
        // Same empty-collection handling as the native query above.
        if (authorization.getDoors().isEmpty()) {
            query.setParameterList("accessPointIds", Collections.singletonList("'-1'"));
        } else {
            query.setParameterList("accessPointIds", authorization.getDoors());
        }

        List<List<Object>> accessPointModes = query.list();
        for (List<Object> accessPointMode : accessPointModes) {
            String modeId = (String) accessPointMode.get(0);
            String scheduleId = (String) accessPointMode.get(1);
            String accessPointId = (String) accessPointMode.get(2);
            AccessPointModeType modeType = (AccessPointModeType) accessPointMode.get(3);
            // A door reached only through a mode gets a new detail built from Door.createDoor with
            // just its id.
            AccessPointDetail authorizationDetails = accessPointAuthorizationsMap.get(accessPointId);
            if (authorizationDetails == null) {
                authorizationDetails = new AccessPointDetail(Door.createDoor(accessPointId));
                accessPointAuthorizationsMap.put(accessPointId, authorizationDetails);
            }
            authorizationDetails.addAccessPointMode(new AccessPointMode(modeId, new Schedule(scheduleId), modeType));
        }
        return accessPointAuthorizationsMap.values();
    }
    
    @Override
    public Map<String, Set<String>> getSchedulesOfAccessPoints(Set<String> accessPointIds) {
        // Null or empty input returns an immutable empty map before any query is built.
        if (CollectionUtils.isEmpty(accessPointIds)) {
            return Collections.emptyMap();
        }
        // Security: As call parameterize the sql query.
        // Get all the schedules associated with all the access-points of this Authorization.
        // 1- fetch all the Authorization schedule Ids which correspond to the doors of this Authorization
        // 2- fetch all the AccessPointMode schedule Ids which correspond to the doors of this Authorization
        // 3- prepare a map of access-point id and list of associated schedules
        StringBuilder sqlQueryStringForAuthorization = new StringBuilder("SELECT distinct doors.dsr_auth_accesspoint, auth.dsr_schedule from");
        sqlQueryStringForAuthorization.append(" assaabloy_core_authorization auth JOIN assaabloy_core_authorizationdoors doors ");
        sqlQueryStringForAuthorization.append(" ON");
        sqlQueryStringForAuthorization.append(" auth.dsr_id = doors.dsr_authorizationid where doors.dsr_auth_accesspoint in (:accessPointIds)");
        SQLQuery sqlQueryForAuthorization = getCurrentSession().createSQLQuery(sqlQueryStringForAuthorization.toString());
        // The access point ids are bound as a parameter list here rather than inlined.
        sqlQueryForAuthorization.setParameterList("accessPointIds", accessPointIds);

        StringBuilder sqlQueryStringForAPM = new StringBuilder("SELECT distinct doors.dsr_accesspointmode_accesspoint, apm.dsr_schedule from");
        sqlQueryStringForAPM.append(" assaabloy_core_accesspointmode apm JOIN assaabloy_core_accesspointmodedoors doors ");
        sqlQueryStringForAPM.append("ON");
        sqlQueryStringForAPM.append(" apm.dsr_id = doors.dsr_modeid where doors.dsr_accesspointmode_accesspoint in (:accessPointIds)");
        SQLQuery sqlQueryForAPM = getCurrentSession().createSQLQuery(sqlQueryStringForAPM.toString());
        sqlQueryForAPM.setParameterList("accessPointIds", accessPointIds);

        // Both result sets merge into one map. Door D with authorization schedule S1 and mode
        // schedules S1 and S2 maps to {S1, S2}; an access point without any schedule is absent
        // rather than mapped to an empty set.
        Map<String, Set<String>> accessPointSchedules = new HashMap<>(accessPointIds.size());
        List<Object[]> resultForAuthorization = sqlQueryForAuthorization.list();
        for (Object[] rowData : resultForAuthorization) {
            int i = 0;
            String accessPointId = (String) rowData[i++];
            String scheduleId = (String) rowData[i++];
            Set<String> scheduleIds = accessPointSchedules.get(accessPointId);
            if (scheduleIds == null) {
                // 32 is only the initial capacity of each set.
                scheduleIds = new HashSet<>(32);
                accessPointSchedules.put(accessPointId, scheduleIds);
            }
            scheduleIds.add(scheduleId);
        }
        List<Object[]> resultForAPM = sqlQueryForAPM.list();
        for (Object[] rowData : resultForAPM) {
            int i = 0;
            String accessPointId = (String) rowData[i++];
            String scheduleId = (String) rowData[i++];
            Set<String> scheduleIds = accessPointSchedules.get(accessPointId);
            if (scheduleIds == null) {
                scheduleIds = new HashSet<>(32);
                accessPointSchedules.put(accessPointId, scheduleIds);
            }
            scheduleIds.add(scheduleId);
        }
        return accessPointSchedules;
    }
    
    @Override
    public Map<String, Set<String>> getUsersForAccessPoints(Set<String> accessPointIds) {
        if (CollectionUtils.isEmpty(accessPointIds)) {
            return Collections.emptyMap();
        }

        // Security: As call parameterize the sql query.
        StringBuilder sqlQueryString = new StringBuilder(
                "SELECT distinct doors.dsr_auth_accesspoint, users.dsr_auth_user");
        sqlQueryString.append(" from assaabloy_core_authorizationdoors doors JOIN assaabloy_core_authorizationusers users ");
        sqlQueryString.append(" ON");
        sqlQueryString.append(" users.dsr_authorizationid = doors.dsr_authorizationid where doors.dsr_auth_accesspoint in (:accessPointIds)");
        // distinct gives each (access point, user) pair once even when several authorizations link
        // them; access points without users are absent from the map.
        SQLQuery sqlQuery = getCurrentSession().createSQLQuery(sqlQueryString.toString());
        sqlQuery.setParameterList("accessPointIds", accessPointIds);
        Map<String, Set<String>> accessPointUsers = new HashMap<>(accessPointIds.size());
        List<Object[]> result = sqlQuery.list();
        for (Object[] rowData : result) {
            int i = 0;
            String accessPointId = (String) rowData[i++];
            String userId = (String) rowData[i++];
            Set<String> userIds = accessPointUsers.get(accessPointId);
            if (userIds == null) {
                userIds = new HashSet<>();
                accessPointUsers.put(accessPointId, userIds);
            }
            userIds.add(userId);
        }
        return accessPointUsers;
    }

    @Override
    public Map<String, UserDetails> getUsersDetailsForAccessPoints(Set<String> userIds, Set<String> accessPointIds) {
        // With no user ids there is nothing to describe, so an immutable empty map is returned.
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }

        // short cut
        Map<String, UserDetails> userDetailMap = new HashMap<>();
        // With no access points each user maps to a UserDetails holding no authorizations,
        // returned without querying.
        if (CollectionUtils.isEmpty(accessPointIds)) {
            for (String userId : userIds) {
                userDetailMap.put(userId, new UserDetails(userId));
            }
            return userDetailMap;
        }

        // Security: As call parameterize the sql query.
        StringBuilder sqlQueryString = new StringBuilder(
                "SELECT doors.dsr_auth_accesspoint, users.dsr_auth_user, users.dsr_authorizationid");
        sqlQueryString.append(" from assaabloy_core_authorizationdoors doors JOIN assaabloy_core_authorizationusers users ");
        sqlQueryString.append(" ON");
        sqlQueryString.append(" users.dsr_authorizationid = doors.dsr_authorizationid where doors.dsr_auth_accesspoint in (:accessPointIds)");
        sqlQueryString.append(" and users.dsr_auth_user in (:userIds)");
        SQLQuery sqlQuery = getCurrentSession().createSQLQuery(sqlQueryString.toString());
        sqlQuery.setParameterList("accessPointIds", accessPointIds);
        sqlQuery.setParameterList("userIds", userIds);
        List<Object[]> result = sqlQuery.list();
        // One row per (access point, user, authorization); unlike the branch above, a user with no
        // matching row is absent from the result.
        for (Object[] rowData : result) {
            int i = 0;
            String accessPointId = (String) rowData[i++];
            String userId = (String) rowData[i++];
            String authId = (String) rowData[i++];
            UserDetails userDetails = userDetailMap.get(userId);
            if (userDetails == null) {
                userDetails = new UserDetails(userId);
                userDetailMap.put(userId, userDetails);
            }
            userDetails.addAuthorization(accessPointId, authId);
        }
        return userDetailMap;
    }

    @Override
    public ScheduleDetails getScheduleDetailsForAccessPoints(String scheduleId, Set<String> accessPointIds) {
        // Created up front so an empty access point set still returns details carrying the
        // schedule id.
        ScheduleDetails scheduleDetails = new ScheduleDetails(scheduleId);
        if (CollectionUtils.isEmpty(accessPointIds)) {
            return scheduleDetails;
        }
        // Security: As call parameterize the sql query.
        // populate ScheduleDetails for access-points which needs Authorizations for users and AccessPointMode for door for given schedule
        StringBuilder sqlQueryStringForAuthorization = new StringBuilder(
                "SELECT auth.dsr_id, doors.dsr_auth_accesspoint from");
        sqlQueryStringForAuthorization.append(" assaabloy_core_authorization auth JOIN assaabloy_core_authorizationdoors doors ");
        sqlQueryStringForAuthorization.append("ON");
        sqlQueryStringForAuthorization.append(" auth.dsr_id = doors.dsr_authorizationid where doors.dsr_auth_accesspoint in (:accessPointIds)");
        sqlQueryStringForAuthorization.append(" and auth.dsr_schedule = :scheduleId");
        SQLQuery sqlQueryForAuthorization = getCurrentSession().createSQLQuery(
                sqlQueryStringForAuthorization.toString());
        sqlQueryForAuthorization.setParameter("scheduleId", scheduleId);
        sqlQueryForAuthorization.setParameterList("accessPointIds", accessPointIds);

        StringBuilder sqlQueryStringForAPM = new StringBuilder(
                "SELECT apm.dsr_id, doors.dsr_accesspointmode_accesspoint from");
        sqlQueryStringForAPM.append(" assaabloy_core_accesspointmode apm JOIN assaabloy_core_accesspointmodedoors doors ");
        sqlQueryStringForAPM.append("ON");
        sqlQueryStringForAPM.append(" apm.dsr_id = doors.dsr_modeid where doors.dsr_accesspointmode_accesspoint in (:accessPointIds)");
        sqlQueryStringForAPM.append(" and apm.dsr_schedule = :scheduleId");
        SQLQuery sqlQueryForAPM = getCurrentSession().createSQLQuery(sqlQueryStringForAPM.toString());
        sqlQueryForAPM.setParameter("scheduleId", scheduleId);
        sqlQueryForAPM.setParameterList("accessPointIds", accessPointIds);

        // Only authorizations and modes with the given schedule on the given access points are
        // read; each row records its pairing with the access point.
        List<Object[]> resultForAuthorization = sqlQueryForAuthorization.list();
        for (Object[] rowData : resultForAuthorization) {
            int i = 0;
            String authorizationId = (String) rowData[i++];
            String accessPointId = (String) rowData[i++];
            scheduleDetails.addAuthorization(accessPointId, authorizationId);
        }

        List<Object[]> resultForAccessPointMode = sqlQueryForAPM.list();
        for (Object[] rowData : resultForAccessPointMode) {
            int i = 0;
            String accessPointModeId = (String) rowData[i++];
            String accessPointId = (String) rowData[i++];
            scheduleDetails.addAccessPointMode(accessPointId, accessPointModeId);
        }
        return scheduleDetails;
    }
    
    @Override
    public Map<String, Set<String>> getAllAuthorizationsForAccessPoints(Set<String> accessPointIds) {
        if (CollectionUtils.isEmpty(accessPointIds)) {
            return Collections.emptyMap();
        }

        // Security: As call parameterize the sql query.
        StringBuilder sqlQueryString = new StringBuilder(
                "SELECT doors.dsr_auth_accesspoint, doors.dsr_authorizationid");
        sqlQueryString.append(" from assaabloy_core_authorizationdoors doors where doors.dsr_auth_accesspoint in (:accessPointIds)");
        SQLQuery sqlQuery = getCurrentSession().createSQLQuery(sqlQueryString.toString());
        sqlQuery.setParameterList("accessPointIds", accessPointIds);

        List<Object[]> result = sqlQuery.list();
        Map<String, Set<String>> accessPointAuthorizations = new HashMap<>();
        // Groups authorization ids by access point; access points with no authorization are
        // absent.
        for (Object[] rowData : result) {
            int i = 0;
            String accessPointId = (String) rowData[i++];
            String authorizationId = (String) rowData[i++];
            Set<String> authIds = accessPointAuthorizations.get(accessPointId);
            if (authIds == null) {
                authIds = new HashSet<>(20);
                accessPointAuthorizations.put(accessPointId, authIds);
            }
            authIds.add(authorizationId);
        }
        return accessPointAuthorizations;
    }

    @Override
    public Collection<AccessPointDetail> getAccessPointDetailsByUser(User user) {
        // distinct keeps one row per authorization; each is then fanned out per door exactly as in
        // getAccessPointDetailsForAffectedAccessPoints.
        StringBuilder sqlQueryString = new StringBuilder("select distinct auth from com.assaabloy.shared.dsr.model.internal.Authorization");
        sqlQueryString.append(" auth inner join auth.users as user where user.userId = :userId");
        Query query = getCurrentSession().createQuery(sqlQueryString.toString()).setString("userId", user.getId());
        List<Authorization> authorizations = query.list();
        Map<String, AccessPointDetail> accessPointAuthorizationsMap = new HashMap<String, AccessPointDetail>();
        for (Authorization auth : authorizations) {
            for (Door accessPoint : auth.getAccessPoints()) {
                if (!accessPointAuthorizationsMap.containsKey(accessPoint.getId())) {
                    accessPointAuthorizationsMap.put(accessPoint.getId(), new AccessPointDetail(accessPoint));
                }
                AccessPointDetail authorizationDetails = accessPointAuthorizationsMap.get(accessPoint.getId());
                Authorization inMemoryAuth = new Authorization(auth.getId(), new Schedule(auth.getSchedule().getId()));
                inMemoryAuth.addAuthorizationTypes(auth.getAuthorizationTypes());
                inMemoryAuth.setUseCount(auth.getUseCount());
                inMemoryAuth.addUsers(auth.getAuthUsers());
                authorizationDetails.addAuthorization(inMemoryAuth);
            }
        }
        return accessPointAuthorizationsMap.values();
    }
    
    @Override
    public AccessPointDetail getAccessPointDetailByAccessPoint(Door accessPoint) {
        // Builds the detail for one door: copies of every authorization on it plus new mode
        // instances holding only id, schedule id and mode type.
        AccessPointDetail accessPointDetail = new AccessPointDetail(accessPoint);
        for (Authorization authorization : getAuthorizationsForDoor(accessPoint.getId())) {
            Authorization inMemAuth = new Authorization(authorization.getId(), new Schedule(authorization.getSchedule().getId()));
            inMemAuth.addAuthorizationTypes(authorization.getAuthorizationTypes());
            inMemAuth.setUseCount(authorization.getUseCount());
            inMemAuth.addUsers(authorization.getAuthUsers());
            accessPointDetail.addAuthorization(inMemAuth);
        }

        for (AccessPointMode apm : getAccessPointModesForAccessPointWithId(accessPoint.getId())) {
            accessPointDetail.addAccessPointMode(new AccessPointMode(apm.getId(), new Schedule(apm.getSchedule().getId()), apm.getAccessPointModeType()));
        }
        return accessPointDetail;
    }
        
    /**
     * Produces a literal list for an HQL IN clause: each value is wrapped in single quotes with
     * embedded quotes doubled and values are comma-separated, so ["a", "b'c"] gives 'a','b''c'. An
     * empty collection gives an empty string and a null element the text null.
     */
    protected String getCommaSeparatedValues(Collection<String> stringDataList) {
        //Consider using IN expression to avoid this conversion.
    		List<String> dataList = new ArrayList<String>(stringDataList);
    		StringBuilder stringBuilder = new StringBuilder();
    		for (int i = 0; i < dataList.size(); i++) {
    			stringBuilder.append("'"); //Qualify with single quotes
    			stringBuilder.append(String.valueOf(dataList.get(i)).replace("'", "''")); //Escape embedded quotes
    			stringBuilder.append("'"); //Qualify with single quotes
    			if (i < stringDataList.size() - 1) {
    				stringBuilder.append(",");
    			}
    		}
        return stringBuilder.toString();
    }

	@Override
	public String getAuthorizationForDoorAndUser(final String accessPointId, final String userId) {
		// Joins each authorization to its door and user rows and selects the ids of authorizations
		// that link this user to this door.
		final Query query = getCurrentSession().createSQLQuery( //
				"select a.dsr_id" //
						+ " from assaabloy_core_authorization a" //
						+ " join assaabloy_core_authorizationdoors d on d.dsr_authorizationid=a.dsr_id" //
						+ " join assaabloy_core_authorizationusers u on u.dsr_authorizationid=a.dsr_id" //
						+ " where u.dsr_auth_user=:user " //
						+ " and d.dsr_auth_accesspoint=:door " //
		);
		query.setParameter("door", accessPointId);
		query.setParameter("user", userId);

		final List<String> list = query.list();

		// Exactly one match returns its id; zero or several matches return the text "not a unique
		// auth", which updateOneTimeAuthUseCount tests for.
		if (list.size() == 1) {
			return list.get(0);
		}
		return "not a unique auth";
	}

	@Override
    public Collection<String> getUserToBeRemovedForAuth(final String authorizationId,final String doorId) {
        // A null authorization or door id returns an immutable empty list without querying.
        if (authorizationId == null || doorId == null)
        {
            return Collections.emptyList();
        }
        System.out.println(System.currentTimeMillis());
        // For user u of authorization A at door D, the d1 and u2 joins give one row per
        // authorization on D that also lists u. count(*)=1 keeps users whose only grant at D is A:
        // if u also belongs to authorization B on D the count is 2 and u is left out.
        final Query query = getCurrentSession().createSQLQuery( "select u2.dsr_auth_user" //
                        + " from assaabloy_core_authorization a" //
                        + " join assaabloy_core_authorizationdoors d on d.dsr_authorizationid=a.dsr_id" //
                        + " join assaabloy_core_authorizationusers u on u.dsr_authorizationid=a.dsr_id" //
                        + " join assaabloy_core_authorizationdoors d1 on d1.dsr_auth_accesspoint=d.dsr_auth_accesspoint" // 
                        + " join assaabloy_core_authorizationusers u2 on u2.dsr_authorizationid=d1.dsr_authorizationid" // 
                        + " where a.dsr_id =:authorizationId" //
                        + " and u.dsr_auth_user=u2.dsr_auth_user" //
                        + " and  d.dsr_auth_accesspoint=:door" //
                        + " group by u2.dsr_auth_user" // 
                        + " having count(*)=1" //
                        );
        query.setParameter("authorizationId", authorizationId);
        query.setParameter("door", doorId);
        
        final List<String> authorizations = query.list();
        System.out.println(System.currentTimeMillis());
        return authorizations;
    }

	@Override
	public void addCardholder(Cardholder internalCardholder) {
		createClassDAO(Cardholder.class).saveOrUpdate(internalCardholder);
	}

	@Override
	public void modifyCardholder(Cardholder internalCardholder) {
		createClassDAO(Cardholder.class).update(internalCardholder);
	}

	@Override
	public void removeCardholder(Cardholder internalCardholder) {
		createClassDAO(Cardholder.class).delete(internalCardholder);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Cardholder> getAllCardholderOutOfSynch() {
		Criteria cardcrit = getCurrentSession().createCriteria(Cardholder.class);
		// Rows whose synchstatus is null are not returned either, because an SQL inequality is not
		// true for null.
		cardcrit.add(Restrictions.ne("synchstatus", "SYNCH"));
		return cardcrit.list();
	}
	
	
	@Override
	public List<Pair<String, String>> getAddDelta(Authorization auth) {
		// relevantAuths is filled by getDoorAuthMapToAdd and read by getUserAuthMapToAdd; Java
		// evaluates arguments left to right, so the door map is built first.
		Set<String> relevantAuths = new HashSet<>();
		// Users come from getNewUserIds when it is non-null, otherwise from getUsers. The result
		// holds each (door, user) pair where the user shares no authorization with that door.
		return getDoorUserListPair(getDoorAuthMapToAdd(auth.getAuthorizedDoorIds(),relevantAuths), getUserAuthMapToAdd(auth.getNewUserIds()!=null?auth.getNewUserIds():auth.getUsers(),relevantAuths));
	}
	
	/**
	 * Each value is quoted with embedded quotes doubled and joined with commas, and the trailing
	 * comma is cut off: {"x", "y"} gives 'x','y' in set order. Null or empty input gives '' so the
	 * IN clause stays syntactically valid.
	 */
	private static String convertCSV(Set<String> data) {
		StringBuilder builder = new StringBuilder();
		if(data!=null && !data.isEmpty()) {
			for(String ele:data) { 	builder.append("'");	builder.append(String.valueOf(ele).replace("'", "''"));builder.append("'");builder.append(","); }
			return builder.toString().substring(0, builder.length()-1);
		}
		return "''";
	}
	       
	private Map<String, Set<String>> getUserMapForRemove(Set<String> userIds, Set<String> relevantAuths){
	    Map<String, Set<String>> mapuserAuth = new HashMap<>();
		if(userIds.isEmpty()) return mapuserAuth;
		final String userSQL =  //
		        "select dsr_auth_user,dsr_authorizationid from assaabloy_core_authorizationusers where dsr_auth_user in ( "
		        + convertCSV(userIds)
		        + ")"; 
		final List<Object[]> ls = getCurrentSession().createSQLQuery(userSQL).list();
	    for(Object[] arr:ls) {
	        final String userId = (String) arr[0],authId=(String) arr[1];
	        Set<String> authset=mapuserAuth.get(userId)== null?new HashSet<String>():mapuserAuth.get(userId);
	        if(authId!=null) {
	            relevantAuths.add(authId);authset.add(authId);
	        }
	        mapuserAuth.put(userId, authset);
	    }
		return mapuserAuth;
	}

	private Map<String, Set<String>> getUserMapForAdd(Authorization auth, Set<String> relevantAuths){
	    Map<String, Set<String>> mapuserAuth = new HashMap<>();
	    if(auth.getUsers().isEmpty()) return mapuserAuth;
	    final String userSQL =  //
                    "select dsr_id,dsr_authorizationid from assaabloy_core_user u "
                    +"left join assaabloy_core_authorizationusers us on u.dsr_id=us.dsr_auth_user"
                    +" where  dsr_id in ( "
                    + convertCSV(auth.getUsers())
                    + ") order by dsr_id"; 
	    final List<Object[]> ls = getCurrentSession().createSQLQuery(userSQL).list();
	    for(Object[] arr:ls) {
	            final String userId = (String) arr[0],authId=(String) arr[1];
	            Set<String> authset=mapuserAuth.get(userId)== null?new HashSet<String>():mapuserAuth.get(userId);
	            if(authId!=null) {
	                relevantAuths.add(authId);authset.add(authId);
	            }
	            mapuserAuth.put(userId, authset);
	    }
	    return mapuserAuth;
	}
	
	private Map<String, Set<String>> getDoorMapForAdd(Authorization auth,  Set<String> relevantAuths){
	    Map<String, Set<String>> mapDoorAuth =new HashMap<String, Set<String>>();
	    if(relevantAuths.isEmpty()) {
	        for(String s:auth.getDoors()) mapDoorAuth.put(s, new HashSet<String>());
	        return mapDoorAuth;
	    }
	    final String doorSQL =  //
	            "select dsr_id,dsr_authorizationid from assaabloy_core_accesspoint ap"
	            +" left join assaabloy_core_authorizationdoors d on d.dsr_auth_accesspoint=ap.dsr_id"
	            +" where  dsr_id in ("
                +convertCSV(auth.getAuthorizedDoorIds())+")"; 
	    final List<Object[]> ls = getCurrentSession().createSQLQuery(doorSQL).list();
	    for(Object[] arr:ls) {
            final String  doorId = (String) arr[0],authId=(String) arr[1];
            Set<String> authset=mapDoorAuth.get(doorId)==null?new HashSet<String>():mapDoorAuth.get(doorId);
            authset.add(authId);
            mapDoorAuth.put(doorId, authset);
	    }
	    return mapDoorAuth;
	}
	
	private Map<String, Set<String>> getDoorMapForRemove(Set<String> accessPointIds,  Set<String> relevantAuths){
        Map<String, Set<String>> mapDoorAuth =new HashMap<String, Set<String>>();
        if(relevantAuths.isEmpty()) {
            return mapDoorAuth;
        }
        final String doorSQL =  //
                "select * from assaabloy_core_authorizationdoors where dsr_authorizationid in ("
                +convertCSV(relevantAuths)+") and dsr_auth_accesspoint in ("
                +convertCSV(accessPointIds)+")"; 
        final List<Object[]> ls = getCurrentSession().createSQLQuery(doorSQL).list();
        for(Object[] arr:ls) {
            final String  doorId = (String) arr[1],authId=(String) arr[0];
            Set<String> authset=mapDoorAuth.get(doorId)==null?new HashSet<String>():mapDoorAuth.get(doorId);
            authset.add(authId);
            mapDoorAuth.put(doorId, authset);
        }
        return mapDoorAuth;
    }
	
	/**
	 * Reads the join-table rows for the doors; "select *" relies on column order, authorization id
	 * first and access point second. Every authorization found is added to relevantAuths for
	 * getUserMapForRemovePerf; an empty door set returns an empty map and leaves relevantAuths
	 * untouched.
	 */
	private Map<String, Set<String>> getDoorMapForRemovePerf(Set<String> accessPointIds,  Set<String> relevantAuths){
        Map<String, Set<String>> mapDoorAuth =new HashMap<String, Set<String>>();
        if(accessPointIds.isEmpty()) {
            return mapDoorAuth;
        }
        final String doorSQL =  //
                "select * from assaabloy_core_authorizationdoors where dsr_auth_accesspoint in ("
                +convertCSV(accessPointIds)+")"; 
        final List<Object[]> ls = getCurrentSession().createSQLQuery(doorSQL).list();
        for(Object[] arr:ls) {
            final String  doorId = (String) arr[1],authId=(String) arr[0];
            Set<String> authset=mapDoorAuth.get(doorId)==null?new HashSet<String>():mapDoorAuth.get(doorId);
            relevantAuths.add(authId);authset.add(authId);
            mapDoorAuth.put(doorId, authset);
        }
        return mapDoorAuth;
    }
	
	
	
    /**
     * Reads only the user links to the relevant authorizations; when either set is empty the map
     * is empty, which makes getRemoveDelta empty.
     */
    private Map<String, Set<String>> getUserMapForRemovePerf(Set<String> userIds, Set<String> relevantAuths) {
        Map<String, Set<String>> mapuserAuth = new HashMap<>();
        if (relevantAuths.isEmpty()) {
            return mapuserAuth;
        }
        if (userIds.isEmpty()) {
            return mapuserAuth;
        }
        final String userSQL = // 
                "select dsr_auth_user,dsr_authorizationid from assaabloy_core_authorizationusers where dsr_authorizationid in ( "
                        + convertCSV(relevantAuths) + ")  and dsr_auth_user in ( " + convertCSV(userIds) + ")";
        final List<Object[]> ls = getCurrentSession().createSQLQuery(userSQL).list();
        for (Object[] arr : ls) {
            final String userId = (String) arr[0], authId = (String) arr[1];
            Set<String> authset = mapuserAuth.get(userId) == null ? new HashSet<String>() : mapuserAuth.get(userId);
            authset.add(authId);
            mapuserAuth.put(userId, authset);
        }
        return mapuserAuth;
    }

	
	/**
	 * Works on copies so retainAll leaves the map's sets unchanged; true when the sets share at
	 * least one id.
	 */
	private boolean intersectionForAdd(Set<String> s1 , Set<String> s2) {
		Set<String> s1c=new HashSet<>(),s2c=new HashSet<>();
		s1c.addAll(s1);s2c.addAll(s2);
		s1c.retainAll(s2c);
		return !s1c.isEmpty();
	}
	
	/**
	 * True only when the sets share exactly one id; no shared id or two or more shared ids give
	 * false.
	 */
	private boolean intersectionForRemove(Set<String> s1,Set<String> s2) {
		Set<String> s1c=new HashSet<>(),s2c=new HashSet<>();
		s1c.addAll(s1);s2c.addAll(s2);
		s1c.retainAll(s2c);
		return s1c.size() == 1;
	} 
	
	private Map<String, Set<String>> getDoorUserMap(Map<String, Set<String>> mapUserAuth,   Map<String, Set<String>> mapDoorAuth){
	    Map<String, Set<String>> mapDoorUser = new HashMap<String, Set<String>>();
		for(Map.Entry<String, Set<String>> entryDoorAuth:mapDoorAuth.entrySet()){
		    final String doorId = entryDoorAuth.getKey();
			for(Map.Entry<String, Set<String>> entryUserAuth:mapUserAuth.entrySet()){
				final String userId = entryUserAuth.getKey();
				if (intersectionForRemove(mapDoorAuth.get(doorId), mapUserAuth.get(userId))) {
					Set<String> userset = mapDoorUser.get(doorId)==null? new HashSet<String>() : mapDoorUser.get(doorId);
					userset.add(userId);
					mapDoorUser.put(doorId, userset);
				}
			}
		}
		return mapDoorUser;
	}

	/**
	 * A user is listed for a door when their authorization sets share exactly one id. Door D with
	 * {A, B}: user u with {A} is listed, user v with {A, B} is not; doors without a listed user
	 * are absent.
	 */
	private Map<String, Set<String>> getDoorUserMapPerf(Map<String, Set<String>> mapDoorAuth, Map<String, Set<String>> mapUserAuth){
        Map<String, Set<String>> mapDoorUser = new HashMap<String, Set<String>>();
        for(Map.Entry<String, Set<String>> entryDoorAuth:mapDoorAuth.entrySet()){
            final String doorId = entryDoorAuth.getKey();
            for(Map.Entry<String, Set<String>> entryUserAuth:mapUserAuth.entrySet()){
                final String userId = entryUserAuth.getKey();
                if (intersectionForRemove(mapDoorAuth.get(doorId), mapUserAuth.get(userId))) {
                    Set<String> userset = mapDoorUser.get(doorId)==null? new HashSet<String>() : mapDoorUser.get(doorId);
                    userset.add(userId);
                    mapDoorUser.put(doorId, userset);
                }
            }
        }
        return mapDoorUser;
    }
	  
	  private List<Pair<String, String>> getDoorUserList(Map<String, Set<String>> mapUserAuth,  Map<String, Set<String>> mapDoorAuth){
	    List<Pair<String, String>> results=new ArrayList<Pair<String, String>>();
	        for(Map.Entry<String, Set<String>> entryDoorAuth:mapDoorAuth.entrySet()){
	            final String doorId = entryDoorAuth.getKey();
	                for(Map.Entry<String, Set<String>> entryUserAuth: mapUserAuth.entrySet()){
	                    final String userId = entryUserAuth.getKey();
	                    if (!intersectionForAdd(mapDoorAuth.get(doorId), mapUserAuth.get(userId))) {
	                        results.add(new Pair<String, String>(doorId,userId) );
	                    }
	                }
	        }
	    return results;
	 }
	  
	  @Override
	  public Map<String, Set<String>> getRemoveDelta( //
	    final Set<String> accessPointIds, //
	    final Set<String> userIds) {
	        Set<String> relevantAuths=new HashSet<>();
            // Order matters: the door map fills relevantAuths with every authorization on the
            // doors before the user map is restricted to them. The result maps each door to users
            // whose grant for it comes from exactly one authorization.
            return getDoorUserMapPerf(getDoorMapForRemovePerf(accessPointIds,relevantAuths), getUserMapForRemovePerf( userIds,relevantAuths));
        }

    /**
     * The left join keeps every existing access point even without authorizations, with an empty
     * set since null authorization ids are skipped; ids missing from the access point table
     * produce no entry and therefore no pairs.
     */
    private Map<String, Set<String>> getDoorAuthMapToAdd(Set<String> accessPointIds, Set<String> relevantAuths) {
        Map<String, Set<String>> doorAuthMap = new HashMap<String, Set<String>>();
        final String doorSQL = //
            "select dsr_id,dsr_authorizationid from assaabloy_core_accesspoint ap" //
                + " left join assaabloy_core_authorizationdoors d on d.dsr_auth_accesspoint=ap.dsr_id" //
                + " where  dsr_id in (" + convertCSV(accessPointIds) + ")";
        final List<Object[]> ls = getCurrentSession().createSQLQuery(doorSQL).list();
        for (Object[] arr : ls) {
            final String doorId = (String) arr[0], authId = (String) arr[1];
            Set<String> authset = doorAuthMap.get(doorId) == null ? new HashSet<String>() : doorAuthMap.get(doorId);
            if (authId != null) {
                relevantAuths.add(authId);
                authset.add(authId);
            }
            doorAuthMap.put(doorId, authset);
	    }
        return doorAuthMap;
    }

    private Map<String, Set<String>> getUserAuthMapToAdd(Set<String> userIds, Set<String> relevantAuths) {
        Map<String, Set<String>> userAuthMap = new HashMap<>();
        // No users means no pairs can be formed.
        if (userIds.isEmpty()) {
            return userAuthMap;
        }
        // When the doors carry no authorization every user gets an empty set, so each of them
        // pairs with every door.
        if (relevantAuths.isEmpty()) {
            for (String userId : userIds) {
                userAuthMap.put(userId, new HashSet<String>());
            }
            return userAuthMap;
        }
        
        final List<Object[]> ls;
        // A single user id is bound as a parameter; several are inlined through convertCSV. Either
        // way only links to authorizations on the requested doors are read.
        if (userIds.size() == 1) {
            final String userSQL = // 
                "select dsr_auth_user,dsr_authorizationid from assaabloy_core_authorizationusers where dsr_authorizationid in ( "
                            + convertCSV(relevantAuths) + ") and dsr_auth_user = :userIds ";
            ls = getCurrentSession().createSQLQuery(userSQL)
                    .setParameter("userIds", userIds.iterator().next()).list();
        } else {
            final String userSQL = // 
                    "select dsr_auth_user,dsr_authorizationid from assaabloy_core_authorizationusers where dsr_authorizationid in ( "
                            + convertCSV(relevantAuths) + ") and dsr_auth_user in (" + convertCSV(userIds) + ") ";
            ls = getCurrentSession().createSQLQuery(userSQL).list();
        }
        for (Object[] arr : ls) {
            final String userId = (String) arr[0], authId = (String) arr[1];
            Set<String> authset = userAuthMap.get(userId) == null ? new HashSet<String>() : userAuthMap.get(userId);
            if (authId != null) {
                authset.add(authId);
            }
            userAuthMap.put(userId, authset);
        }
        // for the rest users that not appear in user auth table, we represent them with empty auth set
        // so we know during run phase, there is no auth associated with them
        Set<String> requiredUserIds = new HashSet<>(userIds);
        requiredUserIds.removeAll(userAuthMap.keySet());
        for (String userId : requiredUserIds) {
            userAuthMap.put(userId, new HashSet<String>());
        }
        return userAuthMap;
    }
	  

    /**
     * A pair is emitted when the door's and user's authorization sets are disjoint: door D with
     * {A} gives no pair for user u with {A} but gives (D, v) for user v with {}. Pair order
     * follows HashMap iteration.
     */
    private List<Pair<String, String>> getDoorUserListPair(Map<String, Set<String>> mapDoorAuth,
            Map<String, Set<String>> mapUserAuth) {
        List<Pair<String, String>> results = new ArrayList<Pair<String, String>>();
        for (Map.Entry<String, Set<String>> entryDoorAuth : mapDoorAuth.entrySet()) {
            final String doorId = entryDoorAuth.getKey();
            for (Map.Entry<String, Set<String>> entryUserAuth : mapUserAuth.entrySet()) {
                final String userId = entryUserAuth.getKey();
                if (!intersectionForAdd(mapDoorAuth.get(doorId), mapUserAuth.get(userId))) {
                    results.add(new Pair<String, String>(doorId, userId));
                }
            }
        }
        return results;
    }
	
	@Override
	@Transactional
	public void changeSerialNumber(BoardSerialNumber boardSerialNumber){
		BoardSerialNumber oldBoardSerialNumber=null;
	    try {
			// Upsert keyed on lockId; uniqueResult throws when more than one row shares the lock
			// id.
			Session session = getCurrentSession();
			Criteria criteria = session.createCriteria(BoardSerialNumber.class);
			criteria.add(Restrictions.eq("lockId", boardSerialNumber.getLockId()));
			oldBoardSerialNumber = (BoardSerialNumber) criteria.uniqueResult();
	        if (oldBoardSerialNumber != null) {
	          // The loaded row keeps its identity and only these six fields are copied over from
	          // the argument.
	          oldBoardSerialNumber.setMode(boardSerialNumber.getMode());
	          oldBoardSerialNumber.setPowerType(boardSerialNumber.getPowerType());
	          oldBoardSerialNumber.setOldInternalSerialNumber(boardSerialNumber.getOldInternalSerialNumber());
	          oldBoardSerialNumber.setNewSerialNumber(boardSerialNumber.getNewSerialNumber());
	          oldBoardSerialNumber.setSynchStatus(boardSerialNumber.getSynchStatus());
	          oldBoardSerialNumber.setTimestamp(boardSerialNumber.getTimestamp());
	          session.update(oldBoardSerialNumber);
	        }
	        else{
	          session.save(boardSerialNumber);
	        }
	
	    } catch (LockAcquisitionException le) {
	        throw new LockUnavailableDAOException("Could not acquire database lock", le);
	    } catch (HibernateException e) {
	        LOGGER.error("Failed to find by params, objects of type " + BoardSerialNumber.class.getName(), e);
	        throw new DAOException("Failed to find  BoardSerialNumber data by accessPointId property "
	                + BoardSerialNumber.class.getName(), e);
	    }
	}

	@Override
	public void removeBoardSerialNumberData(String accessPointId) {
	  Query query;
	  // A null id truncates the whole table; otherwise only the rows of that lock id are deleted.
	  if (accessPointId != null) {
	    query = getCurrentSession().createSQLQuery("delete from assaabloy_core_boardserialnumber where dsr_lock_id = :accessPointId");
	    query.setParameter("accessPointId", accessPointId);
	  } else {
	    query = getCurrentSession().createSQLQuery("truncate table assaabloy_core_boardserialnumber");
	  }
	    query.executeUpdate();
	}
	
	@Override
    public void updateOneTimeAuthUseCount(String accessPoint, String userId) {

        String authId = getAuthorizationForDoorAndUser(accessPoint, userId);

        // Proceeds only when exactly one authorization links the door and the user, as signalled
        // by getAuthorizationForDoorAndUser.
        if (!("not a unique auth").equals(authId)) {
            Authorization oldAuth = getAuthorizationById(authId);
            // Decrements the use count of the first entry for this user, never below zero: 2
            // becomes 1 and 0 stays 0. The loop stops after that entry.
            for (AuthorizationUser authUser : oldAuth.getAuthUsers()) {
                if (!authUser.getUserId().equals(userId)) {
                    continue;
                }
                if (authUser.getUseCount() > 0) {
                    authUser.setUseCount(authUser.getUseCount() - 1);
                }
                break;
            }
            // modifyAuthorization re-resolves the schedule and merges, which stores the new count.
            modifyAuthorization(oldAuth);
        }
    }
	
	@Override
    public void bulkAddUser(List<User> users) {
	    // count starts at 1, so flush and clear run after the 1000th, 2000th and later saves; 2500
	    // users give two flushes and the last 500 stay pending until the session next flushes.
	    // clear() also detaches users saved so far.
	    int batchSize = 1000;
		Session session = getCurrentSession();
        int count = 1;
        for(User user : users) {            
            session.save(user);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
    }

    @Override
    public void bulkAddDayPeriod(List<DayPeriod> dayPeriods) {
        // Same batching as bulkAddUser: a flush and clear after every 1000 saves.
        int batchSize = 1000;
        Session session = getCurrentSession();
        int count = 1;
        for(DayPeriod dayPeriod : dayPeriods) {            
            session.save(dayPeriod);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
    }
    
    @Override
    public void bulkAddDayException(List<DayException> dayExceptions) {
        // Same batching as bulkAddUser: a flush and clear after every 1000 saves.
        int batchSize = 1000;
        Session session = getCurrentSession();
        int count = 1;
        for(DayException dayException : dayExceptions) {            
            session.save(dayException);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
    }
    
    @Override
    public void bulkAddDayExceptionGroup(List<DayExceptionGroup> dayExceptionGroups) {
        // Same batching as bulkAddUser: a flush and clear after every 1000 saves.
        int batchSize = 1000;
        Session session = getCurrentSession();
        int count = 1;
        for(DayExceptionGroup dayExceptionGroup : dayExceptionGroups) {            
            session.save(dayExceptionGroup);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
    }
    
    @Override
    public void bulkAddSchedule(List<Schedule> schedules) {
        // Same batching as bulkAddUser: a flush and clear after every 1000 saves.
        int batchSize = 1000;
        Session session = getCurrentSession();
        int count = 1;
        for(Schedule schedule : schedules) {            
            session.save(schedule);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
    }
    
    @Override
    public void bulkAddAuthorization(Set<ImportedAuthorization> newAuthorizations, Set<ImportedAuthorization> oldAuthorizations) {
        int batchSize = 1000;
        Session session = getCurrentSession();
        int count = 1;
        
        for (ImportedAuthorization auth : newAuthorizations) {
            session.save(auth);
            if ( count % batchSize == 0 ) {
                // Flush a batch of inserts and release memory
                session.flush();
                session.clear();
            }
            count++;
        }
        // Updates are counted from 1 again, independent of the inserts: 1500 inserts then 600
        // updates flush after insert 1000 and not at all during the updates.
        count = 1;
        for (ImportedAuthorization oldModificationAuth : oldAuthorizations) {
            session.update(oldModificationAuth);
            if ( count % batchSize == 0 ) {
                // Flush a batch of updates and release memory
                session.flush();
                session.clear();
            }
            count++;
        }    
    }
    
    @Override
    public void removeAllAccessPoint() {
        // Truncates the access point table with related tables in one statement, then drops a
        // debug table if present; the session is not cleared afterwards.
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_accesspoint, assaabloy_core_command_queue_message, assaabloy_ipr3_accesspointmode,"
                + " assaabloy_ipr3_authorization, assaabloy_ipr3_calendar, assaabloy_ipr3_exception, assaabloy_ipr3_exceptiongroup,"
                + " assaabloy_ipr3_s2door, assaabloy_ipr3_sargentuser, assaabloy_ipr3_scheduleexceptiongroupmapper,"
                + " assaabloy_ipr3_usecount CASCADE;");
        query.executeUpdate();
        query = getCurrentSession().createSQLQuery("DROP TABLE IF EXISTS debug_assaabloy_ipr3_sargentuser CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllUser() {
        // Truncates the user table with related tables, then drops two debug tables if present;
        // the session is not cleared afterwards.
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_user, assaabloy_ipr3_sargentuser, assaabloy_ipr3_authorization_userids, assaabloy_ipr3_usecount CASCADE;");
        query.executeUpdate();
        query = getCurrentSession().createSQLQuery(
                "DROP TABLE IF EXISTS debug_assaabloy_ipr3_sargentuser, debug_assaabloy_core_usercredential CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllDayPeriod() {
        // Truncates day periods and related tables in one statement with CASCADE; the session is
        // not cleared afterwards.
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_dayperiod, assaabloy_ipr3_calendar, assaabloy_ipr3_authorization, assaabloy_ipr3_accesspointmode, assaabloy_ipr3_scheduleexceptiongroupmapper CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllDayException() {
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_dayexception, assaabloy_ipr3_exception, assaabloy_ipr3_exceptiongroup_exceptions CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllDayExceptionGroup() {
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_dayexceptiongroup, assaabloy_ipr3_exceptiongroup, assaabloy_ipr3_scheduleexceptiongroupmapper CASCADE;");
        query.executeUpdate();
        query = getCurrentSession().createSQLQuery("DROP TABLE IF EXISTS debug_assaabloy_ipr3_sargentuser CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllSchedule() {
        // Truncates schedules and related tables in one statement with CASCADE; the session is not
        // cleared afterwards.
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_schedule, assaabloy_ipr3_accesspointmode, assaabloy_ipr3_authorization, assaabloy_ipr3_timezone, assaabloy_ipr3_scheduleexceptiongroupmapper CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public void removeAllAuthorization() {
        Query query = getCurrentSession().createSQLQuery(
                "TRUNCATE assaabloy_core_authorization, assaabloy_ipr3_authorization CASCADE;");
        query.executeUpdate();
    }
    
    @Override
    public List<ImportedAuthorization> getExistingAuthorizations(Set<String> authorizationIds) {
        // The ids are bound as a list parameter, copied from the set into an ArrayList first.
        StringBuilder sqlQueryString = new StringBuilder("select auth from com.assaabloy.shared.dsr.model.internal.ImportedAuthorization");
        sqlQueryString.append(" auth where id in (:authorizationIds)");
        Query query = getCurrentSession().createQuery(sqlQueryString.toString())
                                         .setParameterList("authorizationIds",  new ArrayList<>(authorizationIds));
        return query.list();
    }
    
}
