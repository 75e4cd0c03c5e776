// Stand-in for the IDE host's FileEditorManagerEvent: only what this plug-in reads.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public class FileEditorManagerEvent {
  private final VirtualFile myNewFile;

  public FileEditorManagerEvent(VirtualFile newFile) {
    myNewFile = newFile;
  }

  public VirtualFile getNewFile() {
    return myNewFile;
  }
}
