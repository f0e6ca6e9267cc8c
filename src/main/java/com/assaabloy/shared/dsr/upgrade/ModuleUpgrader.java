/*
 * Declares the contract each module uses to bring its tables up to a given version.
 */
package com.assaabloy.shared.dsr.upgrade;

public interface ModuleUpgrader {

  void upgrade(int version);

}
