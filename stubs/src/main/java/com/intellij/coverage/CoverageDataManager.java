// Stand-in for the IDE host's CoverageDataManager: the coverage suites bundle shown in a project.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoverageDataManager {
  private static final Map<Project, CoverageDataManager> INSTANCES = new ConcurrentHashMap<>();
  private volatile CoverageSuitesBundle myCurrent;

  public static CoverageDataManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new CoverageDataManagerImpl());
  }

  public CoverageSuitesBundle getCurrentSuitesBundle() {
    return myCurrent;
  }

  public void chooseSuitesBundle(CoverageSuitesBundle bundle) {
    myCurrent = bundle;
  }
}
