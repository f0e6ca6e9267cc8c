/*
 * Declares a lookup of one alarm definition by its alarm code within a door type id.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.config.AlarmDefinition;

public interface AlarmDefinitionDAO extends GenericDAO<AlarmDefinition> {

    public AlarmDefinition getAlarmDefinitionByCode(Integer alarmCode, String doorTypeId);

}
