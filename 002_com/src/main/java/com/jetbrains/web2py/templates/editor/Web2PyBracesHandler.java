/*
 * Auto-closes brackets in web2py templates as the user types, for files that are a Web2PyFile or
 * are served by Web2PyFileViewProvider. beforeCharTyped turns a second opening curly brace into a
 * full doubled-brace pair. charTyped adds a closing parenthesis or square bracket when the element
 * before the caret is a tag end token. Both return STOP after inserting text, so later handlers do
 * not process that keystroke too.
 */
package com.jetbrains.web2py.templates.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import org.jetbrains.annotations.NotNull;

public class Web2PyBracesHandler extends TypedHandlerDelegate {

  /**
   * The last argument is passed as the caret shift, counted from the start of the inserted text: 0
   * leaves the caret before the text, and 1 places it after its first character.
   */
  static void typeInStringAndMoveCaret(Editor editor, String s, int moveLeft) {
    EditorModificationUtil.insertStringAtCaret(editor, s, true, moveLeft);
  }

  @NotNull
  public Result beforeCharTyped(char charTyped, @NotNull Project project, @NotNull Editor editor,
                                @NotNull PsiFile file, @NotNull FileType fileType) {
    if (file instanceof Web2PyFile || file.getViewProvider() instanceof Web2PyFileViewProvider){
      Document doc = editor.getDocument();
      int offset = editor.getCaretModel().getOffset();
      CharSequence text = doc.getCharsSequence();
      // a second '{' completes the interpolation braces and leaves the caret inside them
      if (offset > 0 && text.charAt(offset - 1) == '{' && charTyped == '{' && (text.length() <= offset + 1 || text.charAt(offset + 1) != '}')) {
        String s = "{}}";
        // Because STOP suppresses the default insertion of the typed brace, the string supplies it
        // as its first "{", and shift 1 leaves the caret between "{{" and "}}".
        typeInStringAndMoveCaret(editor, s, 1);
        return Result.STOP;
      }
    }
    return Result.CONTINUE;
  }

  @NotNull
  public Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (file instanceof Web2PyFile || file.getViewProvider() instanceof Web2PyFileViewProvider) {
      final int offset = editor.getCaretModel().getOffset();
      final PsiElement brace = file.findElementAt(offset-1);
      // A null element, such as at a position outside the file, leaves the keystroke to the
      // default handling.
      if (brace == null) return Result.CONTINUE;
      if (brace.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
        String s = null;
        if (c == '(') {
          s = ")";
        }
        else if (c == '[') {
          s = "]";
        }
        if (s != null) {
          // Shift 0 keeps the caret before the inserted closing bracket, so typing continues
          // inside the pair.
          typeInStringAndMoveCaret(editor, s, 0);
          return Result.STOP;
        }
      }
    }
    return Result.CONTINUE;
  }
}
