/*
 * Starts and runs Python processes for remote SDKs whose connection type is Docker. supports()
 * selects this manager by comparing the SDK's connection type with the Docker credentials type
 * instance. The start and execute methods each derive Docker connection data from the SDK's
 * additional data and pass it to PyDockerProcessUtil, which does the actual work. The first call
 * returns a live process handler, while the second waits for and returns the collected process
 * output.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerProcessStarterManager implements PyRemoteProcessStarterManager {
  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // This is an identity comparison against the shared instance, so only SDKs configured with
    // that exact type object match.
    return sdkAdditionalData.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public PyRemoteProcessHandler startRemoteProcess(@Nullable Project project,
                                                   @NotNull GeneralCommandLine commandLine,
                                                   @NotNull PythonRemoteInterpreterManager manager,
                                                   @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                                   @NotNull PyRemotePathMapper pathMapper
  ) throws ExecutionException, InterruptedException {
    // The connection data is rebuilt from the SDK data on every call, and the path mapper goes
    // along so that local paths in the command line can be translated for the container.
    final PyRemoteProcessHandler processHandler = PyDockerProcessUtil
      .startDockerProcess(project, PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData), commandLine, pathMapper);
    return processHandler;
  }

  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project,
                                            @NotNull String[] command,
                                            @Nullable String workingDir,
                                            @NotNull PythonRemoteInterpreterManager manager,
                                            @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull PyRemotePathMapper pathMapper,
                                            boolean askForSudo, boolean checkHelpers) throws ExecutionException, InterruptedException {

    // The command array, working directory and askForSudo flag are forwarded as given, and the
    // path mapper is passed for path translation.
    final ProcessOutput output = PyDockerProcessUtil
      .getProcessOutput(project, PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData), pathMapper, command, workingDir,
                        askForSudo);
    return output;
  }

  @Override
  public String getFullInterpreterPath(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) throws ExecutionException, InterruptedException {
    return null;
  }
}
