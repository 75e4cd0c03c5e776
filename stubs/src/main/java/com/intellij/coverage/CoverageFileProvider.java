// Stand-in for the IDE host's CoverageFileProvider: where a suite's coverage data file is.
package com.intellij.coverage;

public interface CoverageFileProvider {
  String getCoverageDataFilePath();

  boolean ensureFileExists();

  boolean isValid();
}
