// Stand-in for the IDE host's DuplocatorSettingsEditor: a language's page in the "Locate Duplicates" dialog.
package com.intellij.dupLocator;

import javax.swing.JComponent;

public interface DuplocatorSettingsEditor {
  JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();
}
