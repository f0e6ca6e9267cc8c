/*
 * DAOException subtype, so callers can catch a not-found entity apart from other DAO failures.
 */
package com.assaabloy.shared.dsr.dao;

public class EntityNotFoundDAOException extends DAOException {

    public EntityNotFoundDAOException(String err) {
        super(err);
    }

    public EntityNotFoundDAOException(String err, Throwable cause) {
        super(err, cause);
    }
}
