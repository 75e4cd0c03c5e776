// Stand-in for the IDE host's Editor: a document with a caret (EditorImpl); null is passed where no editor is opened.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();
}
