package com.assaabloy.shared.dsr.model.internal;

/**
 * An access point as read for the access point list; mapped to the same table as Door.
 */
public class AccessPoint extends Door {

    protected AccessPoint() {
    }

    public AccessPoint(String id, DoorType doorType) {
        super(id, doorType);
    }

    public SynchronizationStatus synchStatus() {
        return getSynchStatus();
    }
}
