/*
 * Creates a fresh PostgreSQL database, builds a Hibernate session factory over it, and runs a set
 * of sample writes and reads through the DAOs and the repository. main calls createDatabase first
 * and passes the returned DataSource to sessionFactory. It then gives that one SessionFactory to
 * every DAO, to the repository and to the transaction manager. All saves, queries and printing run
 * inside one TransactionTemplate callback, so they commit or roll back together.
 */
package example;

import com.assaabloy.shared.dsr.hibernate.CommandQueueMessageDAOImpl;
import com.assaabloy.shared.dsr.hibernate.DSRLocalSessionFactoryBean;
import com.assaabloy.shared.dsr.hibernate.DoorDAOImpl;
import com.assaabloy.shared.dsr.hibernate.DoorTypeDAOImpl;
import com.assaabloy.shared.dsr.hibernate.DsrNamingStrategy;
import com.assaabloy.shared.dsr.hibernate.HibernateAccessControllerRepository;
import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.AuthorizationUser;
import com.assaabloy.shared.dsr.model.internal.Credential;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.DoorType;
import com.assaabloy.shared.dsr.model.internal.User;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandQueueMessage;
import com.assaabloy.shared.dsr.model.internal.commandqueue.CommandType;
import com.assaabloy.shared.dsr.model.internal.commandqueue.Phase;
import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.dialect.PostgreSQLDialect;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Does a calling program's part: connects to PostgreSQL, starts the session factory with the storage schema,
 * stores access control data through the DAOs and the repository, and reads it back.
 * The server is the setting db.url (default jdbc:postgresql://127.0.0.1:5432/), with db.user and db.password.
 */
public class Example {

    /**
     * Classpath resource paths of the Hibernate mapping files. Every factory built by
     * sessionFactory loads all four, so an entity not described in them is not mapped.
     */
    private static final String[] MAPPINGS = {"com/assaabloy/shared/dsr/hibernate/AccessPoint.hbm.xml",
        "com/assaabloy/shared/dsr/hibernate/AccessControl.hbm.xml", "com/assaabloy/shared/dsr/hibernate/Config.hbm.xml",
        "com/assaabloy/shared/dsr/hibernate/Queue.hbm.xml"};

    public static void main(String[] args) throws Exception {
        // The database is dropped and recreated on each run, so rows from an earlier run are gone;
        // the tables go into the schema named storage.
        SessionFactory sessionFactory = sessionFactory(createDatabase("dsr_example"), "storage");
        DoorTypeDAOImpl doorTypes = new DoorTypeDAOImpl();
        // Each DAO and the repository get the same SessionFactory that the transaction manager
        // below is built on.
        doorTypes.setSessionFactory(sessionFactory);
        DoorDAOImpl doors = new DoorDAOImpl();
        doors.setSessionFactory(sessionFactory);
        CommandQueueMessageDAOImpl queue = new CommandQueueMessageDAOImpl();
        queue.setSessionFactory(sessionFactory);
        HibernateAccessControllerRepository repository = new HibernateAccessControllerRepository();
        repository.setSessionFactory(sessionFactory);

        // A runtime exception thrown inside the callback rolls back every save made in it; the
        // callback returns null because no result is needed.
        new TransactionTemplate(new HibernateTransactionManager(sessionFactory)).execute(status -> {
            // The door type is stored first, and the instance returned by save is shared by both
            // doors.
            DoorType doorType = doorTypes.save(new DoorType("10DB8041-403D-45AA-BD6E-ADD3CC9DE58A", "Battery lock"));
            doors.save(Door.createDoor("front-door", doorType));
            doors.save(Door.createDoor("back-door", doorType));
            User user = new User("alice");
            // getCredentials returns the user's own list, so the credential added here is part of
            // the user passed to addUser.
            user.getCredentials().add(new Credential("PROX", 4711L, 12L, null));
            repository.addUser(user);
            repository.addSchedule(new Schedule("office-hours"));
            // This is a second Schedule object that carries the same id as the one added on the
            // line above; it is not that same instance.
            Authorization authorization = new Authorization("staff", new Schedule("office-hours"));
            authorization.getDoors().addAll(Arrays.asList("front-door", "back-door"));
            // AuthorizationUser equality covers both user id and use count, so the same user with
            // another count would be a separate entry in the set.
            authorization.addUsers(Collections.singleton(new AuthorizationUser("alice", 0)));
            repository.addAuthorization(authorization);
            System.out.println("Authorizations for front-door: " + repository.getAuthorizationsForDoor("front-door"));
            System.out.println("Users authorized for front-door: " + repository.getAuthorizedUsersForDoor("front-door"));

            queue.saveMessages(Arrays.asList(new CommandQueueMessage("front-door", CommandType.ADD_USER, Phase.NORMAL, "add alice"),
                new CommandQueueMessage("front-door", CommandType.REMOVE_USER, Phase.EMERGENCY, "remove bob")));
            // getMessage is called on the result directly, so a null result would throw a
            // NullPointerException.
            System.out.println("Next command for front-door: " + queue.getNextQueueMessage("front-door").getMessage());
            return null;
        });
    }

    /**
     * Drops and creates the named database on the configured server.
     *
     * @return a DataSource of the new database
     */
    public static DataSource createDatabase(String name) throws Exception {
        String url = System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/");
        // Connects to the postgres maintenance database, because PostgreSQL will not drop a
        // database that the current connection is using; db.user and db.password override the
        // default credentials.
        DriverManagerDataSource server = new DriverManagerDataSource(url + "postgres", System.getProperty("db.user", "postgres"),
            System.getProperty("db.password", ""));
        try (Connection connection = server.getConnection(); Statement statement = connection.createStatement()) {
            // The name goes into the SQL unquoted, so it must be a plain identifier.
            statement.execute("drop database if exists " + name);
            statement.execute("create database " + name);
        }
        // The returned DataSource points at url plus the name, for example the default url
        // followed by dsr_example, and uses the server's user and password.
        return new DriverManagerDataSource(url + name, server.getUsername(), server.getPassword());
    }

    /**
     * Starts the session factory of the given schema ("storage" or "sargent"), creating its tables when missing.
     */
    public static SessionFactory sessionFactory(DataSource dataSource, String schema) throws Exception {
        DSRLocalSessionFactoryBean factory = new DSRLocalSessionFactoryBean();
        factory.setDataSource(dataSource);
        factory.setMappingResources(MAPPINGS);
        factory.setNamingStrategy(new DsrNamingStrategy());
        Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", PostgreSQLDialect.class.getName());
        factory.setHibernateProperties(properties);
        factory.setSchema(schema);
        // Lets Hibernate create missing tables and columns when the factory starts.
        factory.setSchemaUpdate(true);
        // Builds the factory from the settings above, so it must come after every setter and
        // before getObject.
        factory.afterPropertiesSet();
        return factory.getObject();
    }
}
