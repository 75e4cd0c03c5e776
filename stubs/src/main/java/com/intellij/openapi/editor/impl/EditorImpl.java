// Stand-in for the IDE host's EditorImpl: a document with a caret, for typing into (no window).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

public class EditorImpl implements Editor {
  private final Document myDocument;
  private int myCaret;

  public EditorImpl(Document document, int caretOffset) {
    myDocument = document;
    myCaret = caretOffset;
  }

  @Override public Document getDocument() { return myDocument; }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override public int getOffset() { return myCaret; }

      @Override public void moveToOffset(int offset) { myCaret = offset; }
    };
  }
}
