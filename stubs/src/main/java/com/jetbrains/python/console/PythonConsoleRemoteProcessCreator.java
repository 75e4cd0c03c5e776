// Stand-in for the host Python plug-in's PythonConsoleRemoteProcessCreator: starts a Python console on one kind of
// remote credentials.
package com.jetbrains.python.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.CredentialsType;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import java.io.IOException;

public interface PythonConsoleRemoteProcessCreator<T> {
  ExtensionPointName<PythonConsoleRemoteProcessCreator<?>> EP_NAME = ExtensionPointName.create("Pythonid.remoteConsoleProcessCreator");

  CredentialsType<T> getCredentialsType();

  RemoteConsoleProcessData createRemoteConsoleProcess(GeneralCommandLine commandLine, PyRemotePathMapper pathMapper, Project project,
                                                      PyRemoteSdkAdditionalDataBase data, String runnerFileFromHelpers, T credentials)
    throws ExecutionException;

  /** A tunnel from the remote side to the local port; creators whose consoles need none keep this. */
  default int createRemoteTunnel(Project project, PyRemoteSdkAdditionalDataBase data, int localPort) throws IOException {
    return localPort;
  }
}
