// Stand-in for the IDE host's CoverageSuitesBundle: the suites shown together (their data is the first one's).
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;

public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(CoverageSuite suite) {
    mySuites = new CoverageSuite[]{suite};
  }

  public CoverageSuite[] getSuites() { return mySuites; }

  public CoverageEngine getCoverageEngine() { return mySuites[0].getCoverageEngine(); }

  public ProjectData getCoverageData() { return mySuites[0].getCoverageData(); }
}
