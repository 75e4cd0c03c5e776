// Stand-in for the IDE host's Editor: a document with a caret (EditorImpl is the plain one).
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();
}
