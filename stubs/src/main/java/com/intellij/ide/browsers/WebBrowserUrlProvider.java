// Stand-in for the IDE host's WebBrowserUrlProvider (extension point webBrowserUrlProvider): the URL a file opens at.
package com.intellij.ide.browsers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

public abstract class WebBrowserUrlProvider {
  public boolean canHandleElement(OpenInBrowserRequest request) {
    return false;
  }

  protected Url getUrl(OpenInBrowserRequest request, VirtualFile file) {
    return null;
  }
}
