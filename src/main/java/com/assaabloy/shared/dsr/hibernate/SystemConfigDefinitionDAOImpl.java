/*
 * Looks up SystemConfigDefinition rows by config code and offers a per-access-point reset that
 * delegates to a helper inherited from the DAO base.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.SystemConfigDefinitionDAO;
import com.assaabloy.shared.dsr.model.internal.config.SystemConfigDefinition;

import org.springframework.transaction.annotation.Transactional;

public class SystemConfigDefinitionDAOImpl extends HibernateDAOImpl<SystemConfigDefinition> implements SystemConfigDefinitionDAO {
    

	private static final long serialVersionUID = -6825480395142791279L;

	public SystemConfigDefinitionDAOImpl() {
		super(SystemConfigDefinition.class);
	}

	@Transactional(readOnly = true)
	@Override
	public SystemConfigDefinition getSystemConfigDefinitionByCode(Integer code) {
		// Equality match on the mapped configCode property inside a read-only transaction.
		return this.getUniqueByEqRestriction("configCode", code);
	}

	/**
	 * Read-write transaction, unlike the lookup, so the inherited reset runs with a session that
	 * may modify data.
	 */
	@Transactional
	@Override
	public void resetAccessPointSystemConfig(String accessPointId) {
	    this.resetAccessPointSystemConfigForAccessPoint(accessPointId);
	}

}
