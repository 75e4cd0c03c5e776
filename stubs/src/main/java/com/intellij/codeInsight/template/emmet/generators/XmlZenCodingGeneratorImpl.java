// Stand-in for the IDE host's XmlZenCodingGeneratorImpl: only what this plug-in calls; a context is the
// generator's when the language of its file is.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

public class XmlZenCodingGeneratorImpl extends ZenCodingGenerator {
  @Override
  public boolean isMyContext(PsiElement context, boolean wrapping) {
    return isMyLanguage(context.getContainingFile().getLanguage());
  }

  protected boolean isMyLanguage(Language language) {
    return false;
  }
}
