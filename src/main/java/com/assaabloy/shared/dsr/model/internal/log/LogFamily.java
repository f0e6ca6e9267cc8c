package com.assaabloy.shared.dsr.model.internal.log;

/**
 * Families of log entries.
 */
public enum LogFamily {
    /**
     * Declaration order fixes ordinal(), so reordering changes each constant's ordinal.
     */
    AUDIT, EVENT, ALARM
}
