// Stand-in for the IDE host's CoverageHelper: starts a suite for a coverage run and takes its data in when the
// process ends; keeps a configuration's coverage settings in XML.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import java.io.File;
import org.jdom.Element;

public final class CoverageHelper {
  private CoverageHelper() {
  }

  public static void resetCoverageSuit(RunConfiguration configuration) {
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    if (coverageConfiguration == null || coverageConfiguration.getCoverageRunner() == null) return;
    String path = coverageConfiguration.getCoverageFilePath();
    CoverageSuite suite = coverageConfiguration.getCoverageEngine().createCoverageSuite(
      coverageConfiguration.getCoverageRunner(), configuration.getName(), new DefaultCoverageFileProvider(new File(path)),
      coverageConfiguration);
    coverageConfiguration.setCurrentCoverageSuite(suite);
  }

  public static void attachToProcess(RunConfiguration configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    resetCoverageSuit(configuration);
    if (!(runnerSettings instanceof CoverageRunnerData)) return;
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        CoverageDataManagerImpl.processGatheredCoverage(configuration);
      }
    });
  }

  public static void doReadExternal(RunConfiguration configuration, Element element) {
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    if (coverageConfiguration != null) coverageConfiguration.readExternal(element);
  }

  public static void doWriteExternal(RunConfiguration configuration, Element element) {
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    if (coverageConfiguration != null) coverageConfiguration.writeExternal(element);
  }
}
