package com.assaabloy.shared.dsr.model.internal;

import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;

/**
 * An authorization as written by a bulk import; mapped to the same table as Authorization.
 */
public class ImportedAuthorization extends Authorization {

    protected ImportedAuthorization() {
    }

    public ImportedAuthorization(String id, Schedule schedule) {
        super(id, schedule);
    }
}
