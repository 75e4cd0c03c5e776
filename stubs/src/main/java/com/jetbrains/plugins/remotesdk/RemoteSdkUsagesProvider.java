// Stand-in for the remote-SDK plug-in's RemoteSdkUsagesProvider: reports the remote SDK kinds a language uses.
package com.jetbrains.plugins.remotesdk;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import java.util.List;

public abstract class RemoteSdkUsagesProvider {
  public static final ExtensionPointName<RemoteSdkUsagesProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.remotesdk.remoteSdkUsagesProvider");

  public abstract List<Class<?>> getRemoteSdkTypes(Project project);

  public abstract Language getLanguage();
}
