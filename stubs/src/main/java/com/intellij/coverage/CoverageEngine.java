// Stand-in for the IDE host's CoverageEngine: the registered coverage support of a language; makes a run
// configuration's coverage settings and suites, and the report.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(RunConfiguration conf);

  public abstract boolean canHavePerTestCoverage(RunConfiguration conf);

  public abstract CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfiguration conf);

  public abstract CoverageSuite createCoverageSuite(CoverageRunner covRunner, String name, CoverageFileProvider coverageDataFileProvider,
                                                   CoverageEnabledConfiguration config);

  public abstract CoverageSuite createEmptyCoverageSuite(CoverageRunner coverageRunner);

  public abstract String getPresentableText();

  public abstract boolean coverageEditorHighlightingApplicableTo(PsiFile psiFile);

  public abstract boolean acceptedByFilters(PsiFile psiFile, CoverageSuitesBundle suite);

  public boolean isReportGenerationAvailable(Project project, DataContext dataContext, CoverageSuitesBundle currentSuite) {
    return false;
  }

  public void generateReport(Project project, DataContext dataContext, CoverageSuitesBundle currentSuite) {
  }

  public static String getEditorTitle() {
    return "Code Coverage";
  }
}
