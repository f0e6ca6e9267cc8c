/*
 * Declares queries for default configuration items belonging to a door type.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.config.DefaultConfigItem;

import java.util.List;

public interface DefaultConfigDAO extends GenericDAO<DefaultConfigItem> {
    List<DefaultConfigItem> getByDoorType(DoorType doorType);
    /**
     * Takes the same door type plus a list of integer codes to narrow which items are returned.
     */
    List<DefaultConfigItem> getByCode(DoorType doorType, List<Integer> codes);
}
