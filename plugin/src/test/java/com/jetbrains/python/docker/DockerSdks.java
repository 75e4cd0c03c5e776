/*
 * Builds Docker and Docker Compose Python SDKs for the tests and adds each one to the SDK table.
 * Both public builders fill a credentials holder with an account name, attach it to the common
 * data from data(), and pass that to sdk(). data() calls server() first, so the server named
 * "Docker" exists before any SDK refers to it. Callers may still pass an account with no server
 * behind it, as the tests using "Gone" do.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.remote.PyRemoteInterpreterFactory;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;

/** Docker and Docker Compose SDKs of the tests, on the Docker server "Docker" (a Unix socket). */
public final class DockerSdks {
  private DockerSdks() {
  }

  /**
   * Calls HostFixture.project() before using the servers manager, then adds the server only if
   * none of this name and type exists, so repeated calls register it once. synchronized keeps two
   * threads from both missing it and adding it twice.
   */
  public static synchronized void server() {
    HostFixture.project();
    if (RemoteServersManager.getInstance().findByName("Docker", DockerCloudType.getInstance()) != null) return;
    RemoteServer<DockerCloudConfiguration> server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker");
    server.getConfiguration().setApiUrl("unix:///var/run/docker.sock");
    RemoteServersManager.getInstance().addServer(server);
  }

  /**
   * The account names the Docker server; the image is what the container runs.
   */
  public static Sdk docker(String account, String image) {
    DockerCredentialsHolder holder = new DockerCredentialsHolder();
    holder.setAccountName(account);
    holder.setImageName(image);
    PyRemoteSdkAdditionalData data = data();
    data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), holder);
    return sdk(data);
  }

  /**
   * The compose file is always docker-compose.yml in the project base; the service picks the
   * container to run in.
   */
  public static Sdk compose(String account, String service) {
    DockerComposeCredentialsHolder holder = new DockerComposeCredentialsHolder();
    holder.setAccountName(account);
    holder.setComposeFilePaths(List.of(HostFixture.project().getBasePath() + "/docker-compose.yml"));
    holder.setComposeServiceName(service);
    PyRemoteSdkAdditionalData data = data();
    data.setCredentials(DockerComposeCredentialsType.getInstance().getCredentialsKey(), holder);
    return sdk(data);
  }

  /**
   * Container paths shared by both kinds of SDK: interpreter /usr/local/bin/python, helpers at
   * /opt/.pycharm_helpers, and the project base mapped to /opt/project. Other tests expect these
   * paths in command lines.
   */
  private static PyRemoteSdkAdditionalData data() {
    server();
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/local/bin/python");
    data.setHelpersPath("/opt/.pycharm_helpers");
    data.setPathMappings(new PathMappingSettings(List.of(new PathMappingSettings.PathMapping(HostFixture.project().getBasePath(), "/opt/project"))));
    return data;
  }

  private static Sdk sdk(PyRemoteSdkAdditionalData data) {
    // Each call adds a new SDK to the table; nothing in this class removes one.
    Sdk sdk = new PyRemoteInterpreterFactory().createRemoteSdk(null, data, null, List.of());
    ProjectJdkTable.getInstance().addJdk(sdk);
    return sdk;
  }
}
