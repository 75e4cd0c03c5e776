// Stand-in for the host Python plug-in's PythonConsoleRemoteProcessCreator: starts the Python console on remote
// interpreters of one credentials type.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;

public interface PythonConsoleRemoteProcessCreator<T> {
  ExtensionPointName<PythonConsoleRemoteProcessCreator<?>> EP_NAME = ExtensionPointName.create("Pythonid.remoteConsoleProcessCreator");

  CredentialsType<T> getCredentialsType();

  RemoteConsoleProcessData createRemoteConsoleProcess(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                                      PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers, T credentials)
    throws ExecutionException;
}
