/*
 * Supplies live-template completion for Django block names, picking variants from the block tag
 * that encloses the expression's start offset.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.ref.DjangoBlockReference;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;

import java.util.Collection;

public class DjangoBlockMacro extends DjangoMacroBase {
  @Override
  public String getName() {
    return "djangoBlock";
  }

  @Override
  protected Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset) {
    // Looks up the element in the Django template layer of the view provider, so a file mixing
    // several languages still yields a template element.
    PsiElement curElement = psiFile.getViewProvider().findElementAt(startOffset, DjangoTemplateLanguage.INSTANCE);
    // Stays null when no block tag encloses the offset, and is passed on as it is.
    Jinja2BlockTag curTag = PsiTreeUtil.getParentOfType(curElement, Jinja2BlockTag.class);
    return DjangoBlockReference.getBlockCompletionVariants(psiFile, curTag);
  }
}
