/*
 * Generic data-access contract for Opening, plus one extra list query.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.Opening;

import java.util.List;

public interface OpeningDAO extends GenericDAO<Opening> {

	List<Opening> getAllOutOfSynchOpenings();


}
