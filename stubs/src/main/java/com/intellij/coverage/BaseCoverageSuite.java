// Stand-in for the IDE host's BaseCoverageSuite: a suite's name, data file and runner; its data is read by the
// runner when first asked for; name, file and runner id are kept in XML.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.rt.coverage.data.ProjectData;
import java.io.File;
import org.jdom.Element;

public abstract class BaseCoverageSuite implements CoverageSuite {
  private String myName;
  private CoverageFileProvider myFileProvider;
  private CoverageRunner myRunner;
  private Project myProject;
  private ProjectData myData;

  protected BaseCoverageSuite() {
  }

  /**
   * This stub ignores the time stamp and the per-test, tracing and test-folder flags, which
   * IntelliJ's BaseCoverageSuite stores.
   */
  protected BaseCoverageSuite(String name, CoverageFileProvider fileProvider, long lastCoverageTimeStamp, boolean coverageByTestEnabled,
                              boolean tracingEnabled, boolean trackTestFolders, CoverageRunner coverageRunner, Project project) {
    myName = name;
    myFileProvider = fileProvider;
    myRunner = coverageRunner;
    myProject = project;
  }

  @Override public String getPresentableName() { return myName; }

  @Override public String getCoverageDataFileName() { return myFileProvider == null ? null : myFileProvider.getCoverageDataFilePath(); }

  @Override public CoverageRunner getRunner() { return myRunner; }

  @Override public Project getProject() { return myProject; }

  @Override
  public ProjectData getCoverageData() {
    if (myData == null && myRunner != null && myFileProvider != null && myFileProvider.ensureFileExists()) {
      myData = myRunner.loadCoverageData(new File(myFileProvider.getCoverageDataFilePath()), this);
    }
    return myData;
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    if (myName != null) element.setAttribute("NAME", myName);
    if (myFileProvider != null) element.setAttribute("FILE_PATH", myFileProvider.getCoverageDataFilePath());
    if (myRunner != null) element.setAttribute("RUNNER", myRunner.getId());
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    myName = element.getAttributeValue("NAME");
    String path = element.getAttributeValue("FILE_PATH");
    if (path != null) myFileProvider = new DefaultCoverageFileProvider(new File(path));
    String runnerId = element.getAttributeValue("RUNNER");
    for (CoverageRunner runner : CoverageRunner.EP_NAME.getExtensionList()) {
      if (runner.getId().equals(runnerId)) myRunner = runner;
    }
  }
}
