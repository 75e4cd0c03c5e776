// Stand-in for the IDE host's FileTypeRegistry: the type of a file by its name.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return FileTypeManager.getInstance().getFileTypeByFileName(file.getName()) == type;
  }
}
