/*
 * Looks up alarm definitions through the generic Hibernate base class, matching a definition on
 * both its alarm code and its door type id inside a read-only transaction.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.AlarmDefinitionDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.config.AlarmDefinition;

import org.springframework.transaction.annotation.Transactional;

public class AlarmDefinitionDAOImpl extends HibernateDAOImpl<AlarmDefinition> implements AlarmDefinitionDAO {

    private static final long serialVersionUID = -6825480395142791279L;

	public AlarmDefinitionDAOImpl() {
		super(AlarmDefinition.class);
        
	}

    @Override
    @Transactional(readOnly = true)
    public AlarmDefinition getAlarmDefinitionByCode(Integer alarmCode,String doorTypeId) {
        // Both strings are property names that must match AlarmDefinition's mapped fields.
        return  getUniqueByEqRestrictionForAlarm("alarmCode", alarmCode,"doorTypeId",doorTypeId);
    }

}
