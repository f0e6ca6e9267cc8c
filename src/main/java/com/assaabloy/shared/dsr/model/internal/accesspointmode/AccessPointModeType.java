package com.assaabloy.shared.dsr.model.internal.accesspointmode;

/**
 * The modes that an access point can be put in by schedule.
 */
public enum AccessPointModeType {
    UNLOCKED, LOCKED
}
