package com.assaabloy.shared.dsr.model.internal;

/**
 * Type of an access point; its id is the door type id.
 */
public class DoorType extends PersistenceBase {

    private String displayName;

    protected DoorType() {
    }

    public DoorType(String doorTypeId, String displayName) {
        super(doorTypeId);
        this.displayName = displayName;
    }

    public String getDoorTypeId() {
        return getId();
    }

    protected void setDoorTypeId(String doorTypeId) {
        setId(doorTypeId);
    }

    public String getDisplayName() {
        return displayName;
    }
}
