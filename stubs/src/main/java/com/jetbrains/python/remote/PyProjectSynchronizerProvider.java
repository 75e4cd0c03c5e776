// Stand-in for the host Python plug-in's PyProjectSynchronizerProvider: the synchroniser of a remote SDK, by its
// credentials type.
package com.jetbrains.python.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.CredentialsType;

public interface PyProjectSynchronizerProvider {
  ExtensionPointName<PyProjectSynchronizerProvider> EP_NAME = ExtensionPointName.create("Pythonid.projectSynchronizerProvider");

  PyProjectSynchronizer getSynchronizer(CredentialsType<?> credsType, Sdk sdk);
}
