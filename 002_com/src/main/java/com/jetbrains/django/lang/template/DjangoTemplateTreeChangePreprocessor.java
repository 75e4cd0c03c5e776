/*
 * Hooks PSI tree changes in HTML files only, reporting any changed child in the Django template
 * language as lying outside a code block. The base class then records such changes as
 * out-of-code-block modifications rather than as changes inside code.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.PsiTreeChangePreprocessorBase;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTreeChangePreprocessor extends PsiTreeChangePreprocessorBase {

  public DjangoTemplateTreeChangePreprocessor(@NotNull PsiManager psiManager) {
    super(psiManager);
  }

  @Override
  protected boolean acceptsEvent(@NotNull PsiTreeChangeEventImpl event) {
    return event.getFile() instanceof HtmlFileImpl;
  }

  @Override
  protected boolean isOutOfCodeBlock(@NotNull PsiElement child) {
    return child.getLanguage() instanceof DjangoTemplateLanguage;
  }

}
