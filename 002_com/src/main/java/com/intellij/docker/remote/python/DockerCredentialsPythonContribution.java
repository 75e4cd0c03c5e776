/*
 * Connects plain Docker credentials to Python remote interpreter support, with the class serving
 * as its own Python language contribution. A holder is accepted only if its account name matches a
 * configured Docker server. Package management and remote process start are switched off, and
 * coverage relies on the specific attach and patch paths.
 */
package com.intellij.docker.remote.python;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyCredentialsContribution;

public class DockerCredentialsPythonContribution extends CredentialsLanguageContribution<PyCredentialsContribution> implements PyCredentialsContribution<DockerCredentialsHolder>,
                                                                                                                               DockerEditableCredentialsContribution {
  @Override
  public CredentialsTypeEx getType() {
    // The returned type must also be a CredentialsTypeEx for this cast to succeed.
    return (CredentialsTypeEx)DockerCredentialsType.getInstance();
  }

  @Override
  public Class<PyCredentialsContribution> getLanguageContributionClass() {
    return PyCredentialsContribution.class;
  }

  @Override
  public PyCredentialsContribution getLanguageContribution() {
    // The same object serves as the language contribution, since it implements
    // PyCredentialsContribution.
    return this;
  }

  @Override
  public boolean isValid(DockerCredentialsHolder credentialsHolder) {
    String cloudName = credentialsHolder.getAccountName();
    // The empty check short-circuits, so the server lookup runs only for a non-empty name, and it
    // must find a server of the Docker cloud type.
    return StringUtil.isNotEmpty(cloudName) && RemoteServersManager.getInstance().findByName(cloudName, DockerCloudType.getInstance()) != null;
  }

  @Override
  public boolean isPackageManagementEnabled() {
    return false;
  }

  @Override
  public boolean isSpecificCoverageAttach() {
    return true;
  }

  @Override
  public boolean isSpecificCoveragePatch() {
    return true;
  }

  @Override
  public boolean isRemoteProcessStartSupported() {
    return false;
  }
}
