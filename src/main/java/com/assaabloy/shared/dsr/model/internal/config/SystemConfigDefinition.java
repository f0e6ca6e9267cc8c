/*
 * Records one numeric config code, set by the public constructor and read by getConfigCode. The
 * protected constructor leaves it null, and nothing here changes it afterwards.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * Definition of a system configuration item.
 */
public class SystemConfigDefinition extends PersistenceBase {

    private Integer configCode;

    protected SystemConfigDefinition() {
    }

    public SystemConfigDefinition(Integer configCode) {
        this.configCode = configCode;
    }

    public Integer getConfigCode() {
        return configCode;
    }
}
