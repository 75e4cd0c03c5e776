// Stand-in for the IDE host's SdkModificator: edits an SDK and commits the change.
package com.intellij.openapi.projectRoots;

public interface SdkModificator {
  void setName(String name);

  void setHomePath(String path);

  void setVersionString(String version);

  void setSdkAdditionalData(SdkAdditionalData data);

  SdkAdditionalData getSdkAdditionalData();

  void commitChanges();
}
