package com.assaabloy.shared.dsr.model.internal.schedule;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * A day on which a schedule does not follow its day periods.
 */
public class DayException extends PersistenceBase {

    protected DayException() {
    }

    public DayException(String id) {
        super(id);
    }
}
