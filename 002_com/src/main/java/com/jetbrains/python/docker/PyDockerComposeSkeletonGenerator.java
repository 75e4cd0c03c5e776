/*
 * Runs Python helper commands and skeleton generation inside a docker-compose service for a remote
 * SDK. Both getProcessOutput and runSkeletonGeneration build their command through
 * buildDockerComposeRunCmd, which reads compose connection data from the SDK's additional data,
 * maps local paths to container paths, and binds the skeletons volume. runSkeletonGeneration keeps
 * one named, reusable container per SDK home path in base-class state and guards it with a lock,
 * sending each request over stdin. setupSkeletonsVolume asks the service for its effective user id
 * and changes the volume's owner to it, and doDownloadSources starts a detached no-op container so
 * it can copy a directory out.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class PyDockerComposeSkeletonGenerator extends PyDockerSkeletonGeneratorBase {
  /**
   * Numeric uid of root, returned by getServiceUser when `id --user` fails; because it is not
   * empty, setupSkeletonsVolume still runs the chown with it.
   */
  private static final String ROOT_USER_ID = "0";

  public PyDockerComposeSkeletonGenerator(@Nullable Project project,
                                          @NotNull String skeletonsPath,
                                          @NotNull Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  @NotNull
  @Override
  protected ProcessOutput getProcessOutput(@NotNull String homePath,
                                           @NotNull String[] commandLine,
                                           @Nullable Map<String, String> extraEnv,
                                           int timeout) throws InvalidSdkException {
    // The extended command line is computed once, so the array that is executed is also the one
    // logged on failure.
    final String[] extendedCommandLine = addUnbuffered(homePath, commandLine);
    final ProcessOutput result;

    try {
      // withRemove(true) deletes the one-shot container after it exits, and runProcess(timeout)
      // blocks until the process ends or the timeout passes.
      final ComposeServiceRunCmd serviceRunCmd = buildDockerComposeRunCmd(extraEnv, extendedCommandLine).
          withRemove(true);
      result = new CapturingProcessRunner(serviceRunCmd.execute()).runProcess(timeout);
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
    return result;
  }

  @NotNull
  private ComposeServiceRunCmd buildDockerComposeRunCmd(@Nullable Map<String, String> extraEnv,
                                                        @NotNull String[] extendedCommandLine)
    throws ServerRuntimeException, RemoteSdkException, IOException {

    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), getRemoteSdkAdditionalData());

    // Rewrites local paths in the command through the path mapper and returns the remote command
    // paired with the working directory to use in the container.
    final Pair<String[], String> commandWithWorkingDir = RemoteProcessUtil.
        buildRemoteCommandLine(pathMapper, extendedCommandLine, null, data.getInterpreterPath());
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());

    final SharedVolume helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);

    // Binding the volume at getRemoteSkeletonsPath makes skeletons written there persist in the
    // named volume across one-shot containers.
    final String skeletonsVolume = prepareSkeletonsVolume();
    final VolumesBuilder volumesBinds = VolumesBuilder.builder();
    volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolume);

    // Removal and container name are left to callers: getProcessOutput adds withRemove,
    // runSkeletonGeneration adds withName. noRestart stops compose from restarting a command that
    // has finished.
    final ComposeServiceRunCmd cmd = DockerComposeServiceClient.
        getInstance(dockerRuntime).
        runServiceCmd().
        withConfigurationPath(data.getComposeFilePaths()).
        withEnvs(data.getEnvs()).
        withServiceName(data.getComposeServiceName()).
        withCommand(commandWithWorkingDir.getFirst()).
        withWorkingDir(commandWithWorkingDir.getSecond()).
        withEnvironment(extraEnv).
        withSharedVolume(helpersSharedVolume).
        withVolumes(volumesBinds.build()).
        withRestartPolicy(RestartPolicy.noRestart());

    return cmd;
  }

  @Override
  public ProcessOutput runSkeletonGeneration(String modname,
                                             String modfilename,
                                             List<String> assemblyRefs,
                                             String binaryPath,
                                             String extraSyspath) throws InvalidSdkException {
    try {
      // Serializes creation and use of the cached container, so two callers cannot both create a
      // container with the same name or interleave their requests on its stdin.
      synchronized (getSkeletonGenerationContainerLock()) {
        RemoteDockerApplicationRuntime skeletonGenerationContainer = getSkeletonGenerationContainer();
        if (skeletonGenerationContainer == null) {
          // The name depends only on the SDK home path, so the same interpreter always maps to the
          // same container; a hash of -123 gives "skeleton_generator_-123".
          final String containerName = "skeleton_generator_" + FileUtil.toSystemIndependentName(getSdk().getHomePath()).hashCode();

          final RemoteDockerRuntime client = createDockerRuntime();
          // A container left over under this name would clash with the new one, so it is removed
          // first.
          final RemoteDockerApplicationRuntime obsoleteContainer = client.findContainerByName(containerName);
          if (obsoleteContainer != null) {
            LOG.debug("Obsolete skeleton generation container " + containerName + " found and it will be removed");
            obsoleteContainer.removeContainer();
          }

          // The binary's parent directory is passed to addUnbuffered as the home path.
          final String parentDir = new File(binaryPath).getParent();
          final List<String> commandLine = buildSkeletonGeneratorCommandLine(binaryPath, extraSyspath, getSkeletonsPath());
          final String[] extendedCommandLine = addUnbuffered(parentDir, ArrayUtil.toStringArray(commandLine));
          // The name is needed so waitForContainer can locate the container; without withRemove
          // the container survives its exit and can be reused by later calls.
          final ComposeServiceRunCmd dockerComposeRunCmd = buildDockerComposeRunCmd(null, extendedCommandLine).withName(containerName);
          dockerComposeRunCmd.execute();
          try {
            // Waits on the runtime the command actually used; an interrupt becomes
            // InvalidSdkException so callers see one checked type.
            skeletonGenerationContainer = DockerComposeProcessUtil.waitForContainer(dockerComposeRunCmd.getDockerRuntime(), containerName);
          }
          catch (InterruptedException e) {
            throw new InvalidSdkException("Interrupted", e);
          }
          setSkeletonGenerationContainer(skeletonGenerationContainer);
          // A new container is only attached; a cached one has exited after its last request and
          // so must be started again before attaching.
          skeletonGenerationContainer.attach();
        }
        else {
          skeletonGenerationContainer.startAndAttach();
        }

        // Closing stdin after the request marks the end of input, so the generator can finish and
        // wait4AndGetOutput can collect its output.
        final PrintStream stdin = new PrintStream(skeletonGenerationContainer.getStdin());
        try {
          printToContainer(stdin, modname, modfilename, assemblyRefs);
        }
        finally {
          stdin.close();
        }
        return skeletonGenerationContainer.wait4AndGetOutput();
      }
    }
    catch (ProcessNotCreatedException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      DockerComposeCliUtil.notifyDockerComposeExecutionFailed(getProject(), e);
      throw propagateRecoverableException(e);
    }
    catch (ServerRuntimeException | IOException | ExecutionException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  /**
   * Writes one request as three lines: module name, module file name, and assembly refs joined by
   * ';' (["a.dll","b.dll"] becomes "a.dll;b.dll", null becomes an empty line). A null modfilename
   * is printed as "null" by PrintStream.
   */
  private static void printToContainer(@NotNull PrintStream stdin,
                                       @NotNull String modname,
                                       @Nullable String modfilename,
                                       @Nullable List<String> assemblyRefs) {
    stdin.println(modname);
    stdin.println(modfilename);
    stdin.println(assemblyRefs != null ? StringUtil.join(assemblyRefs, ";") : "");
    stdin.flush();
  }

  @NotNull
  @Override
  protected String setupSkeletonsVolume() throws ExecutionException, ServerRuntimeException {
    // The chown runs whenever the reported user is non-empty, including root's "0". Only an empty
    // `id --user` output skips it.
    final String volumeName = getSkeletonsVolumeName();
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final String serviceName = data.getComposeServiceName();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final String user = getServiceUser(dockerRuntime, data, serviceName);

    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for service \"" + serviceName + "\" is " + user + ", permissions setup for skeletons volume \"" + volumeName + "\" required");
      changeOwnerForVolume(dockerRuntime, data, user, volumeName);
    }
    else {
      LOG.debug("User for service \"" + serviceName + "\" is default (root)");
    }
    return volumeName;
  }

  /**
   * Runs a throwaway service container explicitly as root with the volume mounted, then
   * recursively chowns the skeletons path to the service user so that user can write skeletons
   * later. A non-zero exit raises RemoteSdkException.
   */
  private void changeOwnerForVolume(@NotNull RemoteDockerRuntime dockerComposeClient,
                                    @NotNull PyDockerComposeProcessConnectionData data,
                                    @NotNull String user,
                                    @NotNull String volumeName) throws RemoteSdkException {
    try {
      final String serviceName = data.getComposeServiceName();
      final VolumesBuilder volumesBinds = VolumesBuilder.builder();
      volumesBinds.addBoundVolume(getRemoteSkeletonsPath(), volumeName);
      final ComposeServiceRunCmd runServiceCmd = DockerComposeServiceClient.
          getInstance(dockerComposeClient).
          runServiceCmd().
          withConfigurationPath(data.getComposeFilePaths()).
          withEnvs(data.getEnvs()).
          withUser("root").
          withRemove(true).
          withServiceName(serviceName).
          withCommand("chown", "-R", user, getRemoteSkeletonsPath()).
          withVolumes(volumesBinds.build()).
          withRestartPolicy(RestartPolicy.noRestart());

      final ProcessOutput serviceOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      if (!serviceOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change permissions for skeletons volume");
      }
    }
    catch (IOException | ExecutionException e) {
      throw new RemoteSdkException("Failed to change owner of skeletons volume", e);
    }
  }

  /**
   * Runs `id --user` in a removed one-shot service container; stdout "1000\n" is trimmed to
   * "1000". A failed run is logged and falls back to ROOT_USER_ID, while an IOException is wrapped
   * in RemoteSdkException.
   */
  @NotNull
  private static String getServiceUser(@NotNull RemoteDockerRuntime dockerRuntime, @NotNull PyDockerComposeProcessConnectionData data, @NotNull String serviceName) throws ExecutionException {
    try {
      final DockerComposeServiceClient dockerComposeClient = DockerComposeServiceClient.getInstance(dockerRuntime);
      final ComposeServiceRunCmd runServiceCmd = dockerComposeClient.runServiceCmd().
          withConfigurationPath(data.getComposeFilePaths()).
          withEnvs(data.getEnvs()).
          withRemove(true).
          withServiceName(serviceName).
          withCommand("id", "--user");

      final ProcessOutput processOutput = new CapturingProcessRunner(runServiceCmd.execute()).runProcess();
      if (processOutput.checkSuccess(LOG)) {
        String user = processOutput.getStdout().trim();
        return user;
      }
      LOG.debug("Failed to get effective user for docker-compose service");
    }
    catch (IOException e) {
      throw new RemoteSdkException("Failed to get effective user for docker-compose service", e);
    }
    // fall back to root when the user can't be determined
    return ROOT_USER_ID;
  }

  /**
   * Resolved from the SDK additional data on every call instead of being cached, so changes to the
   * SDK settings are picked up.
   */
  @NotNull
  private PyDockerComposeProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    PyDockerComposeProcessConnectionData pyDockerComposeProcessConnectionData = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(
      sdkAdditionalData);
    return pyDockerComposeProcessConnectionData;
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    // Built from the docker account stored in the compose connection data.
    RemoteDockerRuntime runtime = RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());
    return runtime;
  }

  @Override
  @SuppressWarnings("SameParameterValue")
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder volumesBinds,
                                   @Nullable Map<String, String> labels) throws IOException, RemoteSdkException, ServerRuntimeException {
    final PyDockerComposeProcessConnectionData data = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(data.getAccount(), getProject());
    final DockerComposeServiceClient dockerComposeClient = DockerComposeServiceClient.getInstance(dockerRuntime);

    // "/bin/true" exits at once; the container is only needed so that the caller's volume binds
    // exist on a container from which files can be read.
    final ComposeServiceRunCmd runServiceCmd = dockerComposeClient.runServiceCmd().
        withConfigurationPath(data.getComposeFilePaths()).
        withEnvs(data.getEnvs()).
        withServiceName(data.getComposeServiceName()).
        withCommand("/bin/true").
        withVolumes(volumesBinds.build()).
        withRestartPolicy(RestartPolicy.noRestart());

    final RemoteDockerApplicationRuntime container;
    try {
      // A RemoteSdkException propagates unchanged; any other ExecutionException becomes a generic
      // "Download failed" that carries no cause.
      final String name = runServiceCmd.execDetached();
      container = DockerComposeProcessUtil.getDockerComposeContainer(dockerRuntime, name);
    }
    catch (RemoteSdkException e) {
      throw e;
    }
    catch (ExecutionException e) {
      throw new RemoteSdkException("Download failed");
    }
    // Copies srcRemotePath into targetLocalDir and removes the container, using the machine from
    // the same docker account.
    container.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, labels, data.getAccount().getMachine());
  }
}
