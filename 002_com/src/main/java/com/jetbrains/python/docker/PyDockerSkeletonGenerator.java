/*
 * Runs Python skeleton generation and other interpreter commands inside Docker containers started
 * from the image in the SDK's connection data. Every container built by createContainer binds the
 * skeletons volume, sets an unbuffered-Python environment plus a remote-run flag, clears the image
 * entrypoint and runs the path-mapped command line. Skeleton generation reuses one cached
 * container, created under a lock and fed each module over stdin. getProcessOutput builds a fresh
 * container for every call. setupSkeletonsVolume chowns the volume to the image's user when the
 * image names one, and downloads go through a short-lived container that is removed afterwards.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGenerator extends PyDockerSkeletonGeneratorBase {

  public PyDockerSkeletonGenerator(@Nullable Project project,
                                   String skeletonsPath,
                                   Sdk sdk) {
    super(project, skeletonsPath, sdk);
  }

  @Override
  @NotNull
  public ProcessOutput getProcessOutput(String homePath, String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    // The command first goes through addUnbuffered with the interpreter home path, then gets its
    // own new container, which is never cached.
    commandLine = addUnbuffered(homePath, commandLine);

    final RemoteDockerApplicationRuntime applicationRuntime = createContainer(commandLine);

    try {
      // Starts the container and blocks until its output has been collected.
      return applicationRuntime.startAndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(commandLine), e);
      // Docker and I/O failures are logged with the space-joined command, then converted by
      // propagateRecoverableException, so callers only see what that method throws.
      throw propagateRecoverableException(e);
    }
  }

  @NotNull
  @Override
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    // Uses the Docker account from the SDK's connection data; the assert records that a runtime is
    // expected back here.
    final RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), getProject());
    assert dockerRuntime != null;
    return dockerRuntime;
  }

  @Override
  @SuppressWarnings("UseOfProcessBuilder")
  public ProcessOutput
  runSkeletonGeneration(String modname, String modfilename, List<String> assemblyRefs, String binaryPath, String extraSyspath)
    throws InvalidSdkException {
    // The container is shared between calls, so binaryPath and extraSyspath only matter on the
    // call that first creates it.
    RemoteDockerApplicationRuntime container = getOrCreateSkeletonGenerationContainer(binaryPath, extraSyspath);
    try {
      container.startAndAttach();
      // Closing the PrintStream at the end of this block also closes the container's stdin, so the
      // generator reaches end of input after the three lines below.
      try (PrintStream s = new PrintStream(container.getStdin())) {

        s.println(modname);
        s.println(modfilename);
        // References become one semicolon-joined line, e.g. ["a","b"] gives "a;b"; null gives an
        // empty line, so exactly three lines are always written.
        s.println(assemblyRefs != null ? StringUtil.join(assemblyRefs, ";") : "");
        s.flush();
      }
      // Waits for the container to exit only after stdin is closed, then returns its output.
      return container.wait4AndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  @NotNull
  private RemoteDockerApplicationRuntime getOrCreateSkeletonGenerationContainer(String binaryPath, String extraSyspath)
    throws InvalidSdkException {
    // Holding the lock makes the null check and creation one step, so concurrent callers cannot
    // each build a container.
    synchronized (getSkeletonGenerationContainerLock()) {
      RemoteDockerApplicationRuntime result = getSkeletonGenerationContainer();
      if (result == null) {
        // The binary's parent, e.g. /usr/bin for /usr/bin/python3, is the home path handed to
        // addUnbuffered below.
        final String parentDir = new File(binaryPath).getParent();
        List<String> commandLine = new ArrayList<>();
        commandLine.add(binaryPath);

        commandLine.add(PythonHelpersLocator.getHelperPath("generator3.py"));

        commandLine.add("-d");
        commandLine.add(getSkeletonsPath());

        // The -x flag is added only when the IDE runs in internal mode.
        if (ApplicationManagerEx.getApplicationEx().isInternal()) {
          commandLine.add("-x");
        }
        // Null and empty both skip the -s pair.
        if (!StringUtil.isEmpty(extraSyspath)) {
          commandLine.add("-s");
          commandLine.add(extraSyspath);
        }
        // No module name goes on this command line; each runSkeletonGeneration call supplies it
        // over stdin instead.
        commandLine.add("-i");

        String[] cmd = addUnbuffered(parentDir, ArrayUtil.toStringArray(commandLine));
        result = createContainer(cmd);
        setSkeletonGenerationContainer(result);
      }

      return result;
    }
  }


  @NotNull
  private RemoteDockerApplicationRuntime createContainer(@NotNull String[] extendedCommandLine)
    throws InvalidSdkException {
    final PyRemoteSdkAdditionalData sdkData = getRemoteSdkAdditionalData();
    final PyDockerProcessConnectionData connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkData);
    final PyRemotePathMapper pathMapper = createPathMappings(getProject(), sdkData);
    try {
      final RemoteDockerRuntime dockerRuntime = createDockerRuntime();

      final VolumesBuilder volumes = VolumesBuilder.builder();

      final String onContainer = getRemoteSkeletonsPath();
      final String onHost = prepareSkeletonsVolume();
      // The volume from prepareSkeletonsVolume is mounted at the remote skeletons path, so
      // generated skeletons outlive the container.
      volumes.addBoundVolume(onContainer, onHost);

      final Map<String, String> envs = new HashMap<>();
      PythonEnvUtil.setPythonUnbuffered(envs);
      envs.put("JETBRAINS_REMOTE_RUN", "1");
      final PyDockerAgentDeploymentConfigImpl config = new PyDockerAgentDeploymentConfigImpl(connectionData.getImage(), volumes.build());
      config.withEnvs(envs);
      // An empty entrypoint replaces the image's own, so the command line runs directly instead of
      // being passed as arguments to that entrypoint.
      config.withEntrypoint(new String[]{});

      config.setupHelpers(dockerRuntime);
      // The command line is translated with the SDK's path mappings and interpreter path after the
      // helpers are set up on the runtime.
      config.setupRemoteCommandLine(pathMapper, extendedCommandLine, null, sdkData.getInterpreterPath());

      // Pulls the image if needed; the container is only created here, and callers start it.
      RemoteDockerApplicationRuntime container = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config);
      assert container != null;
      return container;
    }
    catch (ServerRuntimeException | IOException | RemoteSdkException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
  }


  @NotNull
  @Override
  protected String setupSkeletonsVolume() throws ServerRuntimeException, RemoteSdkException, IOException {
    final String volume = computeSkeletonsVolumeName();
    final PyDockerProcessConnectionData connectionData = getProcessConnectionData();

    LOG.debug("Setting up volume \"" + volume + "\" for skeletons for image \"" + connectionData.getImage() + "\"");

    final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    final DockerAgentApplication image = dockerRuntime.findImageByName(connectionData.getImage());
    // If the image is not found, user stays null and the chown step is skipped, the same as for an
    // image with no user.
    final String user = (image == null) ? null : dockerRuntime.executeAgentTask(image::getImageUser);
    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for image \"" +
                connectionData.getImage() +
                "\" is " +
                user +
                ", permissions setup for skeletons volume \"" + volume + "\" required");
      // A throwaway root container mounts the volume at the remote skeletons path and recursively
      // hands it to the image user, e.g. chown -R app on that path.
      final VolumesBuilder volumeBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), volume);
      final DockerAgentDeploymentConfigImpl chownConfig =
        new DockerAgentDeploymentConfigImpl(connectionData.getImage(), volumeBuilder.build())
          .withUser("root")
          .withEntrypoint(ArrayUtil.EMPTY_STRING_ARRAY)
          .withCommand("chown", "-R", user, getRemoteSkeletonsPath());
      final RemoteDockerApplicationRuntime chownContainer = RemoteDockerApplicationRuntime.create(dockerRuntime, chownConfig);
      final ProcessOutput chownOutput = chownContainer.startAndGetOutput();
      // An unsuccessful chown aborts with RemoteSdkException instead of returning a volume the
      // image user may not be able to write.
      if (!chownOutput.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change owner of skeletons volume for Docker image \"" + connectionData.getImage() + "\"");
      }
    }
    else {
      LOG.debug("User for image \"" + connectionData.getImage() + "\" is default (root)");
    }
    assert volume != null;
    return volume;
  }

  @NotNull
  private PyDockerProcessConnectionData getProcessConnectionData() {
    final PyRemoteSdkAdditionalData sdkData = getRemoteSdkAdditionalData();
    final PyDockerProcessConnectionData connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkData);
    assert connectionData != null;
    return connectionData;
  }

  @Override
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder bindingBuilder,
                                   @Nullable Map<String, String> remoteMappings)
    throws RemoteSdkException, IOException, ServerRuntimeException {
    final PyDockerProcessConnectionData connectionData = getProcessConnectionData();
    final RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    // The container exists only so files can be copied out of the bound volumes; /bin/true makes
    // its own run do nothing.
    final DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(connectionData.getImage(), bindingBuilder.build())
      .withCommand("/bin/true");
    final RemoteDockerApplicationRuntime container = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
    // Copies srcRemotePath into targetLocalDir, applying remoteMappings, then removes the
    // container; the account's machine is passed along for reaching Docker.
    container.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, remoteMappings, connectionData.getAccount().getMachine());
  }
}
