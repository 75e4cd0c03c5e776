// Stand-in for the web-deployment plug-in's WebServerConfig: a deployment server (id, name, URL, file transfer).
package com.jetbrains.plugins.webDeployment.config;

import java.util.UUID;

public class WebServerConfig {
  private final String myId;
  private String myName;
  private String myUrl;
  private boolean myProjectLevel;
  private final FileTransferConfig myFileTransferConfig = new FileTransferConfig();

  public WebServerConfig(String id) {
    myId = id;
  }

  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  public String getId() { return myId; }
  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public String getUrl() { return myUrl; }
  public void setUrl(String url) { myUrl = url; }
  public boolean isProjectLevel() { return myProjectLevel; }
  public void setIsProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }
  public FileTransferConfig getFileTransferConfig() { return myFileTransferConfig; }

  /** A path on the server, relative to the server's root folder. */
  public static class RemotePath {
    public final String path;

    public RemotePath(String path) {
      this.path = path;
    }
  }
}
