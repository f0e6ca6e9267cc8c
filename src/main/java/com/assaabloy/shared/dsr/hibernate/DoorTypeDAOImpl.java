/*
 * Resolves a door type entity from its string identifier through the generic Hibernate DAO base.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.DoorTypeDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.DoorType;

public class DoorTypeDAOImpl extends HibernateDAOImpl<DoorType> implements DoorTypeDAO
{

    public DoorTypeDAOImpl()
    {
        super(DoorType.class);
    }

    @Override
    public DoorType forTypeId(String doorTypeId)
    {
        // Matches the doorTypeId property by equality and asks the base class for a single match.
        return getUniqueByEqRestriction("doorTypeId", doorTypeId);
    }

}
