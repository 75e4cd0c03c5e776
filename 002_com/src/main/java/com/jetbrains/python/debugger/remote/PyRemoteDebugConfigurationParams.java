package com.jetbrains.python.debugger.remote;

import com.intellij.util.PathMappingSettings;

/**
 * The settings of a Python debug server: what the configuration stores and what its form edits
 * ({@link PyRemoteDebugConfiguration#copyParams} copies between the two).
 */
public interface PyRemoteDebugConfigurationParams {
  /**
   * Getters and setters come in pairs, so either the configuration or the form can be the source
   * or the target of copyParams.
   */
  String getHost();

  void setHost(String host);

  int getPort();

  void setPort(int port);

  PathMappingSettings getMappingSettings();

  void setMappingSettings(PathMappingSettings mappingSettings);

  boolean isRedirectOutput();

  void setRedirectOutput(boolean redirectOutput);

  boolean isSuspendAfterConnect();

  void setSuspendAfterConnect(boolean suspendAfterConnect);
}
