// Stand-in for the IDE host's DefaultFileTypeSpecificInputFilter: accepts files of the given types.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Arrays;
import java.util.List;

public class DefaultFileTypeSpecificInputFilter implements FileBasedIndex.InputFilter {
  private final List<FileType> myFileTypes;

  public DefaultFileTypeSpecificInputFilter(FileType... fileTypes) {
    myFileTypes = Arrays.asList(fileTypes);
  }

  public List<FileType> getFileTypes() {
    return myFileTypes;
  }

  @Override
  public boolean acceptInput(VirtualFile file) {
    // This stub checks the type here, while the host's acceptInput accepts every file and the
    // index applies the types itself.
    return myFileTypes.contains(file.getFileType());
  }
}
