/*
 * Declares one query that returns the default filter settings as a list.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.config.DefaultFilter;

import java.util.List;

/**
 * DAO for DefaultFilter
 */
public interface DefaultFilterDAO extends GenericDAO<DefaultFilter> {

    List<DefaultFilter> getDefaultFiltersSettings();
}
