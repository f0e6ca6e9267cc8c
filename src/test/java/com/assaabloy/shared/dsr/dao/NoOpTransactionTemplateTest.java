/*
 * Checks that NoOpTransactionTemplate.execute runs the callback and hands back its result, here
 * "done", without any transaction manager.
 */
package com.assaabloy.shared.dsr.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.transaction.support.TransactionCallback;

public class NoOpTransactionTemplateTest {

    @Test
    public void runsTheCallbackWithoutATransactionManager() {
        Object result = new NoOpTransactionTemplate().execute((TransactionCallback) status -> "done");
        assertEquals("done", result);
    }
}
