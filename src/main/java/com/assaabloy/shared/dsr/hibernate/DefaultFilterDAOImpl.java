/*
 * Gives read access to the stored default filter settings by returning the whole set through the
 * generic Hibernate DAO base.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.DefaultFilterDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.config.DefaultFilter;

import java.util.List;

public class DefaultFilterDAOImpl extends HibernateDAOImpl<DefaultFilter> implements DefaultFilterDAO
{
    private static final long serialVersionUID = 2378060381390811904L;

    /**
     * Constructor
     */
    protected DefaultFilterDAOImpl()
    {
        super(DefaultFilter.class);
    }

    @Override
    public List<DefaultFilter> getDefaultFiltersSettings()
    {
        // No restriction or ordering is applied here, so every stored DefaultFilter row comes
        // back.
        return getAllAsList();
    }
}
