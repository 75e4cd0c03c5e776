// Stand-in for the web-deployment plug-in's RemoteConnection: only what this plug-in calls.
package com.jetbrains.plugins.webDeployment.connections;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public interface RemoteConnection {
  FileObject resolveFile(String path) throws FileSystemException;
}
