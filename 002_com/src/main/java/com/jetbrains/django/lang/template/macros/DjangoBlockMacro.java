/*
 * Supplies live-template macro variants for Django block names, taken from the block reference's
 * completion list for the file and the block around the offset.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.ref.DjangoBlockReference;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;

import java.util.Collection;

public class DjangoBlockMacro extends DjangoMacroBase {
  @Override
  public String getName() {
    return "djangoBlock";
  }

  @Override
  protected Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset) {
    // The element is looked up in the Django template tree of the file's view provider, because
    // the file may hold several languages.
    final PsiElement curElement = psiFile.getViewProvider().findElementAt(startOffset, DjangoTemplateLanguage.INSTANCE);
    // The enclosing block tag is passed on as the context for the variants, and it is null when
    // the offset is outside any block.
    final DjangoBlockTag curTag = PsiTreeUtil.getParentOfType(curElement, DjangoBlockTag.class);
    return DjangoBlockReference.getBlockCompletionVariants(psiFile, curTag);
  }
}
