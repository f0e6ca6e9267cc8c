/*
 * Maps Hibernate class and property names to database names in three steps: it drops any package
 * qualifier, lower-cases the rest and adds a fixed prefix, one prefix for tables and another for
 * columns.
 */
package com.assaabloy.shared.dsr.hibernate;

import org.hibernate.cfg.DefaultNamingStrategy;
import org.hibernate.util.StringHelper;

/**
 * Names tables "assaabloy_core_" and columns "dsr_" followed by the lower case name of the class or property.
 */
public class DsrNamingStrategy extends DefaultNamingStrategy {

    private static final String TABLE_PREFIX = "assaabloy_core_";
    private static final String COLUMN_PREFIX = "dsr_";

    public String getTablePrefix() {
        return TABLE_PREFIX;
    }

    public String getColumnPrefix() {
        return COLUMN_PREFIX;
    }

    @Override
    public String classToTableName(String className) {
        // unqualify keeps only the text after the last dot, so com.example.Door becomes
        // TABLE_PREFIX followed by door.
        return tableName(StringHelper.unqualify(className));
    }

    @Override
    public String propertyToColumnName(String propertyName) {
        return columnName(StringHelper.unqualify(propertyName));
    }

    @Override
    public String tableName(String tableName) {
        // Table names given explicitly in the mappings come through here as well, so every table
        // gets the prefix.
        return TABLE_PREFIX + tableName.toLowerCase();
    }

    @Override
    public String columnName(String columnName) {
        return COLUMN_PREFIX + columnName.toLowerCase();
    }
}
