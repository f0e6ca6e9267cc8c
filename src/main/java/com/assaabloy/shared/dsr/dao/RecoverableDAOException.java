package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.exception.RecoverableDsrRuntimeException;

/**
 * Exception thrown when a recoverable error occurs in the context of a DAO
 * method.
 */
public class RecoverableDAOException extends RecoverableDsrRuntimeException {

    /**
     * Create new instance with specified detail message.
     * 
     * @param message
     *            detail message
     */
    public RecoverableDAOException(final String message) {
        super(message);
    }

    /**
     * Create new instance with specified detail message and cause.
     * 
     * @param message
     *            detail message
     * @param cause
     *            cause
     */
    public RecoverableDAOException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
