/*
 * Live-template macro whose variants come from the load-tags reference's completion list for the
 * file; the start offset is ignored, so caret position does not change the list.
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
    return DjangoLoadTagsReference.getTagsCompletionVariants(psiFile);
  }
}
