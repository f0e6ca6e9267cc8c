/*
 * Ties a schedule and a mode type to a set of door ids. The type is fixed at construction, while
 * the schedule can be replaced through setSchedule. The door set starts empty, drops duplicate ids
 * and is changed through the set that getDoors returns.
 */
package com.assaabloy.shared.dsr.model.internal.accesspointmode;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;

import java.util.HashSet;
import java.util.Set;

/**
 * Puts its doors in a mode according to its schedule.
 */
public class AccessPointMode extends PersistenceBase {

    private Schedule schedule;
    private AccessPointModeType accessPointModeType;
    private Set<String> doors = new HashSet<String>();

    protected AccessPointMode() {
    }

    public AccessPointMode(String id, Schedule schedule, AccessPointModeType accessPointModeType) {
        super(id);
        this.schedule = schedule;
        this.accessPointModeType = accessPointModeType;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public AccessPointModeType getAccessPointModeType() {
        return accessPointModeType;
    }

    public Set<String> getDoors() {
        return doors;
    }
}
