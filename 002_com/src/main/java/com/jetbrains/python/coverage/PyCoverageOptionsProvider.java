/*
 * Stores the project's Python coverage options as a persistent state component. The getters and
 * setters work on the Options object, which is also the state the platform saves and loads.
 */
package com.jetbrains.python.coverage;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The project's Python coverage options: whether the bundled coverage.py is used and whether branch coverage is
 * measured. Kept in the project's coverage settings.
 */
@State(name = "PyCoverageOptionsProvider", storages = @Storage("coverage.xml"))
public class PyCoverageOptionsProvider implements PersistentStateComponent<PyCoverageOptionsProvider.Options> {
  private Options myOptions = new Options();

  public static PyCoverageOptionsProvider getInstance(@NotNull Project project) {
    // One instance per project, obtained as a project service.
    return project.getService(PyCoverageOptionsProvider.class);
  }

  public boolean isUseBundledCoveragePy() {
    return myOptions.myUseBundledCoveragePy;
  }

  public void setUseBundledCoveragePy(boolean useBundledCoveragePy) {
    myOptions.myUseBundledCoveragePy = useBundledCoveragePy;
  }

  public boolean getBranchCoverage() {
    return myOptions.myBranchCoverage;
  }

  public void setBranchCoverage(boolean branchCoverage) {
    myOptions.myBranchCoverage = branchCoverage;
  }

  @Override
  public Options getState() {
    // The live Options object is returned, so values set through the setters are the ones saved.
    return myOptions;
  }

  @Override
  public void loadState(@NotNull Options state) {
    // Loaded state replaces the whole object, so values set earlier are discarded.
    myOptions = state;
  }

  public static class Options {
    /**
     * By default the bundled coverage.py is used and branch coverage is off.
     */
    public boolean myUseBundledCoveragePy = true;
    public boolean myBranchCoverage = false;
  }
}
