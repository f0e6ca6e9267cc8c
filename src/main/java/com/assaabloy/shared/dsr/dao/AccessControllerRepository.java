package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.exception.UnknownIdentityException;
import com.assaabloy.shared.dsr.model.delta.AuthorizationDoorIdsUserIds;
import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.AuthorizationType;
import com.assaabloy.shared.dsr.model.internal.BoardSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;
import com.assaabloy.shared.dsr.model.internal.schedule.DayException;
import com.assaabloy.shared.dsr.model.internal.schedule.DayExceptionGroup;
import com.assaabloy.shared.dsr.model.internal.schedule.DayPeriod;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;
import com.assaabloy.stg.commons.collections.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository that facilitates access control data retrieval from the database.
 */
public interface AccessControllerRepository {

    /**
     * Loads all authorizations where door id is in the provided list.
     *
     * @param doorIds List of door ids.
     * @return List of authorizations with required ids and their 1st degree relations.
     */
    Collection<Authorization> getAuthorizationsForDoors(final Collection<String> doorIds);

    /**
     * Loads all authorizations for the given door.
     *
     * @param doorId Door id.
     * @return List of authorizations for the door and their 1st degree relations.
     */
    List<Authorization> getAuthorizationsForDoor(final String doorId);


    /**
     * Takes a door id and returns a BoardSerialNumber, not a plain String.
     */
    BoardSerialNumber getModifiedSerialNumberForDoor(String doorId);
    /**
     * Loads all authorizations for specified access point.
     *
     * @param accessPointId Access point id.
     * @return List of all authorizations containing access point with given id.
     */
    List<Authorization> getAuthorizationsForAccessPointWithId(String accessPointId);

    /**
     * Fetches the user that belongs to a given credential.
     *
     * @param credential Credential to fetch the user for.
     * @return User in question
     */
    User getUserForCredential(final Credential credential);

    /**
     * Loads the user with the given id.
     *
     * @param userId User id.
     * @return User with the given id.
     */
    User getUserById(final String userId) throws UnknownIdentityException;

    /**
     * Loads authorization with the specified id.
     *
     * @param authorizationId Authorization id.
     * @return Authorization with the given id.
     */
    Authorization getAuthorizationById(final String authorizationId);

    /**
     * Loads all authorizations for given user.
     *
     * @param user Access control's user entity.
     * @return List if all authorizations found for given user.
     */
    List<Authorization> getAuthorizationsForUser(final User user);

    /**
     * Loads the schedule by id.
     *
     * @param scheduleId Schedule id.
     * @return Schedule with the given id.
     */
    Schedule getScheduleById(final String scheduleId);

    /**
     * Finds the authorizations that provides access request for given request.
     *
     * @return List of all authorizations found for the given request, or empty list if no authorizations found.
     */
    List<Authorization> getAccessRequestAuthorizations(String doorId, Credential credential);

    /**
     * Access points are modelled by the Door type, so an access point id and a door id refer to
     * the same kind of entity.
     */
    Door getAccessPointById(String accessPointId);

    void deleteAccessPoint(String accessPointId);

    DoorType getAccessPointTypeById(String accessPointTypeId);



    /**
     * Returns list of all users that are related to specified door.
     * @param doorId Door id.
     * @return List of all users that are related to specified door.
     */
    List<String> getAuthorizedUsersForDoor(String doorId);

    /**
     * The result is a Set, so duplicate schedules collapse according to Schedule equality.
     */
    Set<Schedule> getSchedulesForAccessPoint(String accessPointId);

    List<User> getUsersByIds(List<String> userIds);

    List<Authorization> getAuthorizationsForSchedule(Schedule schedule);

    /**
     * Loads all access point modes with given schedule id.
     *
     * @param schedule Schedule used in access point mode.
     * @return List of all access point modes with given schedule id.
     */
    List<AccessPointMode> getAccessPointModeForSchedule(Schedule schedule);

    /**
     * Returns list of all authorizations for given door and schedule.
     *
     * @param doorId Door id.
     * @param schedule Schedule.
     * @return List of all authorizations for given door and schedule.
     */
    List<Authorization> getAuthorizationsThatAuthorizeDoorAccordingToSchedule(String doorId, Schedule schedule);

    /**
     * Returns list of all door ids for given schedule (schedule appears as authorization schedule or access mode
     * schedule).
     * @param schedule Schedule.
     * @return List of all door ids for given schedule.
     */
    Set<String> doorsAffectedBy(Schedule schedule);

    /**
     * Loads the access point mode by access point mode id.
     *
     * @param accessPointModeId Access point mode id.
     * @return Access point mode.
     */
    AccessPointMode getAccessPointModeById(String accessPointModeId);

    List<AccessPointMode> getAccessPointModesForDoor(Door door);

    /**
     * Returns a count rather than a flag. Zero means the schedule is not used in the door.
     */
    int countScheduleUsagesInDoor(String doorId, Schedule schedule);

    List<AccessPointMode> getAccessPointModesForAccessPointWithId(String accessPointId);

    DayException getDayExceptionById(String dayExceptionId);

    DayExceptionGroup getDayExceptionGroupById(String dayExceptionGroupId);

    DayPeriod getDayPeriodById(String dayPeriodId);

    List<Schedule> getSchedulesForDayExceptionGroup(String dayExceptionGroupId);

    List<DayExceptionGroup> getDayExceptionGroupForDayException(String dayExceptionId);

    List<Schedule> getSchedulesForDayPeriod(String dayPeriodId);

    List<List<String>> getAuthorizedUsersForDoors(Collection<String> doorIds);

    /**
     * Takes a collection of door ids plus a schedule and returns door ids as Strings.
     */
    List<String> getDoorsUsingSchedule(Collection<String> doorIds, Schedule schedule);

    List<String> getUserIdsByAuthorization(String authorizationID);

    List<String> getDoorIdsByAuthorization(String authorizationID);

    List<String> getAllAuthIdsWithEmptyUsersOrEmptyAccessPoints();

    /**
     * Returns a single id, so one schedule id is looked up per authorization. In contrast, the
     * method at 188 returns a list of types.
     */
    String getScheduleIdByAuthorization(String authorizationID);

    List<AuthorizationType> getAuthorizationTypesByAuthorization(String authorizationId);

    /**
     * Both delta lookups return maps from String keys to AuthorizationDoorIdsUserIds. The first is
     * queried by door ids and the second by one access point id.
     */
    Map<String, AuthorizationDoorIdsUserIds> getAuthorizationDoorIdsUserIds(Collection<String> doorIds);

    Map<String, AuthorizationDoorIdsUserIds> getAuthorizationsIdUserIdScheduleIdByAccessPointId(String accessPointId);

    // Helpers for update delta calculation

    Collection<AccessPointDetail> getAccessPointDetailsForAffectedAccessPoints(final Authorization authorization);

    /**
     * Takes the Door itself, while the other detail helpers take an Authorization or a User.
     */
    AccessPointDetail getAccessPointDetailByAccessPoint(Door accessPoint);

    Collection<AccessPointDetail> getAccessPointDetailsByUser(final User user);

    /**
     * These three helpers take the same set of access point ids and each return String keys mapped
     * to sets of String ids.
     */
    Map<String, Set<String>> getUsersForAccessPoints(Set<String> accessPointsIds);

    Map<String, Set<String>> getSchedulesOfAccessPoints(Set<String> accessPointsIds);

    Map<String, Set<String>> getAllAuthorizationsForAccessPoints(Set<String> accessPointsIds);

    /**
     * Takes both user ids and access point ids. The values are UserDetails, not id sets.
     */
    Map<String, UserDetails> getUsersDetailsForAccessPoints(Set<String> userIds, Set<String> accessPointIds);

    ScheduleDetails getScheduleDetailsForAccessPoints(final String scheduleId, final Set<String> accessPointsIds);

    String getAuthorizationForDoorAndUser(String doorId, String userId);

    Collection<String> getUserToBeRemovedForAuth(String authorizationId, String doorId);

    /**
     * This method will return Cardholder information.
     * @param cardHolderId Cardholder id.
     * @return Cardholder with the given id.
     */
    Cardholder getCardholderById(String cardHolderId);

    /**
     * This method will return list of CardHolders which are not synchronized.
     * @return List of cardholders out of synch.
     */
    List<Cardholder> getAllCardholderOutOfSynch();

    /**
     * The add delta is computed from a single Authorization as String pairs. The remove delta at
     * 231 is computed from id sets as a map.
     */
    List<Pair<String, String>> getAddDelta(final Authorization authorization);

    Map<String, Set<String>> getRemoveDelta(Set<String> accessPointIds, Set<String> userIds);

}
