package com.jetbrains.pythonpro.example;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;

import java.lang.reflect.Method;
import java.util.List;

/**
 * {@code open-in-browser <path> [interpreter]}: "Open in Browser" on a file: each registered URL provider that can
 * handle it and the URL it gives (none where it finds no running server). On a Django project folder (its module has
 * the Django facet found on opening), the "Django Server" configuration runs meanwhile, as live-preview starts it but
 * on the configuration's default host, with the interpreter (default /usr/bin/python3) as the project SDK.
 */
final class BrowserView {
  private BrowserView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    VirtualFile virtualFile = project.getBaseDir().findFileByRelativePath(args.get(0));
    // A directory is reported the same way as a missing path.
    if (virtualFile == null || virtualFile.isDirectory()) {
      System.out.println("no such file: " + args.get(0));
      return;
    }
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    RunContentDescriptor server = null;
    // Only the first module is checked for the Django facet.
    if (DjangoFacet.getInstance(ModuleManager.getInstance(project).getModules()[0]) != null) {
      String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
      try {
        // The server runs while the providers are asked, so a provider that looks for a running
        // server can find it.
        server = LivePreviewView.startServer(project, DjangoServerView.djangoModule(project, interpreter), interpreter, null);
        System.out.println("server command line: " + ((OSProcessHandler)server.getProcessHandler()).getCommandLine());
      }
      catch (ExecutionException e) {
        System.out.println("server: cannot run: " + e.getMessage());
      }
    }
    try {
      OpenInBrowserRequest request = new OpenInBrowserRequest(file);
      // The extension point is looked up by name, and providers are asked in the order the host
      // lists them.
      for (WebBrowserUrlProvider provider : ExtensionPointName.<WebBrowserUrlProvider>create("com.intellij.webBrowserUrlProvider").getExtensionList()) {
        boolean handles = provider.canHandleElement(request);
        System.out.print(provider.getClass().getSimpleName() + ": handles " + handles);
        if (handles) {
          // The browser action asks the provider for the URL through its protected getUrl.
          Method getUrl = WebBrowserUrlProvider.class.getDeclaredMethod("getUrl", OpenInBrowserRequest.class, VirtualFile.class);
          getUrl.setAccessible(true);
          System.out.print(", URL " + getUrl.invoke(provider, request, file.getVirtualFile()));
        }
        System.out.println();
      }
    }
    finally {
      // The server is stopped even when a provider throws. The wait of up to 5000 ms lets the
      // process end before the method returns.
      if (server != null) {
        server.getProcessHandler().destroyProcess();
        server.getProcessHandler().waitFor(5000);
      }
    }
  }
}
