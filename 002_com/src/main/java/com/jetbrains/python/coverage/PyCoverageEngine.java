/*
 * Connects Python run configurations to the IDE's coverage framework. It decides which
 * configurations can run with coverage and builds their coverage settings. It also creates suites
 * that record the configuration's working directory and project, and marks Python files for editor
 * coverage. Report generation is always offered and is handed to PyCoverageUtil.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Coverage of Python run configurations (those that allow coverage runs): their coverage settings, suites that
 * remember the run's working directory, Python files in the editor, and the HTML report made by coverage.py.
 */
public class PyCoverageEngine extends CoverageEngine {
  @Override
  public boolean isApplicableTo(@NotNull RunConfiguration conf) {
    // A configuration qualifies only when it is a Python run configuration that itself allows
    // running with coverage.
    return conf instanceof AbstractPythonRunConfiguration && ((AbstractPythonRunConfiguration<?>)conf).canRunWithCoverage();
  }

  @Override
  public boolean canHavePerTestCoverage(@NotNull RunConfiguration conf) {
    // Per-test coverage is never offered for Python.
    return false;
  }

  @NotNull
  @Override
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfiguration conf) {
    // The cast relies on this engine having been chosen by isApplicableTo for a Python run
    // configuration.
    return new PyCoverageEnabledConfiguration((AbstractPythonRunConfiguration<?>)conf, this);
  }

  @Override
  public CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner,
                                           @NotNull String name,
                                           @NotNull CoverageFileProvider coverageDataFileProvider,
                                           @NotNull CoverageEnabledConfiguration config) {
    // The working directory is read from the run configuration and kept in the suite; with the
    // project it is passed on to PyCoverageSuite.
    final AbstractPythonRunConfiguration<?> configuration = (AbstractPythonRunConfiguration<?>)config.getConfiguration();
    // The suite is stamped with the current time. Its two boolean flags are false, and test-folder
    // tracking follows the coverage settings.
    return new PyCoverageSuite(name, coverageDataFileProvider, System.currentTimeMillis(), false, false, config.isTrackTestFolders(),
                               covRunner, configuration.getWorkingDirectory(), this, configuration.getProject());
  }

  @Override
  public CoverageSuite createEmptyCoverageSuite(@NotNull CoverageRunner coverageRunner) {
    // An empty suite knows only its engine.
    return new PyCoverageSuite(this);
  }

  @NotNull
  @Override
  public String getPresentableText() {
    return "Python Coverage";
  }

  @Override
  public boolean coverageEditorHighlightingApplicableTo(@NotNull PsiFile psiFile) {
    // Coverage highlighting is shown only in Python files.
    return psiFile instanceof PyFile;
  }

  @Override
  public boolean acceptedByFilters(@NotNull PsiFile psiFile, @NotNull CoverageSuitesBundle suite) {
    // Only Python files pass the suite filters, whatever the suite.
    return psiFile instanceof PyFile;
  }

  @Override
  public boolean isReportGenerationAvailable(@NotNull Project project, DataContext dataContext, @NotNull CoverageSuitesBundle currentSuite) {
    // Reports can always be generated, whatever the suite or context.
    return true;
  }

  @Override
  public void generateReport(@NotNull Project project, DataContext dataContext, @NotNull CoverageSuitesBundle currentSuite) {
    PyCoverageUtil.generateReport(project, dataContext, currentSuite);
  }
}
