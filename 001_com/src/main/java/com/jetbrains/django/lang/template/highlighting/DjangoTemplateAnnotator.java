/*
 * Gives the word from inside a load tag and the word with inside an include tag the Django keyword
 * text attributes. It does this through a silent INFORMATION annotation on whatever element the
 * annotator is visiting. Both checks run for every element, and at most one can match because the
 * keywords differ.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.Jinja2TemplateUtil;
import com.jetbrains.jinja2.template.highlighting.Jinja2TemplateHighlighterColors;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    annotateKeywordInTag(element, holder, "from", "load");
    annotateKeywordInTag(element, holder, "with", "include");
  }

  /**
   * Matches only when the element's whole text equals the keyword exactly and the nearest
   * enclosing Django tag, excluding the element itself, has the given tag name. The annotation is
   * created on the element currently being annotated.
   */
  private static void annotateKeywordInTag(PsiElement element, AnnotationHolder holder, String keyword, String tagName) {
    if (keyword.equals(element.getText())) {
      DjangoTagElementImpl parent = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
      if (parent != null && tagName.equals(Jinja2TemplateUtil.getTagName(parent))) {
        holder.newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(Jinja2TemplateHighlighterColors.DJANGO_KEYWORD).create();
      }
    }
  }
}
