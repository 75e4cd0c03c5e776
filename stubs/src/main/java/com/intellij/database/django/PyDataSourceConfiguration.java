// Stand-in for the IDE host's Database plug-in PyDataSourceConfiguration: the options of a data source a Python
// framework declares, with the folder relative paths are read from.
package com.intellij.database.django;

import com.intellij.psi.PsiDirectory;

public abstract class PyDataSourceConfiguration {
  private final PsiDirectory myRoot;

  protected PyDataSourceConfiguration(PsiDirectory root) {
    myRoot = root;
  }

  public PsiDirectory getRoot() {
    return myRoot;
  }

  public abstract String getOption(String key);
}
