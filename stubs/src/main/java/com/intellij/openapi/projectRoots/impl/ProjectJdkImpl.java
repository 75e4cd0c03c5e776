// Stand-in for the IDE host's ProjectJdkImpl: an SDK held in memory; its modificator edits it in place.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkTypeId;

public class ProjectJdkImpl implements Sdk, SdkModificator {
  private String myName;
  private final SdkTypeId myType;
  private String myHomePath;
  private String myVersion;
  private SdkAdditionalData myData;

  public ProjectJdkImpl(String name, SdkTypeId type) {
    myName = name;
    myType = type;
  }

  public ProjectJdkImpl(String name, SdkTypeId type, String homePath, String version) {
    this(name, type);
    myHomePath = homePath;
    myVersion = version;
  }

  @Override public String getName() { return myName; }
  @Override public void setName(String name) { myName = name; }
  @Override public String getHomePath() { return myHomePath; }
  @Override public void setHomePath(String path) { myHomePath = path; }
  @Override public String getVersionString() { return myVersion; }
  @Override public void setVersionString(String version) { myVersion = version; }
  @Override public SdkTypeId getSdkType() { return myType; }
  @Override public SdkAdditionalData getSdkAdditionalData() { return myData; }
  @Override public void setSdkAdditionalData(SdkAdditionalData data) { myData = data; }
  /**
   * Unlike the IDE, whose modificator edits a copy that only commitChanges writes back, this one
   * is the SDK itself, so each setter takes effect at once and commitChanges does nothing.
   */
  @Override public SdkModificator getSdkModificator() { return this; }
  @Override public void commitChanges() { }
  @Override public String toString() { return myName; }

  public ProjectJdkImpl(String name, String homePath) {
    this(name, null, homePath, null);
  }
}
