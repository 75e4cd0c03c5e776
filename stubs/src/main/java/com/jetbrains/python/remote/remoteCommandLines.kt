// Stand-in for the host Python plug-in's remote command-line patcher: only what this plug-in calls.
@file:JvmName("RemoteCommandLines")
package com.jetbrains.python.remote

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.remote.RemoteSdkException

/** Points the debugger, profiler and coverage parameters at the remote helpers; the stand-in command line has none. */
@Throws(RemoteSdkException::class)
fun patchRemoteCommandLineIfNeeded(commandLine: GeneralCommandLine, interpreterPath: String?, helpersPath: String,
                                   socketProvider: PyRemoteSocketToLocalHostProvider, pathMapper: PyRemotePathMapper) {
}
