/*
 * Flags web2py template tags with nothing between their delimiters: when a tag's first child is
 * the start token and its very next sibling is the end token, an error annotation is attached to
 * that end token.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import org.jetbrains.annotations.NotNull;

public class Web2PyAnnotator implements Annotator {
  public void annotate(@NotNull final PsiElement psiElement, @NotNull final AnnotationHolder holder) {
    if (psiElement instanceof Web2PyTag) {
      final PsiElement child = psiElement.getFirstChild();
      // Only the immediately following sibling is checked, so any token between the delimiters
      // keeps the tag from being reported.
      if (child.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_START) {
        final PsiElement element = child.getNextSibling();
        if (element != null && element.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
          holder.createErrorAnnotation(element, "Empty web2py tag.");
        }
      }
    }
  }
}
