// Stand-in for the IDE host's DefaultCoverageFileProvider: a coverage data file on the local disk.
package com.intellij.coverage;

import java.io.File;

public class DefaultCoverageFileProvider implements CoverageFileProvider {
  private final File myFile;

  public DefaultCoverageFileProvider(File file) {
    myFile = file;
  }

  @Override public String getCoverageDataFilePath() { return myFile.getPath(); }

  @Override public boolean ensureFileExists() { return myFile.exists(); }

  @Override public boolean isValid() { return myFile.exists(); }
}
