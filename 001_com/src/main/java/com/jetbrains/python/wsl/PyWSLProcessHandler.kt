package com.jetbrains.python.wsl

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.util.PathMappingSettings

/**
 * Handler of a Python process running in a WSL [distribution]: the debugger, console and profiler reach back through
 * [socketProvider], and paths the process reports are mapped back to Windows through [pathMappings] (else through the
 * distribution's own path mapping).
 */
class PyWSLProcessHandler(commandLine: GeneralCommandLine,
                          val socketProvider: PyWSLSocketProvider,
                          val distribution: WSLDistribution,
                          private val pathMappings: PathMappingSettings) : OSProcessHandler(commandLine) {
  /**
   * Explicit mappings win; the distribution's translation is the fallback, and a path neither can
   * map comes back unchanged.
   */
  fun toLocalPath(remotePath: String): String =
    if (pathMappings.canReplaceRemote(remotePath)) pathMappings.convertToLocal(remotePath)
    else distribution.getWindowsPath(remotePath) ?: remotePath

  /**
   * The same order in reverse: mappings first, then the distribution's WSL path, then the input as
   * is.
   */
  fun toRemotePath(localPath: String): String =
    if (pathMappings.canReplaceLocal(localPath)) pathMappings.convertToRemote(localPath)
    else distribution.getWslPath(localPath) ?: localPath
}
