/*
 * Declares lookup of system config definitions by numeric code and a reset of one access point's
 * system config.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.config.SystemConfigDefinition;

public interface SystemConfigDefinitionDAO extends GenericDAO<SystemConfigDefinition> {
	
	SystemConfigDefinition getSystemConfigDefinitionByCode(Integer code);
	
	void resetAccessPointSystemConfig(String accessPointId);
	

}
