// Stand-in for the IDE host's ZipUtil: unpacks a downloaded project template (the stand-in downloads none, so there
// is nothing to unpack).
package com.intellij.platform.templates.github;

import com.intellij.openapi.project.Project;

import java.io.File;

public final class ZipUtil {
  private ZipUtil() {
  }

  public static void unzipWithProgressSynchronously(Project project, String progressTitle, File zipArchive, File extractToDir,
                                                    boolean unwrapSingleTopLevelFolder) throws GeneratorException {
  }
}
