/*
 * Plugs Docker Compose credentials into Python remote interpreter support, with the class acting
 * as its own Python language contribution. Credentials are valid only when their account name
 * matches a registered Docker server. Package management and remote process start are reported as
 * unsupported, while coverage uses the specific attach and patch handling.
 */
package com.intellij.docker.remote.python;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerEditableCredentialsContribution;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyCredentialsContribution;

public class DockerComposeCredentialsPythonContribution extends CredentialsLanguageContribution<PyCredentialsContribution> implements PyCredentialsContribution<DockerComposeCredentialsHolder>,
                                                                                                                                     DockerEditableCredentialsContribution {
  @Override
  public CredentialsTypeEx getType() {
    // The cast needs the shared Compose type instance to also implement CredentialsTypeEx, or a
    // ClassCastException is thrown.
    return (CredentialsTypeEx)DockerComposeCredentialsType.getInstance();
  }

  @Override
  public Class<PyCredentialsContribution> getLanguageContributionClass() {
    return PyCredentialsContribution.class;
  }

  @Override
  public PyCredentialsContribution getLanguageContribution() {
    // Returning this works because the class itself implements PyCredentialsContribution.
    return this;
  }

  @Override
  public boolean isValid(DockerComposeCredentialsHolder credentialsHolder) {
    String cloudName = credentialsHolder.getAccountName();
    // A null or empty account name fails before any lookup; a name with no Docker server
    // registered under it is also invalid.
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
