package com.assaabloy.shared.dsr.dao;

/**
 * DAO exception indicating that certain DB lock is unavailable (e.g. DB is under heavy load)
 */
public class LockUnavailableDAOException extends RecoverableDAOException {

    public LockUnavailableDAOException(String err) {
        super(err);
    }

    public LockUnavailableDAOException(String err, Throwable cause) {
        super(err, cause);
    }
}
