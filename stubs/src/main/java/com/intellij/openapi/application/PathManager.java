// Stand-in for the IDE host's PathManager: the system folder (property idea.system.path, else under the temp dir).
package com.intellij.openapi.application;

import java.io.File;

public final class PathManager {
  public static String getSystemPath() {
    return System.getProperty("idea.system.path", System.getProperty("java.io.tmpdir") + File.separator + "host-system");
  }
}
