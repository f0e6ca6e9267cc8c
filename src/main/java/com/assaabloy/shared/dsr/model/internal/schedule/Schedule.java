package com.assaabloy.shared.dsr.model.internal.schedule;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.util.HashSet;
import java.util.Set;

/**
 * A schedule made of day periods and day exception groups.
 */
public class Schedule extends PersistenceBase {

    private Set<DayPeriod> dayPeriods = new HashSet<DayPeriod>();
    private Set<DayExceptionGroup> dayExceptionGroups = new HashSet<DayExceptionGroup>();

    protected Schedule() {
    }

    public Schedule(String id) {
        super(id);
    }

    /**
     * @return the predefined schedule of the given type, whose id is the name of the type
     */
    public static Schedule createPredefinedSchedule(ScheduleType scheduleType) {
        return new Schedule(scheduleType.name());
    }

    public Set<DayPeriod> getDayPeriods() {
        return dayPeriods;
    }

    public Set<DayExceptionGroup> getDayExceptionGroups() {
        return dayExceptionGroups;
    }
}
