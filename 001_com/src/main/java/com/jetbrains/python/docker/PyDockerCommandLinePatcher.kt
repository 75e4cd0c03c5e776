package com.jetbrains.python.docker

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.remote.PySshCommandLineStateUtil

/**
 * Points the debugger, profiler and coverage parameters of a command line at the helpers and paths inside the
 * container; the debugger and profiler connect back to the IDE through the socket provider.
 */
object PyDockerCommandLinePatcher {
  /**
   * Call this before the process starts: the groups and the work directory are read from
   * commandLine at the time of the call.
   */
  @JvmStatic
  fun patchCommandLineForDocker(commandLine: GeneralCommandLine,
                                connectionData: PyBaseDockerProcessConnectionData,
                                socketProvider: PyRemoteSocketToLocalHostProvider,
                                pathMapper: PyRemotePathMapper) {
    // Each group is patched only when present and non-empty: the patches replace its first parameter.
    val debugParams = commandLine.parametersList.getParamsGroup("Debugger")
    if (debugParams != null && debugParams.parameters.size > 0) {
      PySshCommandLineStateUtil.patchDebugParams(connectionData.helpersPath, socketProvider, debugParams)
    }
    val profileParams = commandLine.parametersList.getParamsGroup("Profiler")
    if (profileParams != null && profileParams.parameters.size > 0) {
      // The profiler and coverage get the interpreter path, the work directory and the mapper; the
      // debugger gets the helpers path instead.
      PySshCommandLineStateUtil.patchProfileParams(connectionData.interpreterPath, socketProvider, profileParams,
                                                   commandLine.workDirectory, pathMapper)
    }
    val coverageParams = commandLine.parametersList.getParamsGroup("Coverage")
    if (coverageParams != null && coverageParams.parameters.size > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(connectionData.interpreterPath, coverageParams, commandLine.workDirectory, pathMapper)
    }
  }
}
