// Stand-in for the IDE host's Sdk: an interpreter by name and home path, its type and additional data.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  String getVersionString();

  SdkTypeId getSdkType();

  SdkAdditionalData getSdkAdditionalData();

  SdkModificator getSdkModificator();
}
