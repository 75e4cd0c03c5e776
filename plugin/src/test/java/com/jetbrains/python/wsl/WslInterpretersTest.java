/*
 * Tests WSL interpreters by building remote SDK data with WSL or SSH credentials. A project
 * synchronizer is looked up through the registered providers, taking the first non-null one. For a
 * WSL interpreter the synchronizer reports no problem, maps the distribution's UNC root to / and
 * ignores the SDK's own mappings. The editor dialog refuses an empty distribution. SSH data gets
 * neither the WSL synchronizer nor a distribution, and the WSL configurator offers nothing for the
 * host project's modules.
 */
package com.jetbrains.python.wsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder;
import com.intellij.wsl.remoteSdk.WSLCredentialsType;
import com.jetbrains.plugins.remotesdk.SshCredentialsType;
import com.jetbrains.python.Result;
import com.jetbrains.python.remote.PyEditRemoteInterpreterDialog;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.remote.PyProjectSynchronizerProvider;
import com.jetbrains.python.remote.PyRemoteInterpreterFactory;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkEditor;
import com.jetbrains.python.remote.PySyncCheckStrategy;
import com.jetbrains.python.sdk.configuration.PyProjectSdkConfigurationExtension;
import com.jetbrains.pythonpro.HostFixture;
import java.util.List;
import org.junit.jupiter.api.Test;

/** WSL interpreters: their synchroniser's path mappings, their editor, and the configurator's offer. */
class WslInterpretersTest {
  private static PyProjectSynchronizer synchronizer(PyRemoteSdkAdditionalData data) {
    // The SDK is built with a null first argument and no extra entries. Providers are asked in
    // registration order, and null is returned if none offers a synchronizer.
    Sdk sdk = new PyRemoteInterpreterFactory().createRemoteSdk(null, data, "WSL Python", List.of());
    for (PyProjectSynchronizerProvider provider : PyProjectSynchronizerProvider.EP_NAME.getExtensionList()) {
      PyProjectSynchronizer result = provider.getSynchronizer(data.getRemoteConnectionType(), sdk);
      if (result != null) return result;
    }
    return null;
  }

  @Test
  void wslInterpretersMapOnlyTheDistributionRoot() {
    HostFixture.project();
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    WSLCredentialsHolder wsl = new WSLCredentialsHolder();
    wsl.setDistribution(new WSLDistribution("Ubuntu"));
    data.setCredentials(WSLCredentialsType.getInstance().getCredentialsKey(), wsl);
    // A custom mapping that the WSL synchronizer leaves out of its results.
    data.getPathMappings().addMapping("C:\\work", "/home/me/work");

    PyProjectSynchronizer synchronizer = synchronizer(data);
    // A null answer means synchronization is available. The strategy is an empty anonymous
    // implementation.
    assertNull(synchronizer.checkSynchronizationAvailable(new PySyncCheckStrategy() {}));
    // The cast expects a successful result. The first auto mapping pairs the distribution's UNC
    // path with the Linux root.
    PathMappingSettings.PathMapping root = ((Result.Success<List<PathMappingSettings.PathMapping>>)synchronizer.getAutoMappings()).getResult().get(0);
    assertEquals("\\\\wsl$\\Ubuntu -> /", root.getLocalRoot() + " -> " + root.getRemoteRoot());
    // the SDK's own mappings are not used: WSL files are always reached through the distribution's root
    assertEquals(List.of("\\\\wsl$\\Ubuntu"), ((Result.Success<List<PathMappingSettings.PathMapping>>)synchronizer
      .getPathMappings(HostFixture.project())).getResult().stream().map(PathMappingSettings.PathMapping::getLocalRoot).toList());
    // WSL data gets the WSL file chooser singleton for picking files.
    assertEquals(PyWslFileChooser.INSTANCE, PyRemoteSdkEditor.Companion.filesChooser(data));
  }

  @Test
  void anEmptyDistributionIsShownAsTheDialogsError() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    WSLCredentialsHolder wsl = new WSLCredentialsHolder();
    // An empty distribution name makes the dialog's validation fail.
    wsl.setDistribution(new WSLDistribution(""));
    data.setCredentials(WSLCredentialsType.getInstance().getCredentialsKey(), wsl);
    PyEditRemoteInterpreterDialog dialog = PyRemoteSdkEditor.Companion.sdkEditor(data, HostFixture.project(), List.of());
    dialog.setEditing(data);
    // showAndGet returns false, and the failure text is read from the last shown message.
    assertFalse(dialog.showAndGet());
    assertEquals("Process failed: Enter a WSL distribution", Messages.getLastMessage());
  }

  @Test
  void otherInterpretersGetNoWslSynchroniserAndNoWslDistribution() {
    HostFixture.project();
    PyRemoteSdkAdditionalData ssh = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    ssh.setCredentials(SshCredentialsType.getInstance().getCredentialsKey(), new RemoteCredentialsHolder());
    // SSH credentials may get another synchronizer or null, but never the WSL one.
    assertTrue(!(synchronizer(ssh) instanceof PyWslProjectSynchronizer));
    // getDistribution reports non-WSL data as a Failure value rather than an exception.
    assertEquals(new Result.Failure<>("The interpreter is not a WSL interpreter"), PyWSLUtilsKtKt.getDistribution(ssh));
    for (var module : ModuleManager.getInstance(HostFixture.project()).getModules()) {
      for (PyProjectSdkConfigurationExtension extension : PyProjectSdkConfigurationExtension.EP_NAME.getExtensionList()) {
        // Only the WSL configurator is checked, on every module of the host project.
        if (extension instanceof PyWslProjectSdkConfigurator) assertNull(extension.getIntention(module), "the project is not inside WSL");
      }
    }
  }
}
