// Stand-in for the IDE host's EditorModificationUtil: text typed into an editor at its caret.
package com.intellij.openapi.editor;

public final class EditorModificationUtil {
  private EditorModificationUtil() {
  }

  /** Inserts the text at the caret; with toMove, the caret goes caretShift characters past the insertion start. */
  public static void insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, int caretShift) {
    int offset = editor.getCaretModel().getOffset();
    String text = editor.getDocument().getText();
    editor.getDocument().setText(text.substring(0, offset) + s + text.substring(offset));
    editor.getCaretModel().moveToOffset(offset + caretShift);
  }
}
