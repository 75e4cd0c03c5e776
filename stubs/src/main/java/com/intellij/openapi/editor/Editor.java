// Stand-in for the IDE host's Editor (no editor is opened here; null is passed where one would be).
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  /** No caret without an opened editor. */
  default CaretModel getCaretModel() {
    return null;
  }

  /** The file of the editor's document, where the editor was opened for one. */
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
  }
}
