package com.assaabloy.shared.dsr.model.internal;

/**
 * Names of the attributes kept for an access point.
 */
public enum AccessPointAttribute {
    /**
     * The tests use these names as keys in a door's attribute map.
     */
    DESCRIPTION, FIRMWARE_VERSION, BATTERY_LEVEL
}
