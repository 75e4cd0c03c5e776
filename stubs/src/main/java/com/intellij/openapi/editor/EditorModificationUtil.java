// Stand-in for the IDE host's EditorModificationUtil: text typed at the caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  /** Inserts the text at the caret and moves the caret by caretShift from the insertion point (if toMove). */
  public static int insertStringAtCaret(Editor editor, String text, boolean toProcessOverwriteMode, int caretShift) {
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, text);
    editor.getCaretModel().moveToOffset(offset + caretShift);
    return offset;
  }
}
