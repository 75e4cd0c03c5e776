/*
 * Describes a coverage suite for Python runs that adds a working directory to the base suite data
 * and ties the suite to a PyCoverageEngine. writeExternal saves the directory as an attribute next
 * to the base fields, and readExternal restores it; both call the base method first. A null
 * directory is written as an empty string, and an empty or absent attribute is read back as null,
 * so null survives a save and restore.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.BaseCoverageSuite;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageFileProvider;
import com.intellij.coverage.CoverageRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyCoverageSuite extends BaseCoverageSuite {

  private String myWorkingDirectory;
  private final PyCoverageEngine myCoverageEngine;
  private static final String WORKING_DIRECTORY = "WORKING_DIRECTORY";


  /**
   * Sets only the engine. The working directory stays null until readExternal fills it.
   */
  public PyCoverageSuite(@NotNull PyCoverageEngine engine) {
    myCoverageEngine = engine;
  }

  public PyCoverageSuite(String name,
                         @Nullable CoverageFileProvider coverageDataFileProvider,
                         long lastCoverageTimeStamp,
                         boolean coverageByTestEnabled,
                         boolean tracingEnabled,
                         boolean trackTestFolders,
                         @Nullable CoverageRunner coverageRunner,
                         @Nullable String workingDirectory,
                         @NotNull PyCoverageEngine coverageEngine, Project project) {
    super(name, coverageDataFileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders, coverageRunner,
          project);
    myWorkingDirectory = workingDirectory;
    myCoverageEngine = coverageEngine;
  }

  @Nullable
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @NotNull
  @Override
  public CoverageEngine getCoverageEngine() {
    return myCoverageEngine;
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // notNullize turns a null directory into an empty string, so the attribute is always written.
    element.setAttribute(WORKING_DIRECTORY, StringUtil.notNullize(myWorkingDirectory));
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myWorkingDirectory = StringUtil.nullize(element.getAttributeValue(WORKING_DIRECTORY));
  }
}
