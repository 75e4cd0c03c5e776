// Stand-in for the web-deployment plug-in's IgnoreOverwritingStrategy: only what this plug-in overrides.
package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileObject;

public interface IgnoreOverwritingStrategy {
  Boolean ignoreLocalOverwriting(FileObject target);

  Boolean ignoreRemoteOverwriting(FileObject target);
}
