/*
 * Both values are fixed at construction, because there are no setters. Neither constructor sets
 * the inherited id, and serialNumber is 0 after the no-argument constructor.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * The last log serial number read from a lock.
 */
public class LogSerialNumber extends PersistenceBase {

    private String lockId;
    private long serialNumber;

    protected LogSerialNumber() {
    }

    public LogSerialNumber(String lockId, long serialNumber) {
        this.lockId = lockId;
        this.serialNumber = serialNumber;
    }

    public String getLockId() {
        return lockId;
    }

    public long getSerialNumber() {
        return serialNumber;
    }
}
