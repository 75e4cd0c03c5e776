// Stand-in for the IDE host's RemoteUrlMappingBean: a local path served at a remote URL.
package com.intellij.javascript.debugger.execution;

public class RemoteUrlMappingBean {
  public final String localFilePath;
  public final String remoteUrl;

  public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
    this.localFilePath = localFilePath;
    this.remoteUrl = remoteUrl;
  }
}
