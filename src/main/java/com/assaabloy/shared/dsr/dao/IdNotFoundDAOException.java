package com.assaabloy.shared.dsr.dao;

/**
 * DAO exception indicating that no object with the given id is stored.
 */
public class IdNotFoundDAOException extends DAOException {

    public IdNotFoundDAOException(String id, Class<?> clazz) {
        super("Object with id " + id + " does not exist in database, object type " + clazz.getName());
    }

    public IdNotFoundDAOException(String err) {
        super(err);
    }
}
