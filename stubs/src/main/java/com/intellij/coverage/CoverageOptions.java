// Stand-in for the IDE host's CoverageOptions: a language's part of the Coverage settings page (project-level
// coverageOptions extensions).
package com.intellij.coverage;

import javax.swing.JComponent;

public abstract class CoverageOptions {
  public abstract JComponent createOptionsPanel();

  public abstract boolean isModified();

  public abstract void apply();

  public abstract void reset();

  public abstract void disposeUIResources();
}
