// Stand-in for the IDE host's CoverageRunner: the registered readers of coverage data files.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;
import java.io.File;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);

  public abstract String getPresentableName();

  public abstract String getId();

  public abstract String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(CoverageEngine engine);

  public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runnerClass.cast(runner);
    }
    return null;
  }
}
