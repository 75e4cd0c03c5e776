// Stand-in for the IDE host's PathMapper.
package com.intellij.util;

public interface PathMapper {
  String convertToLocal(String remotePath);

  String convertToRemote(String localPath);
}
