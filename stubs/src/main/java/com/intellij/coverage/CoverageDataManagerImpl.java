// Stand-in for the IDE host's CoverageDataManagerImpl: shows the suite a finished coverage run gathered.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;

public class CoverageDataManagerImpl extends CoverageDataManager {
  public static void processGatheredCoverage(RunConfiguration configuration) {
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageSuite suite = coverageConfiguration == null ? null : coverageConfiguration.getCurrentCoverageSuite();
    if (suite == null) return;
    CoverageSuitesBundle bundle = new CoverageSuitesBundle(suite);
    bundle.getCoverageData();
    getInstance(configuration.getProject()).chooseSuitesBundle(bundle);
  }
}
