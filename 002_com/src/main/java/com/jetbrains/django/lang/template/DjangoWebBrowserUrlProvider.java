/*
 * Builds the URL used to open HTML or Django template files in a browser. When a running Django
 * development server is detected, the URL comes from DjangoWebUrlEvaluator; otherwise the built-in
 * web server's URL is used. The server port is found by scanning running processes for a
 * "manage.py" command line. canHandleElement accepts HTML and Django template files beyond what
 * the base class accepts, but only while such a port is found.
 */
package com.jetbrains.django.lang.template;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.xml.util.HtmlUtil;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.BuiltInWebBrowserUrlProvider;

public class DjangoWebBrowserUrlProvider extends BuiltInWebBrowserUrlProvider {
  @Nullable
  @Override
  protected final Url getUrl(@NotNull OpenInBrowserRequest request, @NotNull VirtualFile file) {
    int port = getRunningDjangoServerPort(request.getProject());
    if (port > 0) {
      // The path is evaluated for the request's PSI file rather than the VirtualFile argument.
      String url = DjangoWebUrlEvaluator.getInstance(request.getProject()).getDjangoUrlPath(request.getFile(), port);
      if (url != null) {
        return Urls.parseFromIdea(url);
      }
    }
    // Falls back when no server is running or no Django URL path is found for the file.
    return super.getUrl(request, file);
  }

  @Override
  public final boolean canHandleElement(@NotNull OpenInBrowserRequest request) {
    if (super.canHandleElement(request)) {
      return true;
    }

    PsiFile requestFile = request.getFile();

    // Only these two file kinds gain extra handling, and only while a server port is detected.
    if (HtmlUtil.isHtmlFile(requestFile) || requestFile.getFileType().equals(DjangoTemplateFileType.INSTANCE)) {
      int port = getRunningDjangoServerPort(request.getProject());
      if (port > 0) {
        return true;
      }
    }

    return false;
  }

  @Override
  protected final boolean isMyLanguage(@NotNull Language language) {
    // Every Python template language counts as handled, not only the Django one.
    return super.isMyLanguage(language) || language instanceof PythonTemplateLanguage;
  }

  private static int getRunningDjangoServerPort(Project project) {
    ProcessHandler[] processes = ExecutionManager.getInstance(project).getRunningProcesses();
    for (ProcessHandler process : processes) {
      if (process instanceof OSProcessHandler) {
        String commandLine = ((OSProcessHandler)process).getCommandLine();
        // The first process whose command line contains "manage.py" and ends in a number wins.
        if (commandLine != null && commandLine.contains("manage.py")) {
          try {
            return Integer.parseInt(commandLine.substring(commandLine.lastIndexOf(' ') + 1));
          }
          catch (NumberFormatException e) {
            // ignore
          }
        }
      }
    }
    // -1 means no server; callers test port > 0, so a parsed 0 is treated the same way.
    return -1;
  }
}
