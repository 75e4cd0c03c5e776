// Stand-in for the host Python plug-in's PyCommandLineStateUtil: remaps a command line's paths for a remote run (the
// stand-in leaves it as it is: the remote command line is built with the mappings later).
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;

public final class PyCommandLineStateUtil {
  private PyCommandLineStateUtil() {
  }

  public static void remap(String interpreterPath, GeneralCommandLine commandLine, PyRemotePathMapper pathMapper) {
  }
}
