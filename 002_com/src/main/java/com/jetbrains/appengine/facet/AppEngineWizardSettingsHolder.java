package com.jetbrains.appengine.facet;

import org.jetbrains.annotations.Nullable;

/**
 * What the new-project wizard asked for: SDK folder, application id, project name, third-party library
 * ("Django", "Flask" or null for a plain webapp) and templates folder. The SDK folder picked last is remembered
 * as the default for facets created later.
 */
public class AppEngineWizardSettingsHolder {
  /**
   * Static, so shared by all holders: the folder set by the last wizard run becomes the default
   * for later ones.
   */
  private static String ourDefaultAppEngineSdkFolder;

  private String myAppEngineSdkFolder;
  private String myApplicationId;
  private String myProjectName;
  private String myThirdPartyLib;
  private String myTemplatesFolder;

  @Nullable
  public static String getDefaultAppEngineSdkFolder() {
    return ourDefaultAppEngineSdkFolder;
  }

  public String getAppEngineSdkFolder() {
    return myAppEngineSdkFolder;
  }

  public void setAppEngineSdkFolder(String appEngineSdkFolder) {
    myAppEngineSdkFolder = appEngineSdkFolder;
    // Every set also replaces the default, even with null or an empty string.
    ourDefaultAppEngineSdkFolder = appEngineSdkFolder;
  }

  public String getApplicationId() {
    return myApplicationId;
  }

  public void setApplicationId(String applicationId) {
    myApplicationId = applicationId;
  }

  public String getProjectName() {
    return myProjectName;
  }

  public void setProjectName(String projectName) {
    myProjectName = projectName;
  }

  @Nullable
  public String getThirdPartyLib() {
    return myThirdPartyLib;
  }

  public void setThirdPartyLib(@Nullable String thirdPartyLib) {
    myThirdPartyLib = thirdPartyLib;
  }

  @Nullable
  public String getTemplatesFolder() {
    return myTemplatesFolder;
  }

  public void setTemplatesFolder(@Nullable String templatesFolder) {
    myTemplatesFolder = templatesFolder;
  }
}
