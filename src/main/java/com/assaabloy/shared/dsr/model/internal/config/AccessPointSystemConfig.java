/*
 * Holds one configuration value of one access point, keyed by the access point's id and a numeric
 * config code. The public constructor sets all three fields and the getters only read them back.
 * No setters exist, and the protected constructor leaves every field null.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * The value of a system configuration item of an access point.
 */
public class AccessPointSystemConfig extends PersistenceBase {

    private String accessPointId;
    private Integer configCode;
    private String systemConfigValue;

    protected AccessPointSystemConfig() {
    }

    public AccessPointSystemConfig(String accessPointId, Integer configCode, String systemConfigValue) {
        this.accessPointId = accessPointId;
        this.configCode = configCode;
        this.systemConfigValue = systemConfigValue;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public Integer getConfigCode() {
        return configCode;
    }

    public String getSystemConfigValue() {
        return systemConfigValue;
    }
}
