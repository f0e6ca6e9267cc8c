package com.assaabloy.shared.dsr.model.internal.schedule;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * A period of the week that a schedule is made of.
 */
public class DayPeriod extends PersistenceBase {

    protected DayPeriod() {
    }

    public DayPeriod(String id) {
        super(id);
    }
}
