/*
 * Declares two ways to find a single config item definition: by integer code or by name.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.config.ConfigItemDefinition;

public interface ConfigItemDefinitionDAO extends GenericDAO<ConfigItemDefinition> {
    ConfigItemDefinition getConfigItemDefinitionByCode(Integer code);
    ConfigItemDefinition getConfigItemDefinitionByName(String name);
}
