/*
 * Looks up OtherConfigDefinition rows by their numeric config code, using the inherited equality
 * lookup inside a read-only transaction.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.OtherConfigDefinitionDAO;
import com.assaabloy.shared.dsr.model.internal.config.OtherConfigDefinition;

import org.springframework.transaction.annotation.Transactional;

public class OtherConfigDefinitionDAOImpl  extends HibernateDAOImpl<OtherConfigDefinition> implements OtherConfigDefinitionDAO {

	private static final long serialVersionUID = -6825480395142791279L;

	public OtherConfigDefinitionDAOImpl() {
		super(OtherConfigDefinition.class);
	}

	/**
	 * Read-only because the method only queries; the match is on the mapped configCode property,
	 * not on the row id.
	 */
	@Transactional(readOnly = true)
	@Override
	public OtherConfigDefinition getOtherConfigDefinitionByCode(Integer code) {
		return this.getUniqueByEqRestriction("configCode", code);
	}

}
