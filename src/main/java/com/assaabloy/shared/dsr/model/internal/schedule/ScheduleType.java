package com.assaabloy.shared.dsr.model.internal.schedule;

/**
 * The predefined schedules.
 */
public enum ScheduleType {
    ALWAYS, NEVER
}
