/*
 * Starts Python interpreter processes inside Docker containers for remote SDKs and supplies the
 * PyCharm helpers to those containers through a dedicated helpers image and container.
 * startDockerProcess first rewrites the command line for the container: path mappings, the
 * debugger, profiler and coverage parameter groups, and the working directory. It then hands the
 * command line to createDockerProcess, which builds a deployment config (image, volume binds,
 * environment, ports, network, links, extra hosts) and starts the container. getProcessOutput
 * builds a smaller config for a one-shot command and returns its captured output. The helpers
 * container is found by a name derived from the build version, and is created on first need from a
 * busybox-based helpers image built on the spot.
 */
package com.jetbrains.python.docker;

import com.google.common.net.HostAndPort;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.ExtraHostsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentBuildImageConfig;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.docker.remote.run.runtime.WrappedNotFoundException;
import com.intellij.docker.settings.DockerVolumeBindingConfigurable;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarter;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerProcessUtil {

  private static final Logger LOG = Logger.getInstance(PyDockerProcessUtil.class);

  /**
   * Serves both as the helpers image repository and as the container name prefix: a build version
   * v gives image pycharm_helpers:v and container pycharm_helpers_v.
   */
  public static final String PYCHARM_HELPERS_IMAGE_REPOSITORY = "pycharm_helpers";

  /**
   * Label written into the generated helpers Dockerfile, carrying the helpers version the image
   * was built for.
   */
  public static final String PYCHARM_HELPERS_VERSION_LABEL = "com.jetbrains.pycharm_helpers.version";

  /**
   * Directory inside the helpers image that the local helpers are copied into and that is declared
   * as a volume, so other containers can mount it.
   */
  public static final String PYCHARM_HELPERS_VOLUME_PATH = "/opt/.pycharm_helpers";

  public static final String PYCHARM_HELPERS_SERVICE_NAME = "pycharm_helpers";

  /**
   * Reads container settings and additional mappings from the command line's user data, and both
   * may be absent. It mutates the path mapper and the command line environment before starting the
   * container. Docker and IO failures from any step are converted into RemoteSdkException.
   */
  @NotNull
  public static DockerExecProcess createDockerProcess(@Nullable Project project,
                                                      @NotNull PyRemotePathMapper pathMapper,
                                                      @NotNull PyDockerProcessConnectionData data,
                                                      @NotNull GeneralCommandLine commandLine) throws RemoteSdkException {
    DockerContainerSettings containerSettings = commandLine.getUserData(DockerContainerSettings.KEY);
    PathMappingSettings addingMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    if (addingMappings != null) {
      // Additional mappings are registered as replicated folders here and are also turned into
      // volume binds below, so a mapped local path resolves to the same container path.
      pathMapper.addAll(addingMappings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
    }

    // The unbuffered flag is set on the command line environment before that environment is copied
    // into the EnvsBuilder, which is how it reaches the container.
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvironment());
    DockerExecProcess process;

    try {

      // Boolean.TRUE.equals treats a missing flag as false.
      boolean openForIncomingConnection = Boolean.TRUE.equals(commandLine.getUserData(PyRemoteProcessStarter.OPEN_FOR_INCOMING_CONNECTION));
      DockerCloudConfiguration cloudConfiguration = data.getAccount();
      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(cloudConfiguration, project);

      // Added before the environment is copied below, so the container sees
      // JETBRAINS_REMOTE_RUN=1.
      commandLine.getEnvironment().put("JETBRAINS_REMOTE_RUN", "1");
      // The port builder starts from the web server host and port in the user data, and any
      // bindings from the container settings are appended to it.
      PortsBuilder portsBuilder =
        DockerProcessUtil.getWebServerBindPorts(commandLine.getUserData(PyRemoteProcessStarter.WEB_SERVER_HOST_AND_PORT));
      if (containerSettings != null) {
        portsBuilder.addPortBindings(containerSettings.getPortBindings());
      }

      final PyDockerAgentDeploymentConfigImpl config =
        new PyDockerAgentDeploymentConfigImpl(data.getImage(),
                                              DockerProcessUtil.setupVolumesBinds(addingMappings, containerSettings).build());
      config.withEntrypoint(new String[0]);
      // Depends on the path mapper already holding the additional mappings added above, since the
      // command line is remapped through it.
      config.setupRemoteCommandLine(pathMapper, commandLine, data.getInterpreterPath());

      config.setupHelpers(dockerRuntime);

      // Run configuration variables are added first and container settings variables second, so
      // the latter come after in the builder.
      EnvsBuilder envsBuilder = EnvsBuilder.builder()
        .addEnvs(commandLine.getEnvironment());
      if (containerSettings != null) {
        envsBuilder.addEnvs(containerSettings.getEnvVars());
      }
      // The run configuration's environment goes in first and the container settings' variables
      // after it. The parent environment is not passed through.
      config.withEnvs(envsBuilder.withPassParentEnvironment(false).buildEnvs());
      // Publishing all ports takes precedence: the explicit bindings are then not passed, while
      // the exposed ports below are set in both cases.
      if (containerSettings != null && containerSettings.isPublishAllPorts()) {
        config.withPublishAllPorts(true);
      }
      else {
        config.withPortBindings(portsBuilder.buildPortBindings());
      }

      config.withExposedPorts(portsBuilder.buildExposedPorts());

      // With container settings, a disabled network wins over any network mode, and an empty mode
      // leaves the default network. The incoming-connection flag is only consulted when there are
      // no container settings, and then selects host networking.
      if (containerSettings != null) {
        if (containerSettings.isNetworkDisabled()) {
          config.withNetworkDisabled(true);
        }
        else if (StringUtil.isNotEmpty(containerSettings.getNetworkMode())) {
          config.withNetworkMode(containerSettings.getNetworkMode());
        }
      }
      else if (openForIncomingConnection) {
        //todo: may be we should allow to customize docker network parameters per run config
        config.withNetworkMode("host");
      }
      if (containerSettings != null) {
        config.withLinks(containerSettings.getLinks());
      }
      if (containerSettings != null) {
        config.withExtraHosts(ExtraHostsBuilder.builder().addExtraHosts(containerSettings.getExtraHosts()).build());
      }

      // Exceptions from every step above, including runtime creation and helper setup, are mapped
      // by the catch clauses below.
      process = DockerExecProcess.Factory.startProcessWithRemove(dockerRuntime, config);
    }
    catch (WrappedNotFoundException e) {
      // The image name is passed along so the resulting error can refer to the image that was not
      // found.
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return process;
  }

  /**
   * Static synchronized, so concurrent callers cannot both miss the lookup and create the helpers
   * container twice. An existing container with the version-derived name is reused; otherwise one
   * is created from the helpers image running a shell command, with the image build passed as the
   * initialization step.
   */
  private static synchronized RemoteDockerApplicationRuntime getHelpersContainer(RemoteDockerRuntime dockerRuntime) throws
                                                                                                         IOException,
                                                                                                         ServerRuntimeException {
    final String helpersTag = DockerProcessUtil.getBuildVersion();
    final String imageName = PYCHARM_HELPERS_IMAGE_REPOSITORY + ":" + helpersTag;
    // Uses an underscore where the image name uses a colon, since a colon is not valid in a Docker
    // container name.
    final String containerName = PYCHARM_HELPERS_IMAGE_REPOSITORY + "_" + helpersTag;

    // Because the name includes the build version, a new build version misses here and leads to a
    // fresh container and image.
    RemoteDockerApplicationRuntime applicationRuntime = dockerRuntime.findContainerByName(containerName);
    if (applicationRuntime != null) {
      return applicationRuntime;
    }

    HashMap<String, String> env = ContainerUtil.newHashMap();
    PythonEnvUtil.setPythonUnbuffered(env);
    env.put("JETBRAINS_REMOTE_RUN", "1");

    // No volume binds are given, since the container only holds the helpers volume for others to
    // mount.
    DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(imageName, null)
      .withCommand(DockerProcessUtil.getShContainerCommand())
      .withEnvs(env)
      .withContainerName(containerName);

    return RemoteDockerApplicationRuntime.createWithImageInitialization(dockerRuntime, config, () -> {
      buildHelpersImage(dockerRuntime, imageName, helpersTag);
    });

  }

  /**
   * Makes sure the helpers container exists, then describes its helpers volume by image name,
   * container id, volume path and service name. The image name is recomputed the same way
   * getHelpersContainer computes it.
   */
  @NotNull
  public static SharedVolume getPyCharmHelpersSharedVolume(@NotNull RemoteDockerRuntime dockerRuntime) throws IOException,
                                                                                                              ServerRuntimeException {
    final String helpersTag = DockerProcessUtil.getBuildVersion();
    final String imageName = PYCHARM_HELPERS_IMAGE_REPOSITORY + ":" + helpersTag;
    RemoteDockerApplicationRuntime applicationRuntime = getHelpersContainer(dockerRuntime);
    SharedVolume volume = new SharedVolume(imageName,
                                           applicationRuntime.getContainerId(),
                                           PYCHARM_HELPERS_VOLUME_PATH,
                                           PYCHARM_HELPERS_SERVICE_NAME);
    return volume;
  }

  /**
   * Returns a single read-only volumes-from entry pointing at the helpers container, so a
   * container using it can read the helpers but not change them.
   */
  public static DockerVolumesFrom[] getHelpersContainerVolumesFrom(RemoteDockerRuntime dockerRuntime) throws IOException,
                                                                                                             ServerRuntimeException {
    RemoteDockerApplicationRuntime applicationRuntime = getHelpersContainer(dockerRuntime);
    String containerId = applicationRuntime.getContainerId();
    return new DockerVolumesFrom[]{new DockerVolumesFrom() {
      public String getContainerId() {
        return containerId;
      }

      public boolean isReadOnly() {
        return true;
      }
    }};
  }

  /**
   * Writes a temporary Dockerfile based on busybox, packs it together with the local helpers root
   * into an image archive, and builds the image under the given name.
   */
  private static void buildHelpersImage(@NotNull RemoteDockerRuntime dockerRuntime,
                                        @NotNull final String imageName,
                                        @NotNull String helpersVersion) throws IOException,
                                                                               ServerRuntimeException {
    File dockerfile = FileUtil.createTempFile("pycharm_helpers_", ".dockerfile", true);
    String localHelpersDirectory = PythonHelpersLocator.getHelpersRoot().getPath();

    PrintWriter printWriter = new PrintWriter(dockerfile);
    try {
      printWriter.println("FROM busybox");
      // Records the helpers version on the image, matching the version used in the image tag.
      printWriter.println("LABEL " + PYCHARM_HELPERS_VERSION_LABEL + "=" + helpersVersion);
      //TODO: remove this
      printWriter.println("LABEL com.jetbrains.docker.helper.image=");
      printWriter.println("ENV PYCHARM_HELPERS_DIRECTORY " + PYCHARM_HELPERS_VOLUME_PATH);
      printWriter.println("WORKDIR ${PYCHARM_HELPERS_DIRECTORY}");
      // COPY . copies the build context, which the archive built below assembles from the local
      // helpers root.
      printWriter.println("COPY . ${PYCHARM_HELPERS_DIRECTORY}");
      // Declaring the path as a volume is what lets other containers mount the helpers through
      // volumes-from or the shared volume.
      printWriter.println("VOLUME ${PYCHARM_HELPERS_DIRECTORY}");
    }
    finally {
      printWriter.close();
    }


    File dockerImageArchive = DockerProcessUtil.buildDockerImageArchive(dockerfile, new File[]{new File(localHelpersDirectory)});
    DockerAgentBuildImageConfig config = new DockerAgentBuildImageConfig(imageName, dockerImageArchive, true);
    RemoteDockerApplicationRuntime.create(dockerRuntime, config);
  }


  /**
   * The order of steps matters: mappings are completed first, then the parameter groups and
   * arguments are rewritten through them, then the working directory is converted, and only then
   * is the container started. The returned handler gets the path mapper and the socket provider
   * along with the process.
   */
  public static PyRemoteProcessHandler startDockerProcess(@Nullable Project project,
                                                          @NotNull PyDockerProcessConnectionData data,
                                                          @NotNull GeneralCommandLine commandLine,
                                                          @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    PathMappingSettings addingMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    if (addingMappings != null) {
      pathMapper.addAll(addingMappings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
    }

    DockerContainerSettings containerSettings = commandLine.getUserData(DockerContainerSettings.KEY);

    //TODO: there is another way to process docker storage feature for extending mappings
    if (containerSettings != null) {
      // Host paths of the volume bindings are converted to local paths through the remote server
      // before being mapped to their container paths.
      for (DockerVolumeBindingImpl bind : containerSettings.getVolumeBindings()) {
        pathMapper.addMapping(toLocalPath(data, bind.getHostPath()), bind.getContainerPath(),
                              PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
      }
    }

    // Each named parameter group is patched only when it is present and, for the tool groups,
    // non-empty.
    ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      PythonRemoteInterpreterManager.addUnbuffered(exeGroup);
    }

    PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();

    ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // The debugger script path is replaced with the copy under the helpers path of the connection
    // data.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      patchDebugParams(data.getHelpersPath(), debugParams);
    }

    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profileParams,
                                                   commandLine.getWorkDirectory(), pathMapper);
    }

    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), pathMapper);
    }

    // Remapping runs after all mappings and group patches, so every argument is converted with the
    // complete mapping set.
    PyCommandLineStateUtil.remap(data.getInterpreterPath(), commandLine, pathMapper);

    if (commandLine.getWorkDirectory() != null) {
      // The working directory becomes a container path; it is left unset when the command line had
      // none.
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    DockerExecProcess process = createDockerProcess(project, pathMapper, data, commandLine);
    // The interpreter path shown for the process is the short container id joined to the
    // interpreter path.
    return PyRemoteProcessHandler.createProcessHandler(process, getFullInterpreterPath(data, process), commandLine, pathMapper,
                                                       dockerSocketProvider);
  }


  public static void patchDebugParams(@NotNull final String helpersPath,
                                      @NotNull ParamsGroup debugParams) throws RemoteSdkException {
    // Overwrites the first debugger parameter: a helpers path of /opt/.pycharm_helpers yields
    // /opt/.pycharm_helpers/pydev/pydevd.py. The group must hold at least one parameter, which the
    // caller checks.
    debugParams.getParametersList().set(0, new RemoteFile(helpersPath, "pydev/pydevd.py").getPath());
  }

  @Nullable
  private static String toLocalPath(@NotNull PyDockerProcessConnectionData data, @Nullable String path) throws
                                                                                                        RemoteSdkException {
    // The path may be null and is handed on unchanged to the binding configurable together with
    // the remote server.
    return DockerVolumeBindingConfigurable.toLocalPath(data.getRemoteServer(), path);
  }

  @NotNull
  public static String getFullInterpreterPath(@NotNull PyBaseDockerProcessConnectionData data, DockerExecProcess process) {
    String id = process.getApplicationRuntime().getContainerId();
    // Cuts the id to its first 12 characters, the short form Docker shows; a 64-character id keeps
    // only its first 12, and an id of 12 or fewer is kept whole.
    id = id.length() > 12 ? id.substring(0, 12) : id;
    return id + ":" + data.getInterpreterPath();
  }

  @NotNull
  public static String getFullInterpreterPath(@NotNull PyBaseDockerProcessConnectionData data, @NotNull String serviceName) {
    // Used where a service name rather than a container id identifies where the interpreter runs,
    // giving service:interpreterPath.
    return serviceName + ":" + data.getInterpreterPath();
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull PyDockerProcessConnectionData data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               final @NonNls String[] command,
                                               final @Nullable String workingDir,
                                               boolean askForSudo) throws RemoteSdkException {
    // The sudo request is only logged; the command runs the same way either way.
    if (askForSudo) {
      LOG.warn("Docker process is asked to be run using sudo what is not supported and will be ignored");
    }
    // Only PYTHONUNBUFFERED and JETBRAINS_REMOTE_RUN are set here; unlike createDockerProcess, no
    // container settings, ports, network options or additional mappings apply.
    final Map<String, String> env = new HashMap<String, String>();
    PythonEnvUtil.setPythonUnbuffered(env);
    ProcessOutput output;
    try {
      RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), project);
      env.put("JETBRAINS_REMOTE_RUN", "1");
      final PyDockerAgentDeploymentConfigImpl config =
        new PyDockerAgentDeploymentConfigImpl(data.getImage(), DockerProcessUtil.setupVolumesBinds(null).build());

      config.withEnvs(env);
      config.withEntrypoint(new String[0]);

      config.setupHelpers(dockerRuntime);

      config.setupRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());

      RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config);

      // Runs the command to completion and returns its captured output; Docker and IO failures are
      // mapped the same way as in createDockerProcess.
      output = applicationRuntime.startAndGetOutput();
    }
    catch (WrappedNotFoundException e) {
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    return output;
  }

  @NotNull
  public static PyDockerProcessConnectionData getPyDockerProcessConnectionData(@NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Pairs the SDK data with the Docker credentials holder derived from that same data.
    PyDockerProcessConnectionData result = PyDockerProcessConnectionData.from(sdkAdditionalData,
                                                                              DockerProcessUtil.getDockerCredentialsHolder(
                                                                                sdkAdditionalData));
    return result;
  }

  @NotNull
  public static PyDockerComposeProcessConnectionData getPyDockerComposeProcessConnectionData(@NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    PyDockerComposeProcessConnectionData result =
      new PyDockerComposeProcessConnectionData(sdkAdditionalData, getDockerComposeCredentialsHolder(sdkAdditionalData));
    return result;
  }

  @NotNull
  private static DockerComposeCredentialsHolder getDockerComposeCredentialsHolder(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials) {
    Ref<DockerComposeCredentialsHolder> result = Ref.create();
    commonCredentials.switchOnConnectionType(new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials);
      }
    });

    if (result.isNull()) {
      throw new IllegalArgumentException();
    }
    return result.get();
  }
}
