/*
 * Looks up configuration item definitions through the generic Hibernate DAO base. Each lookup
 * matches one property by equality and asks for a single result, inside a read-only Spring
 * transaction.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.ConfigItemDefinitionDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.config.ConfigItemDefinition;

import org.springframework.transaction.annotation.Transactional;

public class ConfigItemDefinitionDAOImpl extends HibernateDAOImpl<ConfigItemDefinition> implements ConfigItemDefinitionDAO
{
    private static final long serialVersionUID = 8434928216143693555L;

    public ConfigItemDefinitionDAOImpl()
    {
        // Passing the entity class tells the base class which mapped type every inherited query
        // targets.
        super(ConfigItemDefinition.class);
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigItemDefinition getConfigItemDefinitionByCode(Integer code)
    {
        return getUniqueByEqRestriction("code", code);
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigItemDefinition getConfigItemDefinitionByName(String name)
    {
        return getUniqueByEqRestriction("name", name);
    }
}
