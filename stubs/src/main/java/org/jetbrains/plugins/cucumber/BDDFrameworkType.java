// Stand-in for the cucumber plug-in's BDDFrameworkType: the file type step definitions of a framework are written in.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.fileTypes.FileType;

public class BDDFrameworkType {
  private final FileType myFileType;
  private final String myAdditionalInfo;

  public BDDFrameworkType(FileType fileType, String additionalInfo) {
    myFileType = fileType;
    myAdditionalInfo = additionalInfo;
  }

  public FileType getFileType() {
    return myFileType;
  }

  public String getAdditionalInfo() {
    return myAdditionalInfo;
  }
}
