// Stand-in for the IDE host's PathMappingSettings: local/remote path pairs; a remote path maps to the local one of
// the longest matching remote prefix (and back).
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

public class PathMappingSettings implements PathMapper {
  private List<PathMapping> myPathMappings;

  public PathMappingSettings() {
    this(new ArrayList<>());
  }

  public PathMappingSettings(List<PathMapping> mappings) {
    myPathMappings = new ArrayList<>(mappings);
  }

  public List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void setPathMappings(List<PathMapping> mappings) {
    myPathMappings = new ArrayList<>(mappings);
  }

  public void addMapping(String local, String remote) {
    myPathMappings.add(new PathMapping(local, remote));
  }

  public void add(PathMapping mapping) {
    myPathMappings.add(mapping);
  }

  public boolean isEmpty() {
    return myPathMappings.isEmpty();
  }

  public boolean canReplaceRemote(String remotePath) {
    return best(remotePath, false) != null;
  }

  public boolean canReplaceLocal(String localPath) {
    return best(localPath, true) != null;
  }

  public String convertToLocal(String remotePath) {
    PathMapping m = best(remotePath, false);
    return m == null ? remotePath : m.getLocalRoot() + remotePath.substring(m.getRemoteRoot().length());
  }

  public String convertToRemote(String localPath) {
    PathMapping m = best(localPath, true);
    return m == null ? localPath : m.getRemoteRoot() + localPath.substring(m.getLocalRoot().length());
  }

  private PathMapping best(String path, boolean local) {
    PathMapping best = null;
    for (PathMapping m : myPathMappings) {
      String root = local ? m.getLocalRoot() : m.getRemoteRoot();
      if (root == null || root.isEmpty()) continue;
      // This stub compares roots and paths only with '/' and leaves backslashes as they are, while
      // the host's PathMappingSettings first converts paths to '/' form. So on Windows-style input
      // such as C:\src\a.py, a root written as C:/src does not match here.
      String r = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
      if ((path.equals(r) || path.startsWith(r + "/")) &&
          (best == null || r.length() > (local ? best.getLocalRoot() : best.getRemoteRoot()).length())) {
        best = m;
      }
    }
    return best;
  }

  /** One local root and the remote root it stands for. */
  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() {
    }

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() { return myLocalRoot; }
    public void setLocalRoot(String root) { myLocalRoot = root; }
    public String getRemoteRoot() { return myRemoteRoot; }
    public void setRemoteRoot(String root) { myRemoteRoot = root; }

    /** Whether the local path is the local root or under it. */
    public boolean canReplaceLocal(String localPath) {
      if (myLocalRoot == null || myLocalRoot.isEmpty() || localPath == null) return false;
      String root = myLocalRoot.endsWith("/") ? myLocalRoot.substring(0, myLocalRoot.length() - 1) : myLocalRoot;
      return localPath.equals(root) || localPath.startsWith(root + "/");
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof PathMapping m && java.util.Objects.equals(myLocalRoot, m.myLocalRoot) &&
             java.util.Objects.equals(myRemoteRoot, m.myRemoteRoot);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(myLocalRoot, myRemoteRoot);
    }

    @Override
    public String toString() {
      return myLocalRoot + "=" + myRemoteRoot;
    }
  }
}
