/*
 * Records a board serial number change for a lock. It holds the lock id, the old internal and new
 * serial numbers, the mode, the power type, a synchronization status and a timestamp. Neither
 * constructor sets the id inherited from PersistenceBase, so it is null after construction.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.util.Calendar;

/**
 * A change of the serial number of a lock's board.
 */
public class BoardSerialNumber extends PersistenceBase {

    /**
     * lockId has no setter, so it stays as the constructor set it.
     */
    private String lockId;
    private String mode;
    private String powerType;
    private String oldInternalSerialNumber;
    private String newSerialNumber;
    private SynchronizationStatus synchStatus;
    private Calendar timestamp;

    /**
     * Leaves every field null.
     */
    protected BoardSerialNumber() {
    }

    /**
     * mode, powerType, oldInternalSerialNumber and timestamp stay null until their setters are
     * called.
     */
    public BoardSerialNumber(String lockId, String newSerialNumber, SynchronizationStatus synchStatus) {
        this.lockId = lockId;
        this.newSerialNumber = newSerialNumber;
        this.synchStatus = synchStatus;
    }

    public String getLockId() {
        return lockId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPowerType() {
        return powerType;
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    public String getOldInternalSerialNumber() {
        return oldInternalSerialNumber;
    }

    public void setOldInternalSerialNumber(String oldInternalSerialNumber) {
        this.oldInternalSerialNumber = oldInternalSerialNumber;
    }

    public String getNewSerialNumber() {
        return newSerialNumber;
    }

    public void setNewSerialNumber(String newSerialNumber) {
        this.newSerialNumber = newSerialNumber;
    }

    public SynchronizationStatus getSynchStatus() {
        return synchStatus;
    }

    public void setSynchStatus(SynchronizationStatus synchStatus) {
        this.synchStatus = synchStatus;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }
}
