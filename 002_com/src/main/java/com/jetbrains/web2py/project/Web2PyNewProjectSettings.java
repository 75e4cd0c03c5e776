/*
 * Holds the two Web2Py choices from the new-project dialog, a local Web2Py folder and an
 * application name, on top of the inherited Python project settings.
 */
package com.jetbrains.web2py.project;

import com.jetbrains.python.newProject.PyNewProjectSettings;

public class Web2PyNewProjectSettings extends PyNewProjectSettings {
  private String myWeb2PyFolder;
  private String myApplicationName;

  public String getWeb2PyFolder() {
    return myWeb2PyFolder;
  }

  public void setWeb2PyFolder(String web2PyFolder) {
    myWeb2PyFolder = web2PyFolder;
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public void setApplicationName(String applicationName) {
    myApplicationName = applicationName;
  }
}
