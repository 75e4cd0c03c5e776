// Stand-in for the IDE host's EditorImpl: a document with one caret (no window); the visual column is the offset
// from the line start.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;

public class EditorImpl implements Editor {
  private final Document myDocument;
  private int myOffset;

  public EditorImpl(Document document, int caretOffset) {
    myDocument = document;
    myOffset = caretOffset;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override public int getOffset() { return myOffset; }

      @Override public void moveToOffset(int offset) { myOffset = offset; }

      @Override
      public VisualPosition getVisualPosition() {
        String text = myDocument.getText().substring(0, myOffset);
        int lineStart = text.lastIndexOf('\n') + 1;
        // Tabs count as one column here; the IDE widens them to tab stops.
        return new VisualPosition((int)text.chars().filter(c -> c == '\n').count(), myOffset - lineStart);
      }
    };
  }
}
