/*
 * Pairs a numeric alarm code with a door type id, both set once by the public constructor. Only
 * the door type id has a getter, so the code cannot be read back through this class.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * Definition of an alarm of a door type.
 */
public class AlarmDefinition extends PersistenceBase {

    private Integer alarmCode;
    private String doorTypeId;

    protected AlarmDefinition() {
    }

    public AlarmDefinition(Integer alarmCode, String doorTypeId) {
        this.alarmCode = alarmCode;
        this.doorTypeId = doorTypeId;
    }

    public String getDoorTypeId() {
        return doorTypeId;
    }
}
