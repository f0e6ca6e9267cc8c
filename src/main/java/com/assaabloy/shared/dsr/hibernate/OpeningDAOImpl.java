/*
 * Reads Opening entities through the generic Hibernate DAO base, and adds one query that returns
 * every opening whose status differs from SYNCH.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.OpeningDAO;
import com.assaabloy.shared.dsr.model.internal.Opening;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OpeningDAOImpl extends HibernateDAOImpl<Opening> implements OpeningDAO {

	private static final long serialVersionUID = 1L;

    public OpeningDAOImpl() {
        super(Opening.class);
    }
    
    /**
     * Returns all openings whose status is not SYNCH.
     */
    @Override
    public List<Opening> getAllOutOfSynchOpenings() {
        Criteria criteria = this.getCurrentSession().createCriteria(Opening.class);
        // Translates to SQL status <> 'SYNCH', so rows whose status is null are not returned
        // either.
        criteria.add(Restrictions.ne("status", "SYNCH"));
        return criteria.list();
    }
}
