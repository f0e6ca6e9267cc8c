/*
 * Builds the Hibernate session factory and, in place of Hibernate-generated DDL, brings the
 * database for one configured schema up to the newest version by running scripts.
 * updateDatabaseSchema wraps the created session factory in a HibernateTemplate. Inside its
 * callback it resolves the dialect and naming strategy from the configuration, asks a
 * DatabaseVersionManager to create the tables and report the stored version, and then runs each
 * numbered upgrade step from that version through FORTY in ascending order. The schema and dsrType
 * given to the setters are read during that run, so both must be set before the schema update is
 * triggered. dsrType only decides which extra storage config scripts run, and every script path is
 * built as schema/dialect/file.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.upgrade.DatabaseVersionManager;
import com.assaabloy.shared.dsr.upgrade.DatabaseVersionManagerImpl;

import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.dialect.Dialect;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Extends the functionality of LocalSessionFactoryBean to run the database
 * upgrade scripts for the configured schema.
 */
public class DSRLocalSessionFactoryBean extends LocalSessionFactoryBean {

	/**
	 * Both schema names are compared with String.equals, so matching is case-sensitive. Only these
	 * two schemas get upgrade scripts; any other schema only has its tables created.
	 */
	private static final String STORAGE_MODULE_SCHEMA = "storage";
	private static final String SARGENT_MODULE_SCHEMA = "sargent";
	/**
	 * Must be non-null whenever updateDatabaseSchema runs, because every branch calls
	 * schema.equals and the storage check after the switch always runs.
	 */
	private String schema;
	/**
	 * Compared case-insensitively against "RA". A null value never equals it, so null is treated
	 * the same as any non-RA type.
	 */
	private String dsrType;

	public void setDsrType(String dsrType) {
		this.dsrType = dsrType;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/*
	 * Overridden to do nothing, so that no implicit DDL is run here.
	 */
	@Override
	public void createDatabaseSchema() throws DataAccessException {
		// no-op
	}

	/**
	 * Creates the tables of the configured schema and runs every upgrade script
	 * from the current database version onward.
	 */
	@Override
	public void updateDatabaseSchema() throws DataAccessException {
		// Built on the factory returned by getSessionFactory, so this only works after the factory
		// bean has created its session factory.
		HibernateTemplate hibernateTemplate = new HibernateTemplate(getSessionFactory());
		// The callback does none of its work through the Hibernate session, since all SQL goes
		// through the data source handed to the version manager. Never flushing keeps the template
		// from flushing anything the session might hold.
		hibernateTemplate.setFlushMode(HibernateTemplate.FLUSH_NEVER);

		// HibernateTemplate.execute turns a HibernateException or SQLException thrown in the
		// callback into Spring's DataAccessException, which is what this method declares.
		hibernateTemplate.execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The dialect comes from the configuration's properties, the same ones the session
				// factory was built from, so the script folder chosen matches the database
				// Hibernate talks to.
				Dialect dialect = Dialect.getDialect(getConfiguration().getProperties());
				// The trimmed name becomes a folder in every script path, e.g.
				// "storage/mysqldialect/markOffline.sql".
				String dialectString = trimDialect(dialect.toString());
				// The cast fails with ClassCastException unless the configuration's naming
				// strategy is a DsrNamingStrategy.
				DsrNamingStrategy dsrNamingStrategy = (DsrNamingStrategy) getConfiguration().getNamingStrategy();
				// Each update builds a fresh manager over the bean's data source with the trimmed
				// dialect and naming strategy, and uses it only inside this callback.
				DatabaseVersionManager databaseVersionManager = new DatabaseVersionManagerImpl(getDataSource(), dialectString, dsrNamingStrategy);
				// Creates the schema's tables and returns the version number the database is at.
				// That number picks the first case the switch enters.
				int dbVersion = databaseVersionManager.createDatabaseTables(schema);

				// If fromValue yields null for an unknown number, switching on it throws
				// NullPointerException. A version that matches no case, such as FORTY, runs no
				// upgrade step at all.
				Version currentVersion = Version.fromValue(dbVersion);
				// Cases fall through so that every later upgrade step runs as well.
				switch (currentVersion) 
				{
					// Each case upgrades to the next version, and since no case breaks, control
					// runs on through every later case. Example: a database at EIGHTEEN runs the
					// steps to NINETEEN, TWENTY and so on up to FORTY, 22 steps in all. Because
					// schema holds one value, at most one of the two branches in each case runs.
					case ONE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							// Storage steps always pass false as the third argument, while sargent
							// steps pass true at some versions and false at others. Each new step
							// therefore needs its own choice of this flag per schema.
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWO.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWO.getVersion(), false);
						}
					case TWO:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THREE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THREE.getVersion(), true);
						}
					case THREE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FOUR.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FOUR.getVersion(), false);
						}
					case FOUR:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FIVE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FIVE.getVersion(), true);
						}
					case FIVE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SIX.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SIX.getVersion(), false);
						}
					case SIX:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SEVEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SEVEN.getVersion(), true);
						}
					case SEVEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.EIGHT.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.EIGHT.getVersion(), true);
						}
					case EIGHT:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.NINE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.NINE.getVersion(), false);
						}
					case NINE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TEN.getVersion(), false);
							// Runs after the upgrade script of the same version. Only storage gets
							// an insert script, and only at TEN and TWELVE.
							databaseVersionManager.runDatabaseInsertScript(schema, Version.TEN.getVersion());
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TEN.getVersion(), false);
						}
					case TEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.ELEVEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.ELEVEN.getVersion(), true);
						}
					case ELEVEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWELVE.getVersion(), false);
							databaseVersionManager.runDatabaseInsertScript(schema, Version.TWELVE.getVersion());
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWELVE.getVersion(), true);
						}
					case TWELVE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTEEN.getVersion(), false);							
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTEEN.getVersion(), true);
						}
					case THIRTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FOURTEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FOURTEEN.getVersion(), true);
						}
					case FOURTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FIFTEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FIFTEEN.getVersion(), true);
						}
					case FIFTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SIXTEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SIXTEEN.getVersion(), false);
						}
					case SIXTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SEVENTEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.SEVENTEEN.getVersion(), false);
						}
					case SEVENTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.EIGHTEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.EIGHTEEN.getVersion(), true);
						}
					case EIGHTEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.NINETEEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.NINETEEN.getVersion(), true);
						}
					case NINETEEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTY.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTY.getVersion(), false);
						}						
					case TWENTY:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYONE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYONE.getVersion(), true);
						}
					case TWENTYONE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYTWO.getVersion(), false);
							// Storage runs this extra config script after the step to TWENTYTWO
							// only for an RA dsrType, matched case-insensitively. It runs on any
							// pass that reaches this case.
							if ("RA".equalsIgnoreCase(dsrType))
							{
								databaseVersionManager.executeScriptFile(schema+"/"+dialectString+"/"+"RA_Config_items2.sql");
							}
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYTWO.getVersion(), true);
						}
					case TWENTYTWO:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYTHREE.getVersion(), false);
						}

						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYTHREE.getVersion(), true);
						}
					case TWENTYTHREE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYFOUR.getVersion(), false);
							// Mirrors the RA check at TWENTYTWO: non-RA types, including a null
							// dsrType, get this config script after the step to TWENTYFOUR.
							if (!"RA".equalsIgnoreCase(dsrType))
							{
								databaseVersionManager.executeScriptFile(schema+"/"+dialectString+"/"+"NON_RA_Config_items2.sql");
							}
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYFOUR.getVersion(), true);
						}
					case TWENTYFOUR:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYFIVE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYFIVE.getVersion(), true);
						}
					case TWENTYFIVE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYSIX.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYSIX.getVersion(), true);
						}
					case TWENTYSIX:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYSEVEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYSEVEN.getVersion(), true);
						}
					case TWENTYSEVEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYEIGHT.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYEIGHT.getVersion(), true);
						}
					case TWENTYEIGHT:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYNINE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.TWENTYNINE.getVersion(), false);
						}
					case TWENTYNINE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTY.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTY.getVersion(), true);
						}
					case THIRTY:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYONE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYONE.getVersion(), false);
						}
					case THIRTYONE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYTWO.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYTWO.getVersion(), false);
						}
					case THIRTYTWO:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYTHREE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYTHREE.getVersion(), true);
						}
					case THIRTYTHREE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYFOUR.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYFOUR.getVersion(), true);
						}
					case THIRTYFOUR:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYFIVE.getVersion(), false);
							// Unlike the other checks, this one also tests the starting version,
							// so the script runs only for a non-RA storage database that entered
							// the switch at FIVE. Trace: a start at FIVE falls through to here and
							// runs it. A start at FOUR or SIX does not run it, though both still
							// run the step to THIRTYFIVE.
							if (!"RA".equalsIgnoreCase(dsrType) && Version.FIVE.equals(currentVersion))
							{
								databaseVersionManager.executeScriptFile(schema+"/"+dialectString+"/"+"NON_RA_Config_items3.sql");
							}
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYFIVE.getVersion(), true);
						}
					case THIRTYFIVE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYSIX.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYSIX.getVersion(), true);
						}						
					case THIRTYSIX:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYSEVEN.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYSEVEN.getVersion(), true);
						}
					case THIRTYSEVEN:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYEIGHT.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYEIGHT.getVersion(), true);
						}		
					case THIRTYEIGHT:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYNINE.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.THIRTYNINE.getVersion(), true);
						}								
					case THIRTYNINE:
						if (schema.equals(STORAGE_MODULE_SCHEMA))
						{
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FORTY.getVersion(), false);
						}
						if (schema.equals(SARGENT_MODULE_SCHEMA))
						{
							// The last step reaches FORTY. A later version needs a new case after
							// this one, which this case will fall into since there is no break.
							databaseVersionManager.runDatabaseUpgradeScript(schema, Version.FORTY.getVersion(), true);
						}						

				}
				
				// Runs after the switch on every update of the storage schema, whatever version it
				// started at, including a database that needed no upgrade step.
				if (schema.equals(STORAGE_MODULE_SCHEMA))
				{
					databaseVersionManager.executeScriptFile(schema+"/"+dialectString+"/"+"markOffline.sql");
					databaseVersionManager.executeScriptFile(schema+"/"+dialectString+"/"+"executeMeAlways_storage.sql");
				}
				
				// updateDatabaseSchema does not use the callback's result.
				return null;
			}
		});
	}


	/**
	 * Keeps the text after the last dot and lower-cases it, so
	 * "org.hibernate.dialect.MySQLDialect" gives "mysqldialect". With no dot, lastIndexOf returns
	 * -1 and the whole string is kept, lower-cased.
	 */
	private String trimDialect(String dialect) {
		int index = dialect.lastIndexOf('.');
		return dialect.substring(index+1).toLowerCase();
	}

}
