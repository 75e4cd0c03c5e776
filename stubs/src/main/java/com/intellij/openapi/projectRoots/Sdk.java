// Stand-in for the IDE host's Sdk: a named interpreter with a home path and additional data.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  String getVersionString();

  SdkTypeId getSdkType();

  SdkAdditionalData getSdkAdditionalData();

  SdkModificator getSdkModificator();
}
