/*
 * Holds new-project template settings plus the chosen scaffold name, read and written through a
 * plain getter and setter.
 */
package com.jetbrains.pyramid.project;

import com.jetbrains.python.templateLanguages.TemplateSettingsHolder;

public class PyramidNewProjectSettings extends TemplateSettingsHolder {

  private String myScaffold;

  public String getScaffold() {
    return myScaffold;
  }

  public void setScaffold(String scaffold) {
    myScaffold = scaffold;
  }
}
