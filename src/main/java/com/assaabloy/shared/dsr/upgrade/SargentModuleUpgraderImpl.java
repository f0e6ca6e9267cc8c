/*
 * Upgrades the Sargent module's tables by routing a target version to a per-step method, logging
 * progress and turning any failure into an unchecked exception.
 */
package com.assaabloy.shared.dsr.upgrade;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SargentModuleUpgraderImpl implements ModuleUpgrader {
  private static final Logger LOGGER = LogManager.getLogger(SargentModuleUpgraderImpl.class);

  private DataSource dataSource;
  private String dialect;

  public SargentModuleUpgraderImpl(DataSource dataSource, String dialect) {
    this.dataSource = dataSource;
    this.dialect = dialect;
  }

  @Override
  public void upgrade(int version) {
    LOGGER.debug("Upgrade of Sargent module tables for version " + version + " in process");
    try {
      // Only version 2 has a step; any other version reaches the empty default and returns with no
      // changes.
      switch (version) {
      case 2:
        upgrade1to2();
        break;
      default:
      }
    } catch (Exception e) {
        LOGGER.error("Upgrade of Sargent module tables failed for version " + version);
      // Wrapping keeps the original cause while fitting upgrade's signature, which declares no
      // checked exceptions.
      throw new RuntimeException(e);
    }
  }

  private void upgrade1to2() {
  }
}
