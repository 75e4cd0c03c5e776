/*
 * Runs Python commands inside a Docker Compose service for SDKs whose connection type is Docker
 * Compose. startRemoteProcess first rewrites a local command line: it adds unbuffered output,
 * patches the debugger, profiler and coverage parameters, and maps paths to container paths. It
 * then builds a compose "up" command with volume bindings and the helpers shared volume, and wraps
 * it in a process handler. executeRemoteProcess instead runs a one-off compose "run" command and
 * waits for its captured output. Both read connection data from the SDK settings, create a Docker
 * runtime for its account, and rethrow Docker failures through DockerUtil helpers.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterCommandLineUtil;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.remote.PyDockerComposeProcessHandler;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeProcessStarterManager implements PyRemoteProcessStarterManager {
  private static final Logger LOG = Logger.getInstance(DockerComposeProcessStarterManager.class);

  @NotNull
  public static DockerComposeProcessStarterManager getInstance() {
    // Looks up the registered extension of exactly this class through the EP_NAME extension point
    // inherited from the implemented interface.
    return EP_NAME.findExtension(DockerComposeProcessStarterManager.class);
  }

  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Identity comparison with the singleton credentials type, so only Docker Compose SDKs are
    // handled by this starter.
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                           @NotNull GeneralCommandLine commandLine,
                                           @NotNull final PythonRemoteInterpreterManager manager,
                                           @NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                           @NotNull final PyRemotePathMapper pathMapper) throws ExecutionException, InterruptedException {
    // Extra path mappings travel on the command line as user data and may be null;
    // setupVolumeBinds accepts null.
    PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    // The "Exe Options" group is optional; when it is absent, no unbuffered flag is added here,
    // though the environment still gets the unbuffered variable below.
    ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exeGroup);
    }
    PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();
    ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // Each tool group is patched only when it exists and has parameters. The debugger and profiler
    // patches receive the socket provider, while the coverage patch does not.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchDebugParams(data.getHelpersPath(), dockerSocketProvider, debugParams);
    }
    ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profileParams, commandLine.getWorkDirectory(), pathMapper);
    }
    ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), pathMapper);
    }

    // Remapping runs after the tool patches and before the command list is read, so the patched
    // parameters are also converted to container paths.
    PyCommandLineStateUtil.remap(data.getInterpreterPath(), commandLine, pathMapper);

    if (commandLine.getWorkDirectory() != null) {
      // The local working directory is replaced by its container path; the value is read again
      // just below.
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // The command is taken only after every patch and remap, so any change to commandLine after
    // this line would not reach the container.
    final String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    String workingDir =  commandLine.getWorkDirectory() != null ?
                         commandLine.getWorkDirectory().getPath() : null;


    VolumesBuilder volumesBinds = setupVolumeBinds(project, additionalMappings);
    // Returns a pair: the final command array (first) and the working directory (second), which
    // feed withCommand and withWorkingDir.
    Pair<String[], String> commandWithWorkingDir = PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper,
                                                                                            command,
                                                                                            workingDir,
                                                                                            data.getInterpreterPath());
    // Starts from the command line's environment, then sets the unbuffered variable before it is
    // passed to the up command.
    Map<String, String> env = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(env);
    try {
      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);

      // Compose files, compose envs and the service name come from the SDK credentials. Volume
      // bindings are deduplicated by container path before they are passed on.
      ComposeServiceUpCmd upServicesCmd = serviceClient.upServicesCmd()
        .withConfigurationPath(data.getComposeFilePaths())
        .withEnvs(data.getEnvs())
        .withServiceName(data.getComposeServiceName())
        .withEnvironment(env)
        .withCommand(commandWithWorkingDir.getFirst())
        .withWorkingDir(commandWithWorkingDir.getSecond())
        .withSharedVolume(helpersSharedVolume)
        .withVolumes(removeRepeatedContainerPaths(volumesBinds.build()));

      // The handler gets the built compose command line plus the path mapper and socket provider
      // used for the patches above.
      return new PyDockerComposeProcessHandler(
        upServicesCmd.buildCommandLine(),
        pathMapper,
        dockerSocketProvider);
    }
    catch (WrappedInternalServerErrorException e) {
      // Internal server errors and remote or IO failures go through separate DockerUtil
      // propagation helpers.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  @NotNull
  public static VolumesBuilder setupVolumeBinds(@Nullable Project project, @Nullable PathMappingSettings additionalMappings) throws RemoteSdkException {
    // Without a project no default container settings exist, so only the additional mappings
    // contribute bindings.
    DockerContainerSettings containerSettings = project != null ? DockerContainerSettings.defaultSettings(project) : null;
    VolumesBuilder volumesBinds = DockerProcessUtil.setupVolumesBinds(additionalMappings, containerSettings);
    return volumesBinds;
  }

  @NotNull
  public static DockerVolumeBinding[] removeRepeatedContainerPaths(@NotNull DockerVolumeBinding[] bindings) {
    List<DockerVolumeBinding> bindingList = new ArrayList<>();
    Set<String> containerPaths = new HashSet<>();
    for (DockerVolumeBinding binding : bindings) {
      if (!containerPaths.contains(binding.getContainerPath())) {
        bindingList.add(binding);
        containerPaths.add(binding.getContainerPath());
      }
    }

    DockerVolumeBinding[] uniqueBindings = bindingList.toArray(new DockerVolumeBinding[0]);
    return uniqueBindings;
  }

  @NotNull
  @Override
  public ProcessOutput executeRemoteProcess(@Nullable Project project,
                                            @NotNull String[] command,
                                            @Nullable String workingDir,
                                            @NotNull final PythonRemoteInterpreterManager manager,
                                            @NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData,
                                            @NotNull final PyRemotePathMapper pathMapper,
                                            boolean askForSudo,
                                            boolean checkHelpers) throws ExecutionException, InterruptedException {

    PyDockerComposeProcessConnectionData data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData);

    Pair<String[], String> commandWithWorkingDir = PyRemoteInterpreterCommandLineUtil.buildRemoteCommandLine(pathMapper,
                                                                                            command,
                                                                                            workingDir,
                                                                                            data.getInterpreterPath());

    // No caller environment is available here, so the map holds only the unbuffered variable.
    Map<String, String> env = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(env);

    try {
      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);

      // Unlike the up command, the run command binds no extra volumes. It asks for its container
      // to be removed and sets no restart policy.
      ComposeServiceRunCmd runServiceCmd =
        serviceClient.runServiceCmd()
          .withConfigurationPath(data.getComposeFilePaths())
          .withEnvs(data.getEnvs())
          .withRemove(true)
          .withServiceName(data.getComposeServiceName())
          .withCommand(commandWithWorkingDir.getFirst())
          .withWorkingDir(commandWithWorkingDir.getSecond())
          .withEnvironment(env)
          .withSharedVolume(helpersSharedVolume)
          .withRestartPolicy(RestartPolicy.noRestart());

      // execute starts the compose process; CapturingProcessRunner then blocks until it exits and
      // returns its collected output and exit code.
      return new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
    }
    catch (ProcessNotCreatedException e) {
      // A process that could not even be created is reported to the user before being rethrown as
      // a remote SDK failure.
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(project, e);
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      // The wrapped exception is unwrapped with InterruptedException as the cause type to look
      // for; whatever the helper returns is cast back and thrown.
      throw (UndeclaredThrowableException) DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }
  }

  @Override
  public String getFullInterpreterPath(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData)
    throws ExecutionException, InterruptedException {
    return null;
  }
}
