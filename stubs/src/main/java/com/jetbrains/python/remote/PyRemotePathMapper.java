// Stand-in for the host Python plug-in's PyRemotePathMapper: path mappings of a remote interpreter, by kind.
package com.jetbrains.python.remote;

import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;

public class PyRemotePathMapper implements PathMapper {
  private final PathMappingSettings mySettings = new PathMappingSettings();

  public void addMapping(String local, String remote) {
    mySettings.addMapping(local, remote);
  }

  public void addMapping(String local, String remote, PyPathMappingType type) {
    mySettings.addMapping(local, remote);
  }

  public void addAll(java.util.Collection<PathMappingSettings.PathMapping> mappings, PyPathMappingType type) {
    for (PathMappingSettings.PathMapping mapping : mappings) mySettings.addMapping(mapping.getLocalRoot(), mapping.getRemoteRoot());
  }

  public enum PyPathMappingType {
    SYS_PATH, USER_DEFINED, REPLICATED_FOLDER
  }

  @Override public boolean isEmpty() { return mySettings.isEmpty(); }
  @Override public boolean canReplaceLocal(String localPath) { return mySettings.canReplaceLocal(localPath); }
  @Override public String convertToLocal(String remotePath) { return mySettings.convertToLocal(remotePath); }
  @Override public boolean canReplaceRemote(String remotePath) { return mySettings.canReplaceRemote(remotePath); }
  @Override public String convertToRemote(String localPath) { return mySettings.convertToRemote(localPath); }
}
