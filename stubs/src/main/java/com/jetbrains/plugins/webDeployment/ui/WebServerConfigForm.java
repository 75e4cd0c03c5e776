// Stand-in for the web-deployment plug-in's WebServerConfigForm: the private-key browse button of its SSH fields.
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import java.awt.event.ActionListener;

public final class WebServerConfigForm {
  private WebServerConfigForm() {
  }

  /** Browsing for a key file: no file chooser opens in the stand-in. */
  public static ActionListener createBrowseListenerForPrivateKey(TextFieldWithBrowseButton field) {
    return e -> { };
  }
}
