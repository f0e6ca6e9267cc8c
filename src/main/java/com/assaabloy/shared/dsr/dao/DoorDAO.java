package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.ImportedDoor;
import com.assaabloy.shared.dsr.model.internal.SynchronizationStatus;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;

import java.util.List;
import java.util.Map;

/**
 * Door DAO interface
 */
public interface DoorDAO extends GenericDAO<Door> {

    /**
     * Returns all Door entities of given type.
     *
     * @param doorType Door type
     * @return list of all door entities of given type
     */
    List<Door> allOfType(DoorType doorType);

    /**
     * Returns the ids of all confirmed or all unconfirmed doors.
     * @param confirmed <code>true</code> for the confirmed doors; <code>false</code> for the unconfirmed ones.
     * @return list of all door ids
     */
    List<String> getDoorIdList(boolean confirmed);

    /**
     * Returns list of all access points whose last house keeping is longer ago than repeatInterval.
     *
     * @param repeatInterval House keeping interval in milliseconds.
     * @param maxNumberOfAccessPoints Maximum number of access points returned.
     *
     * @return List of all access points scheduled for house keeping
     */
    List<String> getAccessPointsTriggeredForHouseKeeping(final long repeatInterval, int maxNumberOfAccessPoints);

    /**
     * Gets SynchronizationStatus based on doorId.
     *
     * @param doorId Door id.
     * @return Instance of SynchronizationStatus containing correspondent data.
     */
    SynchronizationStatus getSyncStatus(final String doorId);

    /**
     * Gets door type based on doorId.
     *
     * @param doorId Door id.
     * @return Door type of the door with the given id.
     */
    DoorType getDoorTypeByDoorId(final String doorId);

    /**
     * Gets all disabled door ids list.
     *
     * @return List of all disabled door ids, or empty list if no disabled doors are found.
     */
    List<String> getDisabledDoorIds();

    /**
     * Gets confirmed door ids.
     *
     * @return List of door ids, or empty list if no confirmed doors are found.
     */
    List<String> getConfirmedDoorIds();

    /**
     * Gets confirmed doors for given access point param and list of values.
     *
     * @param key Access point parameter key.
     * @param values List of params values.
     * @return Map of access points with access points details.
     */
    Map<String, Door> getDoorMapByDoorParam(final String key, final List<String> values);

    /**
     * The door type is passed as a String id, unlike allOfType which takes a DoorType.
     */
    List<String> getConfirmedDoorIdsByDoorType(final String doorType);

    /**
     * The door is looked up by IP address string and a single Door is returned.
     */
    Door getDoorByIpAddress(final String ipAddress);

    void unregisterAllConfirmedDoor();

    /**
     * New and old doors are passed as separate lists in one call.
     */
    void registerBulkDoors(List<Door> newDoors, List<Door> oldDoors);

    /**
     * Returns String keys mapped to String values, with no Door objects loaded.
     */
    Map<String, String> getSerialNumberAndDoorId();

    /**
     * Door ids and imported door ids are queried separately and yield different entity types.
     */
    List<Door> getConfirmDoorByIds(List<String> doorsId);

    List<ImportedDoor> getConfirmImportedDoorByIds(List<String> importedDoorsId);

    void updateImportedDoors(List<ImportedDoor> impDoors);

    /**
     * This DAO also writes CommandQueueMessage entities, so provisioning commands can be stored
     * through the door DAO.
     */
    void addBulkProvisioningCommands(final List<CommandQueueMessage> commands);
}
