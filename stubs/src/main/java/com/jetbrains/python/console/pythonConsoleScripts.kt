// Stand-in for the host Python plug-in's console command-line helper: only what this plug-in calls.
@file:JvmName("PythonConsoleScripts")
package com.jetbrains.python.console

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

/** Makes the console script listen on a port of its own choosing and print it (server mode). */
fun GeneralCommandLine.setupPythonConsoleScriptInServerMode(sdkAdditionalData: PyRemoteSdkAdditionalDataBase) {
  parametersList.add("--mode=server")
}
