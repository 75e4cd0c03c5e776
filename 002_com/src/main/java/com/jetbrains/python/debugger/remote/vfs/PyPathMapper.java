package com.jetbrains.python.debugger.remote.vfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Path comparison used to guess which local file a remote one is.
 */
public final class PyPathMapper {
  private PyPathMapper() {
  }

  /**
   * The trailing path components the two paths share, in path order: for {@code /srv/app/pkg/mod.py} and
   * {@code /home/me/app/pkg/mod.py} that is {@code app, pkg, mod.py}. Both '/' and '\' separate components.
   */
  public static String[] intersectFromEnd(String remotePath, String localPath, boolean ignoreCase) {
    // A run of separators splits once; a leading separator leaves an empty first component, and
    // split drops trailing empty ones.
    String[] remote = remotePath.split("[/\\\\]+");
    String[] local = localPath.split("[/\\\\]+");
    List<String> common = new ArrayList<>();
    // Both indexes step back together, so the first mismatch ends the shared tail.
    for (int r = remote.length - 1, l = local.length - 1; r >= 0 && l >= 0; r--, l--) {
      boolean same = ignoreCase ? remote[r].equalsIgnoreCase(local[l]) : remote[r].equals(local[l]);
      // An empty component comes only from the root of an absolute path or an empty path, so it is
      // never counted as shared.
      if (!same || remote[r].isEmpty()) break;
      common.add(local[l]);
    }
    // The components were collected from the end, so they are reversed into path order.
    Collections.reverse(common);
    return common.toArray(new String[0]);
  }
}
