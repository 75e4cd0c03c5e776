// Stand-in for the IDE host's PathMapper: converts paths between this machine and a remote one.
package com.intellij.util;

public interface PathMapper {
  default boolean isEmpty() {
    return false;
  }

  default boolean canReplaceLocal(String localPath) {
    return true;
  }

  String convertToLocal(String remotePath);

  default boolean canReplaceRemote(String remotePath) {
    return true;
  }

  String convertToRemote(String localPath);
}
