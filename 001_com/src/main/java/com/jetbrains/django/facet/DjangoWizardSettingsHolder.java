package com.jetbrains.django.facet;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.templateLanguages.TemplateSettingsHolder;

/**
 * What the new-project wizard and "Add Framework Support" ask for a Django project: its name, the first application,
 * the templates folder and language, whether the admin stays on, and the interpreter (or a folder holding Django).
 */
public class DjangoWizardSettingsHolder extends TemplateSettingsHolder {
  /**
   * All fields except myEnableAdmin stay null until the wizard or the framework dialog sets them.
   */
  private String myProjectName;
  private String myApplicationName;
  /**
   * The admin is on unless the user turns it off.
   */
  private boolean myEnableAdmin = true;
  private Sdk mySdk;
  /**
   * A folder holding Django, which the wizard can give in place of an interpreter.
   */
  private String mySdkFolder;

  public String getProjectName() {
    return myProjectName;
  }

  public void setProjectName(String projectName) {
    myProjectName = projectName;
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public void setApplicationName(String applicationName) {
    myApplicationName = applicationName;
  }

  public boolean isEnableAdmin() {
    return myEnableAdmin;
  }

  public void setEnableAdmin(boolean enableAdmin) {
    myEnableAdmin = enableAdmin;
  }

  public void setSdk(Sdk sdk) {
    mySdk = sdk;
  }

  public void setSdkFolder(String sdkFolder) {
    mySdkFolder = sdkFolder;
  }
}
