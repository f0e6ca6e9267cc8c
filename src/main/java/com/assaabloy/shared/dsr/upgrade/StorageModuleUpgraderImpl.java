/*
 * Upgrades the Storage module's tables by version, with the same debug logging and exception
 * wrapping as the Sargent upgrader.
 */
package com.assaabloy.shared.dsr.upgrade;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StorageModuleUpgraderImpl implements ModuleUpgrader {
  private static final Logger LOGGER = LogManager.getLogger(StorageModuleUpgraderImpl.class);

  private DataSource dataSource;
  private String dialect;

  public StorageModuleUpgraderImpl(DataSource dataSource, String dialect) {
    this.dataSource = dataSource;
    this.dialect = dialect;
  }

  @Override
  public void upgrade(int version) {
    LOGGER.debug("Upgrade of Storage module tables for version " + version + " in process");
    try {
      // The switch holds only a default branch, so every version is logged and then returns
      // without work.
      switch (version) {
        default:
      }
    } catch (Exception e) {
        LOGGER.error("Upgrade of Storage module tables failed for version " + version);
      // Rethrowing unchecked passes the cause to callers without needing a throws clause on
      // upgrade.
      throw new RuntimeException(e);
    }
  }
}
