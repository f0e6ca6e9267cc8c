/*
 * Records one numeric config code, set by the public constructor and read by getConfigCode. The
 * protected constructor leaves it null, and nothing here changes it afterwards.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * Definition of an other configuration item.
 */
public class OtherConfigDefinition extends PersistenceBase {

    private Integer configCode;

    protected OtherConfigDefinition() {
    }

    public OtherConfigDefinition(Integer configCode) {
        this.configCode = configCode;
    }

    public Integer getConfigCode() {
        return configCode;
    }
}
