// Stand-in for the host Python plug-in's UnixPythonSdkFlavor: the usual interpreters of a Unix root.
package com.jetbrains.python.sdk.flavors;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class UnixPythonSdkFlavor {
  private UnixPythonSdkFlavor() {
  }

  /** usr/bin/python3 and usr/bin/python under the root, those that exist. */
  public static List<Path> getDefaultUnixPythons(Path root) {
    List<Path> result = new ArrayList<>();
    for (String name : new String[]{"usr/bin/python3", "usr/bin/python"}) {
      Path path = root.resolve(name);
      if (Files.isExecutable(path)) result.add(path);
    }
    return result;
  }
}
