package com.assaabloy.shared.dsr.model.internal;

/**
 * An access point as written by a bulk import; mapped to the same table as Door.
 */
public class ImportedDoor extends Door {

    protected ImportedDoor() {
    }

    public ImportedDoor(String id, DoorType doorType) {
        super(id, doorType);
    }
}
