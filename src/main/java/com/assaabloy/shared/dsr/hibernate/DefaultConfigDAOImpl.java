/*
 * Reads default configuration items per door type. It returns either all items for one type or
 * only those whose configuration item codes fall in a given list, the latter through a direct HQL
 * query on the current session.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.DefaultConfigDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.config.DefaultConfigItem;

import java.util.List;

import org.hibernate.Query;

public class DefaultConfigDAOImpl extends HibernateDAOImpl<DefaultConfigItem> implements DefaultConfigDAO
{
    public DefaultConfigDAOImpl()
    {
        super(DefaultConfigItem.class);
    }

    @Override
    public List<DefaultConfigItem> getByDoorType(DoorType type)
    {
        return getByEqRestriction("doorType", type);
    }

    @Override
    public List<DefaultConfigItem> getByCode(DoorType type, List<Integer> codeList)
    {
        // The code is reached through the nested configItemInfo association, so both conditions
        // must hold for a row to be returned.
        Query q = getCurrentSession().createQuery("from DefaultConfigItem where configItemInfo.code in (:codeList) and doorType = :type");
        // setParameterList expands the codes into the IN clause, one bind value per element.
        q.setParameterList("codeList", codeList);
        q.setParameter("type", type);
        return q.list();
    }
}
