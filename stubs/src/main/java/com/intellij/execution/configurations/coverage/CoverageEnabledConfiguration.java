// Stand-in for the IDE host's CoverageEnabledConfiguration: a run configuration's coverage settings (runner,
// data file, current suite), made by the coverage engine that applies to it.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.application.PathManager;
import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import org.jdom.Element;

public abstract class CoverageEnabledConfiguration {
  private static final Map<RunConfiguration, CoverageEnabledConfiguration> CONFIGURATIONS = new WeakHashMap<>();
  private final RunConfiguration myConfiguration;
  private final CoverageEngine myEngine;
  private CoverageRunner myRunner;
  private boolean myTrackTestFolders;
  private String myCoverageFilePath;
  private CoverageSuite myCurrentSuite;

  protected CoverageEnabledConfiguration(RunConfiguration configuration, CoverageEngine engine) {
    myConfiguration = configuration;
    myEngine = engine;
  }

  public static synchronized CoverageEnabledConfiguration getOrCreate(RunConfiguration configuration) {
    CoverageEnabledConfiguration result = CONFIGURATIONS.get(configuration);
    if (result == null) {
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
        if (engine.isApplicableTo(configuration)) {
          result = engine.createCoverageEnabledConfiguration(configuration);
          CONFIGURATIONS.put(configuration, result);
          break;
        }
      }
    }
    return result;
  }

  public RunConfiguration getConfiguration() { return myConfiguration; }

  public CoverageEngine getCoverageEngine() { return myEngine; }

  public CoverageRunner getCoverageRunner() { return myRunner; }

  public void setCoverageRunner(CoverageRunner runner) {
    myRunner = runner;
    myCoverageFilePath = null;
  }

  public boolean isTrackTestFolders() { return myTrackTestFolders; }

  public void setTrackTestFolders(boolean trackTestFolders) { myTrackTestFolders = trackTestFolders; }

  public CoverageSuite getCurrentCoverageSuite() { return myCurrentSuite; }

  /** The suite keeps its run's data file; the next run writes a new one. */
  public void setCurrentCoverageSuite(CoverageSuite suite) {
    myCurrentSuite = suite;
    myCoverageFilePath = null;
  }

  /** The data file of the coming run: a new one for each run, so that a run that writes none shows no data. */
  public String getCoverageFilePath() {
    if (myCoverageFilePath == null && myRunner != null) {
      File folder = new File(PathManager.getSystemPath(), "coverage");
      folder.mkdirs();
      String name = (myConfiguration.getProject().getName() + "$" + myConfiguration.getName()).replaceAll("[^\\w$.-]", "_");
      myCoverageFilePath = new File(folder, name + "@" + System.nanoTime() + "." + myRunner.getDataFileExtension()).getPath();
    }
    return myCoverageFilePath;
  }

  public void readExternal(Element element) {
    myTrackTestFolders = Boolean.parseBoolean(element.getAttributeValue("track_test_folders"));
    String runnerId = element.getAttributeValue("runner");
    for (CoverageRunner runner : CoverageRunner.EP_NAME.getExtensionList()) {
      if (runner.getId().equals(runnerId)) setCoverageRunner(runner);
    }
  }

  public void writeExternal(Element element) {
    if (myTrackTestFolders) element.setAttribute("track_test_folders", "true");
    if (myRunner != null) element.setAttribute("runner", myRunner.getId());
  }
}
