// Stand-in for the host Python plug-in's PySshCommandLineStateUtil: the debugger, profiler and coverage parameters of
// a remote run (the debugger connects back through the socket provider; the others stay as they are).
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import java.io.File;
import java.util.List;

public final class PySshCommandLineStateUtil {
  private PySshCommandLineStateUtil() {
  }

  public static void patchDebugParams(String helpersPath, PyRemoteSocketToLocalHostProvider socketProvider, ParamsGroup debugParams)
    throws RemoteSdkException {
    List<String> parameters = debugParams.getParameters();
    parameters.set(0, new RemoteFile(helpersPath, "pydev/pydevd.py").getPath());
    int portIndex = parameters.indexOf("--port");
    if (portIndex >= 0 && portIndex + 1 < parameters.size()) {
      Pair<String, Integer> socket;
      try {
        socket = socketProvider.getRemoteSocket(Integer.parseInt(parameters.get(portIndex + 1)));
      }
      catch (Exception e) {
        throw new RemoteSdkException(e.getMessage(), e);
      }
      parameters.set(portIndex + 1, String.valueOf(socket.getSecond()));
      int clientIndex = parameters.indexOf("--client");
      if (clientIndex >= 0 && clientIndex + 1 < parameters.size()) parameters.set(clientIndex + 1, socket.getFirst());
    }
  }

  /**
   * The body is empty in this stub, so the profiler parameters keep their local port and paths,
   * while the plug-in points them at the remote socket and the mapped paths.
   */
  public static void patchProfileParams(String interpreterPath, PyRemoteSocketToLocalHostProvider socketProvider, ParamsGroup profileParams,
                                        File workDirectory, PyRemotePathMapper pathMapper) {
  }

  /**
   * The body is empty in this stub, so the coverage parameters keep their local paths, while the
   * plug-in maps them to the remote side.
   */
  public static void patchCoverageParams(String interpreterPath, ParamsGroup coverageParams, File workDirectory,
                                         PyRemotePathMapper pathMapper) {
  }
}
