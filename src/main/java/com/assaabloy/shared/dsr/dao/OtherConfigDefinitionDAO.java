/*
 * Generic data-access contract for OtherConfigDefinition, adding a lookup of one definition by
 * code.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.config.OtherConfigDefinition;

public interface OtherConfigDefinitionDAO extends GenericDAO<OtherConfigDefinition> {
	
	OtherConfigDefinition getOtherConfigDefinitionByCode(Integer code);

}
