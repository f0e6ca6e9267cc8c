/*
 * Links a door type to a configuration item definition and the default value that item takes for
 * that door type. The value is held as text. The public constructor sets all three fields and the
 * getters only read them back, with no setters to change them later.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * The default value of a configuration item for a door type.
 */
public class DefaultConfigItem extends PersistenceBase {

    private DoorType doorType;
    private ConfigItemDefinition configItemInfo;
    private String value;

    protected DefaultConfigItem() {
    }

    public DefaultConfigItem(DoorType doorType, ConfigItemDefinition configItemInfo, String value) {
        this.doorType = doorType;
        this.configItemInfo = configItemInfo;
        this.value = value;
    }

    public DoorType getDoorType() {
        return doorType;
    }

    public ConfigItemDefinition getConfigItemInfo() {
        return configItemInfo;
    }

    public String getValue() {
        return value;
    }
}
