/*
 * Auto-completes Mako syntax as the user types, and only acts in files backed by
 * MakoFileViewProvider. Before a character is inserted, "{" typed after "$" becomes "{}" with the
 * caret between. After a character is typed, the document is committed and the token just before
 * the typed character is checked. A space after "% if", "for", "while" or "def" inserts a colon
 * and a matching "% end" line. A completed "<%doc>" gets "</%doc>", and ">" or "/" inside a tag or
 * call gets a closing tag or ">". STOP is returned whenever text was inserted.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoFileViewProvider;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoPsiElement;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;

import org.jetbrains.annotations.NotNull;

public class MakoBracesHandler extends TypedHandlerDelegate {

  /**
   * The caret is moved caretShift characters from the start of the inserted text. A shift of 1
   * puts it inside "{}", and 0 leaves it before the inserted text.
   */
  static void typeInStringAndMoveCaret(Editor editor, String text, int caretShift) {
    EditorModificationUtil.insertStringAtCaret(editor, text, true, caretShift);
  }

  @NotNull
  @Override
  public Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    if (file.getViewProvider() instanceof MakoFileViewProvider) {
      Document document = editor.getDocument();
      int offset = editor.getCaretModel().getOffset();
      CharSequence chars = document.getCharsSequence();

      // Returning STOP drops the typed "{" itself, since "{}" replaces it. The offset check keeps
      // charAt from reading index -1.
      if (offset > 0 && chars.charAt(offset-1) == '$' && c == '{') {
        String interpolation = "{}";
        typeInStringAndMoveCaret(editor, interpolation, 1);
        return Result.STOP;
      }
    }

    return Result.CONTINUE;
  }

  @NotNull
  public Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (file.getViewProvider() instanceof MakoFileViewProvider) {
      int offset = editor.getCaretModel().getOffset();
      Document document = editor.getDocument();
      // The commit is needed so that findElementAt sees the character that was just typed.
      PsiDocumentManager.getInstance(project).commitDocument(document);

      // The typed character sits at offset-1, so offset-2 is the last character before it.
      PsiElement token = file.findElementAt(offset-2);
      if (token == null) return Result.CONTINUE;
      CharSequence chars = document.getCharsSequence();
      ASTNode tokenNode = token.getNode();
      if(offset > 0 && tokenNode != null && tokenNode.getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
        String name = tokenNode.getText().substring(1).trim();
        if (!"if".equals(name) && !"for".equals(name) && !"while".equals(name) && !"def".equals(name))
          return Result.CONTINUE;

        // Counts the spaces between "%" and the keyword, scanning back from just before the
        // keyword. For "% if" with a space typed, offset is 5, so the scan checks index 1, which
        // is a space, then index 0, which is "%", giving counter 1.
        int counter = 0;
        int index = offset-counter-name.length()-2;
        while (index >=0 && chars.charAt(index) == ' ') {
          counter++;
          index = offset-counter-name.length()-2;
        }
        if (index >= 0 && chars.charAt(index) == '%' && c == ' ') {
          // The visual column minus the token length and the typed space gives the indent of the
          // opening line, so the end line lines up with it.
          int space = editor.getCaretModel().getVisualPosition().column - token.getTextLength() - 1;
          String spaceString = (space <= 0) ? "" : StringUtil.repeatSymbol(' ', space);
          // For "% if " this inserts ":", a newline and "% endif" with the same inner spacing. The
          // caret stays before ":" so the condition can be typed there.
          String interpolation = ":" + "\n" + spaceString + "%" + StringUtil.repeatSymbol(' ', counter) + "end" + name ;
          typeInStringAndMoveCaret(editor, interpolation, 0);
          return Result.STOP;
        }
      }

      TextRange tokenRange = token.getTextRange();
      // Fires when the typed ">" completed exactly "<%doc>" at the start of a comment that is not
      // yet closed.
      if (token instanceof PsiComment && !StringUtil.endsWith(token.getText(), "</%doc>") &&
          document.getText().substring(tokenRange.getStartOffset(), offset).equals("<%doc>")) {
        typeInStringAndMoveCaret(editor, "</%doc>", 0);
        return Result.STOP;
      }
      MakoPsiElement tag = PsiTreeUtil.getParentOfType(token, MakoTag.class, MakoCall.class);
      MakoPsiElement tagAttribute = PsiTreeUtil.getParentOfType(token, MakoTagAttribute.class);
      // Acts only outside an attribute, or right after an attribute's end, so ">" or "/" inside an
      // attribute value is left alone.
      if  ( (tagAttribute == null ||  offset - 1 == tagAttribute.getTextRange().getEndOffset()) && tag != null) {
        String name = tag.getName();
        if (StringUtil.isEmptyOrSpaces(name)) return Result.CONTINUE;
        if (tag instanceof MakoCall) {
          // Calls are closed with their qualified name rather than their plain name.
          name = ((MakoCall)tag).getQualifiedName();
        }
        // A ">" not preceded by "/" ends a start tag, so the closing tag is appended after the
        // caret. A "/" not preceded by "<" begins a self-closing end, so ">" is added and the
        // caret moves past it.
        if (offset > 1 && c == '>' && chars.charAt(offset - 2) != '/') {

          typeInStringAndMoveCaret(editor, "</%"+name+">",0);
          return Result.STOP;
        }
        else if (offset > 1 && c == '/' && chars.charAt(offset - 2) != '<') {
          typeInStringAndMoveCaret(editor, ">", 1);
          return Result.STOP;
        }
      }
    }
    return Result.CONTINUE;

  }

}
