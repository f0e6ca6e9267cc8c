/*
 * Keeps a group id and a set of day exceptions that starts empty. getDayExceptions returns the
 * live HashSet, so callers add or remove members directly. Duplicates, as judged by equals,
 * collapse to one member.
 */
package com.assaabloy.shared.dsr.model.internal.schedule;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.util.HashSet;
import java.util.Set;

/**
 * A group of day exceptions.
 */
public class DayExceptionGroup extends PersistenceBase {

    private Set<DayException> dayExceptions = new HashSet<DayException>();

    protected DayExceptionGroup() {
    }

    public DayExceptionGroup(String id) {
        super(id);
    }

    public Set<DayException> getDayExceptions() {
        return dayExceptions;
    }
}
