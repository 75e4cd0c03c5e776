/*
 * Covers how remote SDK data is made and used. It tests the Vagrant page of the add-SDK dialog,
 * home paths for SSH and Docker, when credential contributions count as valid, conversion of
 * legacy credentials to target configurations, and the usages provider. Several tests touch global
 * registries such as the VagrantSupport instance and the JDK table. `convert` feeds one set of
 * credentials through the registered converters. `textFields` lets this test and the SSH editor
 * test reach dialog fields by position.
 */
package com.jetbrains.python.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.plugins.remotesdk.RemoteSdkUsagesProvider;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType;
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType;
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration;
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration;
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter;
import com.jetbrains.python.sdk.add.PyAddSdkProvider;
import com.jetbrains.python.sdk.add.PyAddSdkView;
import com.jetbrains.pythonpro.HostFixture;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.Test;

/** The SDK data of SSH, Vagrant and web-deployment interpreters: how they are made, converted and reported. */
class RemoteSdkDataTest {
  /** The text fields of a component tree, in order (SshSdkEditorTest uses it too). */
  static List<JTextComponent> textFields(java.awt.Component c) {
    // Depth-first: a text component is added but not searched further, and a container contributes
    // its children's fields in child order. A field's index is therefore its place in this walk,
    // and any other component adds nothing.
    List<JTextComponent> result = new ArrayList<>();
    if (c instanceof JTextComponent field) result.add(field);
    else if (c instanceof java.awt.Container container) for (var child : container.getComponents()) result.addAll(textFields(child));
    return result;
  }

  @Test
  void vagrantPageMakesAnSdkFromWhatIsTyped() {
    // Replaces the global VagrantSupport so Vagrant credentials resolve to a fixed host and user
    // without a real virtual machine.
    VagrantSupport.setInstance(new VagrantSupport() {
      @Override
      public RemoteCredentials getCredentials(String folder, String machine) {
        RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
        credentials.setHost("192.168.56.10");
        credentials.setUserName("vagrant");
        return credentials;
      }
    });
    // An existing SDK already holds the name the Vagrant page derives. The new SDK is therefore
    // expected to get " (1)" appended, as asserted below.
    Sdk existing = new PyRemoteInterpreterFactory().createRemoteSdk(null, new PyRemoteSdkAdditionalData("/usr/bin/python"),
                                                                    "Remote Python (vagrant:///home/me/vm/usr/bin/python)", List.of());
    // Asks every add-SDK provider for a view and keeps the one whose panel is named "Vagrant".
    // orElseThrow fails the test if no provider offers it.
    PyAddSdkView view = PyAddSdkProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.createView(HostFixture.project(), null, null, List.of(existing), new UserDataHolderBase()))
      .filter(Objects::nonNull).filter(v -> v.getPanelName().equals("Vagrant")).findFirst().orElseThrow();
    List<JTextComponent> fields = textFields(view.getComponent());
    // In walk order, the first field is the Vagrant folder and the second is the machine name.
    fields.get(0).setText("/home/me/vm");
    fields.get(1).setText("web");

    Sdk sdk = view.getOrCreateSdk();
    assertEquals("Remote Python (vagrant:///home/me/vm/usr/bin/python) (1)", sdk.getName());
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    assertEquals(VagrantCredentialsType.getInstance(), data.getRemoteConnectionType());
    // The stored Vagrant credentials must hold exactly what was typed into the two fields.
    VagrantBasedCredentialsHolder vagrant = (VagrantBasedCredentialsHolder)data.connectionCredentials().getCredentials();
    assertEquals("/home/me/vm", vagrant.getVagrantFolder());
    assertEquals("web", vagrant.getMachineName());
  }

  @Test
  void remoteSdksAreNamedAfterTheirConnection() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/opt/py/bin/python3", true);
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("build.example");
    ssh.setPort(2200);
    ssh.setUserName("ci");
    data.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), ssh);
    assertEquals("sftp://ci@build.example:2200/opt/py/bin/python3", new PyRemoteInterpreterFactory().generateSdkHomePath(data));
    DockerCredentialsHolder docker = new DockerCredentialsHolder();
    docker.setImageName("python:3.11");
    data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), docker);
    assertEquals("docker://python:3.11/opt/py/bin/python3", new PyRemoteInterpreterFactory().generateSdkHomePath(data));
  }

  @Test
  void credentialsContributionsTellWhatPythonSupports() {
    PyCredentialsContribution<VagrantBasedCredentialsHolder> vagrant =
      CredentialsLanguageContribution.find(PyCredentialsContribution.class, VagrantCredentialsType.getInstance());
    // A folder of only a space is invalid, while an empty machine name is still valid. Validity
    // rests on the folder.
    assertFalse(vagrant.isValid(new VagrantBasedCredentialsHolder(" ", "default")));
    assertTrue(vagrant.isValid(new VagrantBasedCredentialsHolder("/vm", "")));
    PyCredentialsContribution<WebDeploymentCredentialsHolder> deployment =
      CredentialsLanguageContribution.find(PyCredentialsContribution.class, WebDeploymentCredentialsType.getInstance());
    // Even an empty deployment holder counts as valid, and deployment interpreters report that
    // remote process start is supported.
    assertTrue(deployment.isValid(new WebDeploymentCredentialsHolder()) && deployment.isRemoteProcessStartSupported());
  }

  /**
   * Wraps the credentials under their type's key and tries each registered converter in order. The
   * first non-null configuration wins, and null means no converter handled the credentials.
   */
  private static TargetEnvironmentConfiguration convert(Object credentials, com.intellij.remote.CredentialsType type) {
    RemoteConnectionCredentialsWrapper wrapper = new RemoteConnectionCredentialsWrapper();
    wrapper.setCredentials(type.getCredentialsKey(), credentials);
    for (ConnectionCredentialsToTargetConfigurationConverter converter : ConnectionCredentialsToTargetConfigurationConverter.EP_NAME.getExtensionList()) {
      TargetEnvironmentConfiguration result = converter.tryConvert(wrapper);
      if (result != null) return result;
    }
    return null;
  }

  @Test
  void legacyCredentialsBecomeTargetConfigurations() {
    HostFixture.project();
    VagrantEnvironmentConfiguration vagrant =
      (VagrantEnvironmentConfiguration)convert(new VagrantBasedCredentialsHolder("/vm", "db"), VagrantCredentialsType.getInstance());
    assertEquals("/vm", vagrant.getVagrantFolder());
    assertEquals("db", vagrant.getMachineName());

    // The holder is built with id "server-7" and name "prod". The converted configuration must
    // keep the id, not the name.
    WebDeploymentCredentialsHolder server = new WebDeploymentCredentialsHolder("server-7", "prod", new RemoteCredentialsHolder());
    assertEquals("server-7", ((WebDeploymentTargetEnvironmentConfiguration)convert(server, WebDeploymentCredentialsType.getInstance()))
      .getWebServerConfigId());
    // Plain SSH credentials are taken by no converter, so the result is null.
    assertNull(convert(new RemoteCredentialsHolder(), SshCredentialsType.getInstance()));
  }

  @Test
  void usagesListTheCredentialTypesOfAllPythonSdks() {
    HostFixture.project();
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    data.setCredentials(VagrantCredentialsType.getInstance().getCredentialsKey(), new VagrantBasedCredentialsHolder("/vm", ""));
    // The SDK is added to the global JDK table but never set on the fixture project.
    ProjectJdkTable.getInstance().addJdk(new PyRemoteInterpreterFactory().createRemoteSdk(null, data, null, List.of()));
    RemoteSdkUsagesProvider provider = RemoteSdkUsagesProvider.EP_NAME.getExtensionList().get(0);
    // With a null project, the provider reports the credential types of SDKs in the table,
    // including Vagrant. For the fixture project, which never uses this SDK, the list is empty.
    assertTrue(provider.getRemoteSdkTypes(null).contains(VagrantCredentialsType.class));
    assertEquals(List.of(), provider.getRemoteSdkTypes(HostFixture.project()));
  }
}
