package com.assaabloy.shared.dsr.exception;

/**
 * Runtime exception for errors after which the caller may try again.
 */
public class RecoverableDsrRuntimeException extends RuntimeException {

    public RecoverableDsrRuntimeException(final String message) {
        super(message);
    }

    public RecoverableDsrRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
