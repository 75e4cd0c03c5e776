// Stand-in for the Docker plug-in's DockerTargetEnvironmentConfiguration: a run target on a Docker image, pulled or
// built, on a Docker server.
package com.intellij.docker.remote.run.target.configuration;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.run.target.DockerRemoteRequest;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;

public class DockerTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  private final Values myValues = new Values();

  public DockerTargetEnvironmentConfiguration() {
    super("docker-target");
  }

  public Values getValues() {
    return myValues;
  }

  @Override
  public DockerRemoteRequest createEnvironmentRequest(Project project) {
    RemoteServer<DockerCloudConfiguration> server =
      RemoteServersManager.getInstance().findByName(myValues.getDockerServerName(), DockerCloudType.getInstance());
    return new DockerRemoteRequest(RemoteDockerRuntime.create(server == null ? null : server.getConfiguration(), project), this);
  }

  public static final class Values {
    private String myDockerServerName;
    private boolean myBuildNotPull;
    private final PullImageConfig myPullImageConfig = new PullImageConfig();
    private final BuildImageConfig myBuildImageConfig = new BuildImageConfig();

    public String getDockerServerName() { return myDockerServerName; }

    public void setDockerServerName(String name) { myDockerServerName = name; }

    public boolean isBuildNotPull() { return myBuildNotPull; }

    public boolean getBuildNotPull() { return myBuildNotPull; }

    public void setBuildNotPull(boolean buildNotPull) { myBuildNotPull = buildNotPull; }

    public PullImageConfig getPullImageConfig() { return myPullImageConfig; }

    public BuildImageConfig getBuildImageConfig() { return myBuildImageConfig; }
  }

  public static final class PullImageConfig {
    private String myTagToPull;

    public String getTagToPull() { return myTagToPull; }

    public void setTagToPull(String tag) { myTagToPull = tag; }
  }

  public static final class BuildImageConfig {
    private String myBuiltImageTag;

    public String getBuiltImageTag() { return myBuiltImageTag; }
  }
}
