/*
 * Adds a door type lookup by type id to the generic DAO.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.DoorType;

public interface DoorTypeDAO extends GenericDAO<DoorType> {

    public DoorType forTypeId(String doorTypeId);
}
