// Stand-in for the IDE host's GithubDownloadUtil: downloads a project template. The stand-in downloads nothing.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.project.Project;
import com.intellij.platform.templates.github.GeneratorException;

import java.io.File;

public final class GithubDownloadUtil {
  private GithubDownloadUtil() {
  }

  public static void downloadContentToFileWithProgressSynchronously(Project project, String url, String progressTitle, File outputFile,
                                                                    String userName, String repositoryName, boolean retryOnError)
    throws GeneratorException {
    throw new GeneratorException("the stand-in host downloads nothing: " + url);
  }
}
