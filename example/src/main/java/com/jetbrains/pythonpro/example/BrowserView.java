package com.jetbrains.pythonpro.example;

import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * {@code open-in-browser <path>}: "Open in Browser" on a file: each registered URL provider that can handle it and
 * the URL it gives (none where it finds no running server).
 */
final class BrowserView {
  private BrowserView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    OpenInBrowserRequest request = new OpenInBrowserRequest(file);
    for (WebBrowserUrlProvider provider : ExtensionPointName.<WebBrowserUrlProvider>create("com.intellij.webBrowserUrlProvider").getExtensionList()) {
      boolean handles = provider.canHandleElement(request);
      System.out.print(provider.getClass().getSimpleName() + ": handles " + handles);
      if (handles) {
        // The browser action asks the provider for the URL through its protected getUrl.
        Method getUrl = WebBrowserUrlProvider.class.getDeclaredMethod("getUrl", OpenInBrowserRequest.class, com.intellij.openapi.vfs.VirtualFile.class);
        getUrl.setAccessible(true);
        System.out.print(", URL " + getUrl.invoke(provider, request, file.getVirtualFile()));
      }
      System.out.println();
    }
  }
}
