// Stand-in for the host Python plug-in's PyRemoteProcessStarterManager: starts Python processes on the remote
// interpreters it supports (the legacy, non-targets path).
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;

public interface PyRemoteProcessStarterManager {
  ExtensionPointName<PyRemoteProcessStarterManager> EP_NAME = ExtensionPointName.create("Pythonid.remoteProcessStarterManager");

  boolean supports(PyRemoteSdkAdditionalDataBase sdkAdditionalData);

  ProcessHandler startRemoteProcess(Project project, GeneralCommandLine commandLine, PythonRemoteInterpreterManager manager,
                                    PyRemoteSdkAdditionalDataBase sdkAdditionalData, PyRemotePathMapper pathMapper)
    throws ExecutionException, InterruptedException;

  ProcessOutput executeRemoteProcess(Project project, String[] command, String workingDir, PythonRemoteInterpreterManager manager,
                                     PyRemoteSdkAdditionalDataBase sdkAdditionalData, PyRemotePathMapper pathMapper, boolean askForSudo,
                                     boolean checkHelpers) throws ExecutionException, InterruptedException;

  String getFullInterpreterPath(PyRemoteSdkAdditionalDataBase sdkAdditionalData) throws ExecutionException, InterruptedException;
}
