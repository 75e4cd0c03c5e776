// Stand-in for the IDE host's PathMapper: converts paths between this machine and a remote one.
package com.intellij.util;

public interface PathMapper {
  boolean isEmpty();

  boolean canReplaceLocal(String localPath);

  String convertToLocal(String remotePath);

  boolean canReplaceRemote(String remotePath);

  String convertToRemote(String localPath);
}
