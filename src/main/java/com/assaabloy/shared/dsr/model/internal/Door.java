/*
 * Holds the stored state of one access point: its type, four connection flags, two serial numbers,
 * an address, a synchronization status, firmware upgrade statuses, the times of recent events and
 * a free map of attributes. Both constructors are protected, so code outside this package and its
 * subclasses builds doors through the two createDoor factories. Every field except doorType and
 * doorAttributes has a plain getter and setter with no checks, so any value, null included, is
 * accepted.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * An access point (door) with its state and attributes.
 */
public class Door extends PersistenceBase {

    /**
     * Null for doors made by createDoor(String). It has no setter, so it cannot change after
     * construction.
     */
    private DoorType doorType;
    /**
     * These four primitive flags start false for a new door.
     */
    private boolean confirmed;
    private boolean connected;
    private boolean online;
    private boolean radioInitialized;
    /**
     * serialNumber and actualSerialNumber are set independently, and nothing in this class keeps
     * them in step.
     */
    private String serialNumber;
    private String actualSerialNumber;
    private String ipAddress;
    /**
     * A new door starts as UNKNOWN, not null, although setSynchStatus accepts null.
     */
    private SynchronizationStatus synchStatus = SynchronizationStatus.UNKNOWN;
    private String statusDescription;
    private String firmwareUpgradeStatus;
    private String radioFirmwareUpgradeStatus;
    private String readerFirmwareUpgradeStatus;
    private String readerFirmwareUpgradeDetailedStatus;
    /**
     * These Calendar fields start null. The setters keep the passed Calendar object itself, so a
     * later change made to it by the caller shows through the getter.
     */
    private Calendar lastSyncTime;
    private Calendar timeOfLastCommunicationError;
    private Calendar timeOfLastFirmwareUpgrade;
    private Calendar timeOfLastHouseKeeping;
    private Calendar timeOfLastRadioFirmwareUpgrade;
    private Calendar timeOfLastReaderFirmwareUpgrade;
    /**
     * Created empty with each door and returned directly by getDoorAttributes. Attributes are
     * added and removed through that map, since there is no setter.
     */
    private Map<String, String> doorAttributes = new HashMap<String, String>();

    /**
     * Leaves id and doorType null, the flags false and synchStatus UNKNOWN.
     */
    protected Door() {
    }

    protected Door(String id, DoorType doorType) {
        super(id);
        this.doorType = doorType;
    }

    /**
     * Builds an untyped door from an id alone. Authorization.getAccessPoints uses it to turn door
     * ids into Door objects.
     */
    public static Door createDoor(String id) {
        return new Door(id, null);
    }

    /**
     * The public way to reach the protected constructor from outside the package, as the example
     * program does when it saves its doors.
     */
    public static Door createDoor(String id, DoorType doorType) {
        return new Door(id, doorType);
    }

    public DoorType getDoorType() {
        return doorType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isRadioInitialized() {
        return radioInitialized;
    }

    public void setRadioInitialized(boolean radioInitialized) {
        this.radioInitialized = radioInitialized;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getActualSerialNumber() {
        return actualSerialNumber;
    }

    public void setActualSerialNumber(String actualSerialNumber) {
        this.actualSerialNumber = actualSerialNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The subclass AccessPoint exposes this value through synchStatus().
     */
    public SynchronizationStatus getSynchStatus() {
        return synchStatus;
    }

    public void setSynchStatus(SynchronizationStatus synchStatus) {
        this.synchStatus = synchStatus;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getFirmwareUpgradeStatus() {
        return firmwareUpgradeStatus;
    }

    public void setFirmwareUpgradeStatus(String firmwareUpgradeStatus) {
        this.firmwareUpgradeStatus = firmwareUpgradeStatus;
    }

    public String getRadioFirmwareUpgradeStatus() {
        return radioFirmwareUpgradeStatus;
    }

    public void setRadioFirmwareUpgradeStatus(String radioFirmwareUpgradeStatus) {
        this.radioFirmwareUpgradeStatus = radioFirmwareUpgradeStatus;
    }

    public String getReaderFirmwareUpgradeStatus() {
        return readerFirmwareUpgradeStatus;
    }

    public void setReaderFirmwareUpgradeStatus(String readerFirmwareUpgradeStatus) {
        this.readerFirmwareUpgradeStatus = readerFirmwareUpgradeStatus;
    }

    public String getReaderFirmwareUpgradeDetailedStatus() {
        return readerFirmwareUpgradeDetailedStatus;
    }

    public void setReaderFirmwareUpgradeDetailedStatus(String readerFirmwareUpgradeDetailedStatus) {
        this.readerFirmwareUpgradeDetailedStatus = readerFirmwareUpgradeDetailedStatus;
    }

    public Calendar getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Calendar lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Calendar getTimeOfLastCommunicationError() {
        return timeOfLastCommunicationError;
    }

    public void setTimeOfLastCommunicationError(Calendar timeOfLastCommunicationError) {
        this.timeOfLastCommunicationError = timeOfLastCommunicationError;
    }

    public Calendar getTimeOfLastFirmwareUpgrade() {
        return timeOfLastFirmwareUpgrade;
    }

    public void setTimeOfLastFirmwareUpgrade(Calendar timeOfLastFirmwareUpgrade) {
        this.timeOfLastFirmwareUpgrade = timeOfLastFirmwareUpgrade;
    }

    public Calendar getTimeOfLastHouseKeeping() {
        return timeOfLastHouseKeeping;
    }

    public void setTimeOfLastHouseKeeping(Calendar timeOfLastHouseKeeping) {
        this.timeOfLastHouseKeeping = timeOfLastHouseKeeping;
    }

    public Calendar getTimeOfLastRadioFirmwareUpgrade() {
        return timeOfLastRadioFirmwareUpgrade;
    }

    public void setTimeOfLastRadioFirmwareUpgrade(Calendar timeOfLastRadioFirmwareUpgrade) {
        this.timeOfLastRadioFirmwareUpgrade = timeOfLastRadioFirmwareUpgrade;
    }

    public Calendar getTimeOfLastReaderFirmwareUpgrade() {
        return timeOfLastReaderFirmwareUpgrade;
    }

    public void setTimeOfLastReaderFirmwareUpgrade(Calendar timeOfLastReaderFirmwareUpgrade) {
        this.timeOfLastReaderFirmwareUpgrade = timeOfLastReaderFirmwareUpgrade;
    }

    public Map<String, String> getDoorAttributes() {
        return doorAttributes;
    }
}
