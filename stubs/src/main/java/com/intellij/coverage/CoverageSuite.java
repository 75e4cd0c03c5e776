// Stand-in for the IDE host's CoverageSuite: one set of coverage data, read by its runner.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;
import org.jdom.Element;

public interface CoverageSuite {
  String getPresentableName();

  String getCoverageDataFileName();

  CoverageRunner getRunner();

  CoverageEngine getCoverageEngine();

  Project getProject();

  ProjectData getCoverageData();

  void writeExternal(Element element);

  void readExternal(Element element);
}
