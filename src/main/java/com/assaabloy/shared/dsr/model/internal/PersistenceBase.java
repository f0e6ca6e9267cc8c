/*
 * Gives every stored entity a String id that only subclasses and this package can set, and a
 * toString made of the simple class name and the id, for example Door[front-door].
 */
package com.assaabloy.shared.dsr.model.internal;

import java.io.Serializable;

/**
 * Base of the stored entities: holds the String id.
 */
public class PersistenceBase implements Serializable {

    private String id;

    protected PersistenceBase() {
    }

    protected PersistenceBase(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime class, so an AccessPoint prints as AccessPoint[...]; a null
        // id prints as [null].
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
