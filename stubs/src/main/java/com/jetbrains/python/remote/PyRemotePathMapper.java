// Stand-in for the host Python plug-in's PyRemotePathMapper: path mappings of a remote interpreter, by kind.
package com.jetbrains.python.remote;

import com.intellij.util.PathMapper;
import com.intellij.util.PathMappingSettings;

/**
 * This stub drops every PyPathMappingType argument and keeps all mappings in one list, while the
 * plug-in's mapper keeps them per type and tries the types in a fixed order when converting a
 * path.
 */
public class PyRemotePathMapper implements PathMapper {
  private final PathMappingSettings mySettings = new PathMappingSettings();

  /** The kinds of mappings a remote interpreter has. */
  public enum PyPathMappingType { USER_DEFINED, REPLICATED_FOLDER, SYS_PATH, SKELETONS, HELPERS }

  public static PyRemotePathMapper fromSettings(PathMappingSettings settings, PyPathMappingType type) {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    if (settings != null) for (PathMappingSettings.PathMapping m : settings.getPathMappings()) mapper.addMapping(m.getLocalRoot(), m.getRemoteRoot());
    return mapper;
  }

  public void addMapping(String local, String remote) {
    mySettings.addMapping(local, remote);
  }

  public void addMapping(String local, String remote, PyPathMappingType type) {
    mySettings.addMapping(local, remote);
  }

  public void addAll(java.util.Collection<PathMappingSettings.PathMapping> mappings, PyPathMappingType type) {
    for (PathMappingSettings.PathMapping mapping : mappings) mySettings.addMapping(mapping.getLocalRoot(), mapping.getRemoteRoot());
  }

  @Override public boolean isEmpty() { return mySettings.isEmpty(); }
  @Override public boolean canReplaceLocal(String localPath) { return mySettings.canReplaceLocal(localPath); }
  @Override public String convertToLocal(String remotePath) { return mySettings.convertToLocal(remotePath); }
  @Override public boolean canReplaceRemote(String remotePath) { return mySettings.canReplaceRemote(remotePath); }
  @Override public String convertToRemote(String localPath) { return mySettings.convertToRemote(localPath); }

  public java.util.List<String> convertToRemote(java.util.Collection<String> paths) {
    java.util.List<String> result = new java.util.ArrayList<>();
    for (String path : paths) result.add(convertToRemote(path));
    return result;
  }
}
