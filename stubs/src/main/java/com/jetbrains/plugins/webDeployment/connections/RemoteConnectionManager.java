// Stand-in for the web-deployment plug-in's RemoteConnectionManager: no transfer connection can be opened here.
package com.jetbrains.plugins.webDeployment.connections;

import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import org.apache.commons.vfs2.FileSystemException;

/**
 * openConnection always throws FileSystemException here, where the plug-in's opens a server
 * connection.
 */
public class RemoteConnectionManager {
  private static final RemoteConnectionManager INSTANCE = new RemoteConnectionManager();

  public static RemoteConnectionManager getInstance() {
    return INSTANCE;
  }

  public RemoteConnection openConnection(Object owner, String title, Deployable deployable, FileTransferConfig.Origin origin,
                                         Object indicator, Object onClose) throws FileSystemException {
    throw new FileSystemException("No file transfer in the stand-in host: " + title);
  }
}
