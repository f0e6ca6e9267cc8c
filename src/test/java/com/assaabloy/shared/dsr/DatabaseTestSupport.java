package com.assaabloy.shared.dsr;

import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import example.Example;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Starts both schemas once on a fresh database, as the example does, and runs each test in a transaction that is rolled back.
 */
public abstract class DatabaseTestSupport {

    /**
     * Shared by every subclass and built once, when this class is first initialised.
     */
    protected static final SessionFactory SESSION_FACTORY;
    private static final HibernateTransactionManager TRANSACTION_MANAGER;

    static {
        // Runs once per JVM, so all test classes share one database.
        try {
            DataSource dataSource = Example.createDatabase("dsr_backend_test");
            SESSION_FACTORY = Example.sessionFactory(dataSource, "storage");
            // Builds the sargent schema on the same database, then closes that factory; only
            // storage is used afterwards.
            Example.sessionFactory(dataSource, "sargent").close();
            TRANSACTION_MANAGER = new HibernateTransactionManager(SESSION_FACTORY);
        } catch (Exception e) {
            // After this error, each later use of the class throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TransactionStatus transaction;

    @Before
    public void beginTransaction() {
        // Each test gets its own transaction, so nothing it writes is committed.
        transaction = TRANSACTION_MANAGER.getTransaction(new DefaultTransactionDefinition());
    }

    @After
    public void rollBack() {
        // Runs after failing tests too, so no test sees another test's rows.
        TRANSACTION_MANAGER.rollback(transaction);
    }

    /**
     * Returns the same DAO so it can be built and wired in one expression.
     */
    protected static <D extends HibernateDAOImpl<?>> D dao(D dao) {
        dao.setSessionFactory(SESSION_FACTORY);
        return dao;
    }

    /** The ids of the entities, in their order. */
    protected static List<String> ids(Collection<? extends PersistenceBase> entities) {
        List<String> ids = new ArrayList<String>();
        for (PersistenceBase entity : entities) {
            ids.add(entity.getId());
        }
        return ids;
    }

    protected static Session session() {
        return SESSION_FACTORY.getCurrentSession();
    }

    /** Writes what the session holds and forgets it, so that what is read next comes from the database. */
    protected static void flushAndClear() {
        session().flush();
        session().clear();
    }

    /** Runs SQL on the connection of the current transaction. */
    protected static void sql(String sql, Object... args) {
        // Flushes first so the SQL sees rows still held only in the session; cleared entities are
        // reloaded after the SQL.
        flushAndClear();
        org.hibernate.Query query = session().createSQLQuery(sql);
        for (int i = 0; i < args.length; i++) {
            // Parameters are zero-based and bound in the order of the ? marks.
            query.setParameter(i, args[i]);
        }
        query.executeUpdate();
    }
}
