// Stand-in for the host Python plug-in's BuildoutCfgSection: a [section] of buildout.cfg.
package com.jetbrains.python.buildout.config.psi.impl;

public class BuildoutCfgSection {
  /**
   * Always null in this stub; the plug-in returns the option's value.
   */
  public String getOptionValue(String option) {
    return null;
  }

  public String getHeaderName() {
    return null;
  }
}
