/*
 * Extension helpers that tell whether a Python SDK runs inside WSL, read its distribution from the
 * WSL connection credentials, and turn Windows paths into WSL paths. startWslProcess and the
 * private getWslOutput both go through startWslProcessImpl. That function resolves the
 * distribution and patches the command line for helpers and path mappings. It then rewrites
 * parameters, environment and working directory into WSL form and wraps the result in a
 * PyWSLProcessHandler. isWsl1 builds on getWslOutput by running uname inside the distribution.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.wsl.WSLCommandLineOptions
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslPath
import com.intellij.execution.wsl.target.WslTargetEnvironmentConfiguration
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteSdkException
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.intellij.wsl.remoteSdk.WSLCredentialsType
import com.jetbrains.extensions.python.runUnderProgress
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.Result
import com.jetbrains.python.remote.patchRemoteCommandLineIfNeeded
import com.jetbrains.python.remote.PyRemoteInterpreterUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.sdk.rootManager
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import java.io.File

/**
 * Returns the distro reflected by this WSL SDK, or validation error message
 */
val Sdk.distribution: Result<WSLDistribution, String>?
  get() {
    // A null result means the SDK is not a remote one, which callers can tell apart from a Failure
    // meaning remote but not WSL.
    val sdkData = sdkAdditionalData as? PyRemoteSdkAdditionalDataBase ?: return null
    return sdkData.getDistribution()
  }

/**
 * Only these two kinds of additional data can report WSL; any other value, including null, gives
 * false.
 */
fun Sdk.isWsl(): Boolean =
  when (val it = getSdkAdditionalData()) {
    is PyRemoteSdkAdditionalData -> it.isWsl()
    is PyTargetAwareAdditionalData -> it.isWsl()
    else -> false
  }

val PyRemoteSdkAdditionalDataBase.wslCredentials: WSLCredentialsHolder?
  get() {
    // The safe cast yields null for non-WSL credentials, which getDistribution turns into a
    // Failure.
    return connectionCredentials().credentials as? WSLCredentialsHolder?
  }


fun PyRemoteSdkAdditionalDataBase.getDistribution(): Result<WSLDistribution, @NlsContexts.DialogMessage String> {
  val creds = wslCredentials
  return if (creds != null) {
    Result.Success(creds.distribution)
  }
  else {
    Result.Failure(PythonWslBundle.message("wsl.remote.type.expected"))
  }
}

fun WSLDistribution.toRemotePath(localPath: String): String =
  localPath.split(File.pathSeparatorChar).joinToString(":") {
    getWslPath(it) ?: it
  }


fun PyTargetAwareAdditionalData.isWsl() = targetEnvironmentConfiguration is WslTargetEnvironmentConfiguration


/**
 * Compares the connection type against the WSL credentials type instance.
 */
fun PyRemoteSdkAdditionalDataBase.isWsl() = remoteConnectionType == WSLCredentialsType.getInstance()

/**
 * Public entry point that passes every argument through unchanged to startWslProcessImpl.
 */
fun startWslProcess(project: Project?,
                    commandLine: GeneralCommandLine,
                    sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                    sudo: Boolean,
                    remoteWorkDir: String? = null,
                    patchExe: Boolean = true): PyWSLProcessHandler = startWslProcessImpl(project,
                                                                                         commandLine,
                                                                                         sdkAdditionalData,
                                                                                         sudo,
                                                                                         remoteWorkDir,
                                                                                         patchExe)

fun isWsl1(project: Project?, sdkAdditionalData: PyRemoteSdkAdditionalDataBase): Boolean {
  // patchExe stays false here, so "uname" itself is the executable rather than the interpreter.
  val out = getWslOutput(project, PythonWslBundle.message("wsl.obtain_version"), sdkAdditionalData, listOf("uname", "-v")).successOrNull
  // A kernel version containing "Microsoft" means WSL1; if the command fails, the result is null
  // and WSL1 is assumed.
  return out?.contains("Microsoft") ?: true
}

/**
 * Exit code 0 gives stdout; any other code gives that code paired with stderr.
 */
private fun getResult(output: ProcessOutput): Result<String, Pair<Int, String>> =
  if (output.exitCode == 0) Result.Success(output.stdout)
  else Result.Failure(Pair(output.exitCode, output.stderr))


private fun getWslOutput(project: Project?,
                         @NlsContexts.DialogTitle progressTitle: String,
                         sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                         command: List<String>,
                         patchExe: Boolean = false): Result<String, Pair<Int, String>> =
  ProgressManager.getInstance().runUnderProgress(progressTitle) {
    // Blocks under the progress title until the process exits, capturing its output.
    CapturingProcessRunner(
      startWslProcessImpl(project, GeneralCommandLine(command), sdkAdditionalData, false, patchExe = patchExe)
    ).runProcess().let(::getResult)
  }


private fun startWslProcessImpl(project: Project?,
                                commandLine: GeneralCommandLine,
                                sdkData: PyRemoteSdkAdditionalDataBase,
                                sudo: Boolean,
                                remoteWorkDir: String? = null,
                                patchExe: Boolean = true): PyWSLProcessHandler {
  // Throws before any command-line change when the SDK is not WSL-backed.
  val distribution = when (val result = sdkData.getDistribution()) {
    is Result.Success -> result.result
    is Result.Failure -> throw ExecutionException(result.error)
  }
  val pathMapper = PyRemotePathMapper.fromSettings(sdkData.pathMappings, PyRemotePathMapper.PyPathMappingType.USER_DEFINED)
  val socketProvider = PyWSLSocketProvider(project, sdkData)
  ProgressManager.getInstance().runUnderProgress(PythonWslBundle.message("wsl.prepare")) {
    try {
      // The helpers root is converted first so the patched command refers to helpers as seen from
      // inside the distribution.
      val remoteHelpersPath = distribution.toRemotePath(PythonHelpersLocator.getHelpersRoot().absolutePath)
      patchRemoteCommandLineIfNeeded(commandLine, sdkData.interpreterPath, remoteHelpersPath, socketProvider, pathMapper)
    }
    catch (e: RemoteSdkException) {
      // A RemoteSdkException is only logged; the process still starts with the command line as it
      // was.
      Logger.getInstance(PyWSLProcessHandler::class.java).warn(e)
    }
  }
  // getWslOutput passes false so its command's first element remains the executable.
  if (patchExe) commandLine.exePath = sdkData.interpreterPath

  // Translate the parameters of each group into WSL paths
  for (group in commandLine.parametersList.paramsGroups) {
    // The parameters are copied before clearAll so the mapped values do not come from the list
    // being emptied.
    val params = ArrayList(group.parameters)
    group.parametersList.clearAll()
    group.parametersList.addAll(params.map { distribution.toRemotePath(it) })
  }

  // Values go through toRemotePath, so path-list variables get their entries converted and joined
  // with ':'.
  commandLine.environment.forEach { (key, value) -> commandLine.environment[key] = distribution.toRemotePath(value) }
  commandLine.workDirectory?.let {
    // A work directory already in Unix form is turned back into a Windows path for the local File;
    // if getWindowsPath returns null, the path is kept.
    if (it.path.startsWith("/")) {
      commandLine.setWorkDirectory(File(distribution.getWindowsPath(it.path) ?: it.path))
    }
  }
  // An explicit remoteWorkDir wins; otherwise the local work directory is translated, or null when
  // there is none.
  val realRemoteWorkDir = remoteWorkDir ?: commandLine.workDirectory?.toString()?.let { distribution.toRemotePath(it) }

  val options = WSLCommandLineOptions()

  options.sudo = sudo
  options.remoteWorkingDirectory = realRemoteWorkDir
  // Runs after all path rewriting so the wrapped command carries the translated arguments, sudo
  // flag and working directory.
  distribution.patchCommandLine(commandLine, project, options)
  val process = PyWSLProcessHandler(commandLine, socketProvider, distribution, sdkData.pathMappings)
  // Ties the socket provider's lifetime to the process.
  PyRemoteInterpreterUtil.closeOnProcessTermination(process, socketProvider)
  // The cast throws ClassCastException if patchProcessHandler returns a handler of another type.
  return distribution.patchProcessHandler(commandLine, process) as PyWSLProcessHandler
}

/**
 * Checks content roots in order and returns the distribution of the first one that parses as a WSL
 * UNC path; null if none does.
 */
val Module.distroThisModuleResidesOn: WSLDistribution?
  get() = rootManager.contentRoots.asSequence().mapNotNull { path -> WslPath.parseWindowsUncPath(path.path)?.distribution }.firstOrNull()
