/*
 * Hibernate data access for the model Cardholder entity, adding a read-only query that finds
 * cardholders linked to a user id through a join on cardholderId.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.CardholderDAO;
import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;

/**
 * Fully qualified because this package declares its own Cardholder.
 */
public class CardholderDAOImpl extends HibernateDAOImpl<com.assaabloy.shared.dsr.model.internal.Cardholder> implements
		CardholderDAO{

	private static final long serialVersionUID = 1L;
	
	public CardholderDAOImpl() {
		super(com.assaabloy.shared.dsr.model.internal.Cardholder.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional(readOnly = true)
	public List<com.assaabloy.shared.dsr.model.internal.Cardholder> getCardHolderinfo(String userId) throws DAOException {
		Session session = getCurrentSession();
		// Implicit join: matches each Cardholder to Users sharing its cardholderId, keeping rows
		// where the user id equals the parameter.
		Query query = session.createQuery("select ch from com.assaabloy.shared.dsr.model.internal.Cardholder"
				+ " ch , com.assaabloy.shared.dsr.model.internal.User us where ch.cardholderId=us.cardholderId "
				+ "and us.id = :userId");
		query.setString("userId", userId);
		return query.list();
	}


}
