package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * Definition of a configuration item, known by code and by name.
 */
public class ConfigItemDefinition extends PersistenceBase {

    private Integer code;
    private String name;

    protected ConfigItemDefinition() {
    }

    public ConfigItemDefinition(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
