// Stand-in for the IDE host's EditorModificationUtil: typing text into an editor at its caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  /** Inserts the text at the caret and puts the caret caretShift characters after where the text starts. */
  public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, int caretShift) {
    // Overwrite mode is ignored here; the IDE overwrites the following characters when it is on.
    int offset = editor.getCaretModel().getOffset();
    editor.getDocument().insertString(offset, s);
    editor.getCaretModel().moveToOffset(offset + caretShift);
    return offset + caretShift;
  }
}
