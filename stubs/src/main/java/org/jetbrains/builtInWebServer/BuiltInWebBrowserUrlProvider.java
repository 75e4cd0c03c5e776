// Stand-in for the IDE host's BuiltInWebBrowserUrlProvider: URLs of the built-in web server for files of its
// language (the stand-in runs no built-in server, so it gives no URL).
package org.jetbrains.builtInWebServer;

import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Url;
import com.intellij.xml.util.HtmlUtil;

public class BuiltInWebBrowserUrlProvider extends WebBrowserUrlProvider {
  @Override
  public boolean canHandleElement(OpenInBrowserRequest request) {
    return isFileOfMyLanguage(request.getFile());
  }

  protected boolean isFileOfMyLanguage(PsiFile psiFile) {
    return HtmlUtil.isHtmlFile(psiFile);
  }

  @Override
  protected Url getUrl(OpenInBrowserRequest request, VirtualFile file) {
    return null;
  }
}
