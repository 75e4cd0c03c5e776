// Stand-in for the IDE host's SdkAdditionalData: marker of the data an SDK type keeps.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
