// Stand-in for the IDE host's SdkTypeId: the kind of an SDK.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
  String getName();
}
