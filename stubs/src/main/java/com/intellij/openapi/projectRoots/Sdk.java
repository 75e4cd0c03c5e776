// Stand-in for the IDE host's Sdk: a named interpreter with a home path and additional data.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  default com.intellij.openapi.roots.RootProvider getRootProvider() {
    return new com.intellij.openapi.roots.RootProvider() {
    };
  }

  String getVersionString();

  SdkTypeId getSdkType();

  SdkAdditionalData getSdkAdditionalData();

  SdkModificator getSdkModificator();
}
