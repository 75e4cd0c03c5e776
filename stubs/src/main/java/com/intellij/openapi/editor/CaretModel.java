// Stand-in for the IDE host's CaretModel: the caret offset of an editor.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  default VisualPosition getVisualPosition() {
    return null;
  }

  default Caret getCurrentCaret() {
    return null;
  }
}
