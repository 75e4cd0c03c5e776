// Stand-in for the host Python plug-in's PyRemoteInterpreterCommandLineUtil: a local command line as the remote
// interpreter runs it: the interpreter path first, the mapped paths of the other arguments and the working dir.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;

public final class PyRemoteInterpreterCommandLineUtil {
  private PyRemoteInterpreterCommandLineUtil() {
  }

  public static Pair<String[], String> buildRemoteCommandLine(PyRemotePathMapper pathMapper, String[] command, String workingDir,
                                                              String interpreterPath) {
    String[] result = new String[command.length];
    for (int i = 0; i < command.length; i++) {
      result[i] = i == 0 ? interpreterPath : map(pathMapper, command[i]);
    }
    return Pair.create(result, workingDir == null ? null : map(pathMapper, workingDir));
  }

  private static String map(PyRemotePathMapper pathMapper, String path) {
    return pathMapper.canReplaceLocal(path) ? pathMapper.convertToRemote(path) : path;
  }
}
