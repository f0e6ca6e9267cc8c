/*
 * Holds one default filter as a name and value pair of strings. The public constructor sets both
 * and the getters only read them. The protected constructor leaves both null.
 */
package com.assaabloy.shared.dsr.model.internal.config;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * A default filter setting.
 */
public class DefaultFilter extends PersistenceBase {

    private String name;
    private String value;

    protected DefaultFilter() {
    }

    public DefaultFilter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
