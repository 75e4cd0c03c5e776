/*
 * Starts a Python debug, profiler or coverage run inside a Docker Compose service and connects the
 * debugger to it. executeDebuggingScript gives the run state a process starter lambda. When that
 * lambda runs, startDockerComposeProcess maps the local command line onto container paths and
 * patches its debugger, profiler and coverage parameter groups. It then builds a compose "up"
 * command for the configured service with helpers volume, volume binds and the debug server port
 * published, and wraps it in a compose process handler. appliesTo limits the factory to SDKs with
 * compose credentials.
 */
package com.jetbrains.python.docker.compose.debugger;

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.docker.debugger.PyDockerDebugSessionFactoryBase;
import com.jetbrains.python.docker.remote.PyDockerComposeProcessHandler;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeDebugSessionFactory extends PyDockerDebugSessionFactoryBase {

  @Override
  protected boolean appliesTo(@NotNull Sdk sdk) {
    // Matches only SDKs whose remote credentials are of the Docker Compose credentials type, so
    // SDKs with other credential types are not handled by this factory.
    return appliesTo(sdk, DockerComposeCredentialsType.getInstance());
  }

  @Override
  @NotNull
  protected PyDebugProcess createDebugProcess(@NotNull XDebugSession session,
                                              @NotNull ExecutionResult result,
                                              @NotNull String host,
                                              int port) {
    // The anonymous subclass changes only detaching; console, process handler, host and port come
    // straight from the execution result and arguments.
    PyDebugProcess debugProcess = new PyDebugProcess(session,
                                                     result.getExecutionConsole(),
                                                     result.getProcessHandler(),
                                                     host,
                                                     port) {
      @Override
      protected void detachDebuggedProcess() {
        ProcessHandler processHandler = getProcessHandler();
        // Detaches from the compose process without waiting for it to end.
        processHandler.detachProcess(); // detach from the compose process
      }
    };
    return debugProcess;
  }

  @Override
  @NotNull
  protected ExecutionResult executeDebuggingScript(@NotNull PythonCommandLineState pyState,
                                                   @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                   @NotNull ExecutionEnvironment environment,
                                                   int serverPort) throws ExecutionException {

    Project project = environment.getProject();
    RunProfile runProfile = environment.getRunProfile();
    Executor executor = environment.getExecutor();

    // The compose starter replaces a local launch, so the prepared command line runs in the
    // service container; serverPort is passed both to the patchers and to the starter, which
    // publishes it from the container.
    ExecutionResult result = pyState.execute(executor,
                                             createDockerComposeProcessStarter(project, remoteSdkAdditionalData, serverPort),
                                             createCommandLinePatchers(project, pyState, runProfile, serverPort));
    return result;
  }

  @NotNull
  private PythonCommandLineState.PythonProcessStarter createDockerComposeProcessStarter(@NotNull Project project,
                                                                                        @NotNull PyRemoteSdkAdditionalData additionalData,
                                                                                        int serverPort) {
    // The lambda only captures project, SDK data and port; no Docker call happens until the run
    // state invokes it with the configuration and command line.
    PythonCommandLineState.PythonProcessStarter starter =
      (config, commandLine) -> startDockerComposeProcess(config, commandLine, project, additionalData, serverPort);
    return starter;
  }

  @NotNull
  protected ProcessHandler startDockerComposeProcess(@NotNull AbstractPythonRunConfiguration config,
                                                     @NotNull GeneralCommandLine commandLine,
                                                     @NotNull Project project,
                                                     @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                     int serverPort) throws ExecutionException {
    // The mapper is null when the configuration has no mapping settings; appendBasicMappings
    // receives it as is and adds the mappings derived from the SDK data.
    @SuppressWarnings("UnnecessaryLocalVariable") PyRemotePathMapper mapper = createRemotePathMapper(config);
    mapper = PyRemoteInterpreterManagerImpl.appendBasicMappings(project,
                                                                mapper,
                                                                remoteSdkAdditionalData);

    // These extra mappings, stored on the command line as user data, feed only the volume binds
    // below, not the path mapper.
    PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);

    PyDockerComposeProcessConnectionData processConnectionData =
      PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(remoteSdkAdditionalData);
    // When the "Exe Options" group exists, the interpreter is made unbuffered so its output is not
    // held back inside the container.
    final ParamsGroup exe_options = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exe_options != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exe_options);
    }
    final PyRemoteSocketToLocalHostProvider remoteSocketProvider = processConnectionData.getPyRemoteSocketToLocalHostProvider();

    final ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // Each group is patched only when present and non-empty; a plain debug run leaves profiler and
    // coverage parameters untouched, while the debugger parameters are pointed at the helpers path
    // inside the container.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      PyDockerProcessUtil.patchDebugParams(processConnectionData.getHelpersPath(), debugParams);
    }
    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil
        .patchProfileParams(processConnectionData.getInterpreterPath(), remoteSocketProvider, profileParams,
                            commandLine.getWorkDirectory(), mapper);
    }

    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil
        .patchCoverageParams(processConnectionData.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), mapper);
    }

    // Runs after the group patches so that the remaining local paths in the command line,
    // including any left by those patches, are converted with the same mapper.
    PyCommandLineStateUtil.remap(processConnectionData.getInterpreterPath(), commandLine, mapper);

    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(mapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // Flattens executable and all parameters into one string array, the form
    // buildRemoteCommandLine expects.
    final String[] localCommand = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));

    final String workingDir = commandLine.getWorkDirectory() != null ? commandLine.getWorkDirectory().getPath() : null;

    // Volume binds come only from the additional mappings attached to the command line.
    @SuppressWarnings("UnnecessaryLocalVariable") VolumesBuilder volumesBinds =
      DockerComposeProcessStarterManager.setupVolumeBinds(project, additionalMappings);

    // The pair's first element becomes the container command and its second the container working
    // directory in the compose command below.
    Pair<String[], String> remoteOptionsFromParameters =
      RemoteProcessUtil.buildRemoteCommandLine(mapper, localCommand, workingDir, processConnectionData.getInterpreterPath());

    // A new map is built, so setting the unbuffered variable does not change the command line's
    // own environment.
    Map<String, String> envs = ContainerUtil.newHashMap(commandLine.getEnvironment());
    PythonEnvUtil.setPythonUnbuffered(envs);

    ProcessHandler processHandler;
    try {
      // dockerized compose connection
      RemoteDockerRuntime docker = RemoteDockerRuntime.create(processConnectionData.getAccount(), project);
      SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(docker);
      DockerComposeServiceClient composeServiceClient = DockerComposeServiceClient.getInstance(docker);
      // The port entry uses the same number on both sides on all interfaces: for serverPort 50000
      // the service publishes port 50000 as 50000. Repeated container paths are removed from the
      // binds so each container path is mounted once.
      ComposeServiceUpCmd upServicesCmd =
        composeServiceClient.upServicesCmd().withConfigurationPath(processConnectionData.getComposeFilePaths())
          .withEnvs(processConnectionData.getEnvs())
          .withServiceName(processConnectionData.getComposeServiceName())
          .withEnvironment(envs).withCommand(remoteOptionsFromParameters.getFirst())
          .withWorkingDir(remoteOptionsFromParameters.getSecond())
          .withSharedVolume(helpersSharedVolume)
          .withVolumes(DockerComposeProcessStarterManager.removeRepeatedContainerPaths(volumesBinds.build()))
          .withPorts(Collections.singletonList(new DockerComposePort("0.0.0.0", serverPort, serverPort)));


      // The handler runs the built compose command line and keeps the mapper and socket provider
      // for translating paths and sockets of the running process.
      processHandler = new PyDockerComposeProcessHandler(upServicesCmd.buildCommandLine(), mapper,
                                                         remoteSocketProvider);
    }
    catch (WrappedInternalServerErrorException e) {
      // Docker server errors and remote or I/O failures are turned by the DockerUtil helpers into
      // the exceptions thrown from this method instead of leaking Docker-specific types.
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }

    // Attached before returning so the exit code is reported in the console when the compose
    // process ends.
    ProcessTerminatedListener.attach(processHandler);
    return processHandler;
  }

  @Nullable
  private static PyRemotePathMapper createRemotePathMapper(AbstractPythonRunConfiguration<?> config) {
    // Without mapping settings no mapper is built and null is returned; otherwise the settings
    // become a user-defined mapping.
    if (config.getMappingSettings() == null) return null;

    return PyRemotePathMapper.fromSettings(config.getMappingSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
  }

  @Override
  protected void configureExtraDebugParameters(@NotNull Project project,
                                               int serverLocalPort,
                                               @NotNull GeneralCommandLine cmd) {
    // nothing extra
  }
}
