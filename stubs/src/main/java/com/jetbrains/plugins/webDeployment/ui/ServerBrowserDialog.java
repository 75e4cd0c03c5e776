// Stand-in for the web-deployment plug-in's ServerBrowserDialog: browses a server's files (nothing to browse here).
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Only a label; getPath always gives null, unlike the plug-in's dialog, which returns the chosen
 * path.
 */
public class ServerBrowserDialog extends DialogWrapper {
  public ServerBrowserDialog(String title) {
    super(false);
    setTitle(title);
    init();
  }

  public ServerBrowserDialog(com.intellij.openapi.project.Project project, com.jetbrains.plugins.webDeployment.config.Deployable deployable,
                             String title, boolean foldersOnly, com.jetbrains.plugins.webDeployment.config.FileTransferConfig.Origin origin,
                             WebServerConfig.RemotePath initialPath) {
    this(title);
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel("No remote file browser in the stand-in host.");
  }

  public WebServerConfig.RemotePath getPath() {
    return null;
  }
}
