// Stand-in for the IDE host's FakeFileType: a file type chosen by the file itself, not by its name.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(VirtualFile file);

  @Override
  public String getDefaultExtension() {
    return "";
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
