/*
 * Live-template macro offering each filter lookup element the tag library reports for the file;
 * the returned array is wrapped as a fixed-size list.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jinja2.model.TagLibrary;

import java.util.Arrays;
import java.util.Collection;

public class DjangoFilterMacro extends DjangoMacroBase {

  @Override
  public String getName() {
    return "djangoFilter";
  }

  @Override
  protected Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset) {
    return Arrays.asList(TagLibrary.getFilterLookUpElements(psiFile));
  }
}
