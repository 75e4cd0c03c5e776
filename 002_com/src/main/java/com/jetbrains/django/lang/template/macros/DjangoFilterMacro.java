/*
 * Supplies live-template macro variants listing the filter lookup elements that the tag library
 * reports for the file.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.model.TagLibrary;

import java.util.Arrays;
import java.util.Collection;

public class DjangoFilterMacro extends DjangoMacroBase {
  @Override
  public String getName() {
    return "djangoFilter";
  }

  @Override
  protected Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset) {
    // The array is wrapped as a fixed-size list view, and the base class only reads it.
    return Arrays.asList(TagLibrary.getFilterLookUpElements(psiFile));
  }
}
