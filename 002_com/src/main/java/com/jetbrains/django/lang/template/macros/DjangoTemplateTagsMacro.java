/*
 * Supplies live-template macro variants from the load-tags reference's completion variants for the
 * file.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.ref.DjangoLoadTagsReference;

import java.util.Collection;

public class DjangoTemplateTagsMacro extends DjangoMacroBase {
  @Override
  public String getName() {
    return "djangoTemplateTags";
  }

  @Override
  protected Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset) {
    // The offset is ignored, so the variants depend only on the file.
    return DjangoLoadTagsReference.getTagsCompletionVariants(psiFile);
  }
}
