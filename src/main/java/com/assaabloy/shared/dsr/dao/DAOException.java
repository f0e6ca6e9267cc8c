package com.assaabloy.shared.dsr.dao;

/**
 * Exception thrown when a DAO method fails.
 */
public class DAOException extends RuntimeException {

    public DAOException(String err) {
        super(err);
    }

    public DAOException(String err, Throwable cause) {
        super(err, cause);
    }
}
