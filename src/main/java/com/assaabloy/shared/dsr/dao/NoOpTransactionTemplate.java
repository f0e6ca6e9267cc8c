/*
 * Runs a transaction callback directly, with no transaction manager behind it.
 */
package com.assaabloy.shared.dsr.dao;

import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.SimpleTransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Transaction template that runs the callback without a real transaction.
 */
public class NoOpTransactionTemplate extends TransactionTemplate {

    /**
    * {@inheritDoc}
    */
    public Object execute(TransactionCallback action) throws TransactionException {
        // The callback gets a new SimpleTransactionStatus, but nothing is committed or rolled back
        // here, and any exception it throws passes straight out.
        return action.doInTransaction(new SimpleTransactionStatus());
    }
}
