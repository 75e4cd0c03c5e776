/*
 * Removes the tag delimiters around the caret when a live template expands inside a Django
 * template file, so the expanded text is not wrapped in a second pair. Both deletions run in one
 * write action. The closing "%}" is removed first because it lies after the caret, so deleting it
 * leaves caretOffset valid for the later deletion before the caret.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.template.impl.TemplatePreprocessor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;

public class DjangoTemplatePreprocessor implements TemplatePreprocessor {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.lang.template.DjangoTemplatePreprocessor");

  @Override
  public void preprocessTemplate(final Editor editor, final PsiFile file, final int caretOffset, String textToInsert, final String templateText) {
    // Other file types, and templates with null or empty text, are left untouched.
    if (file instanceof DjangoTemplateFileImpl && templateText != null && !templateText.isEmpty()) {
      try {
        ApplicationManager.getApplication().runWriteAction((() -> {
          removeEnd(editor, caretOffset);
          removeStart(editor, caretOffset);
        }));
      } catch (IncorrectOperationException e) {
        LOG.error(e);
      }
    }
  }

  private static void removeStart(Editor editor, int caretOffset) {
    Document document = editor.getDocument();
    final int lineNumber = document.getLineNumber(caretOffset);
    final int lineStartOffset = document.getLineStartOffset(lineNumber);
    // Only the text from the start of the caret's line up to the caret is searched, so a "{%" on
    // an earlier line is never removed.
    String lineText = document.getText(TextRange.create(lineStartOffset, caretOffset));
    int lastOccurenceOfOpenTag = lineText.lastIndexOf("{%");
    if (lastOccurenceOfOpenTag == -1) {
      return;
    }

    int lastOccurenceOpenTagOffset = lineStartOffset + lastOccurenceOfOpenTag;
    // For a line "  {% if" with the caret at its end, "{%" sits at index 2, and "{% if" is
    // deleted, leaving the two spaces.
    document.deleteString(lastOccurenceOpenTagOffset, caretOffset);
  }

  private static void removeEnd(Editor editor, int caretOffset) {
    // end is the first offset at or after the caret that is neither a space nor a tab.
    final int end = CharArrayUtil.shiftForward(editor.getDocument().getCharsSequence(), caretOffset, " \t");
    String s = "%}";
    if (CharArrayUtil.regionMatches(editor.getDocument().getCharsSequence(), end, s)) {
      // The deletion starts one character before "%}". For "{% if %}" with the caret after "if",
      // this removes " %}".
      editor.getDocument().deleteString(end - 1, end + s.length());
    }
  }
}
