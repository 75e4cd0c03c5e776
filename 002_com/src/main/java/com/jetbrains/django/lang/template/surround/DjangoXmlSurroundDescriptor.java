/*
 * Offers the tag surrounders for selections in Django templates whose markup layer is an XML-based
 * language. It checks the view provider and its template data language, then trims whitespace from
 * the selection. The two ends are returned as they are, without checking their token kinds.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.lang.Language;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class DjangoXmlSurroundDescriptor implements SurroundDescriptor {

  @NotNull
  public PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset) {
    if (!(file.getViewProvider() instanceof DjangoTemplateFileViewProvider)) {
      return PsiElement.EMPTY_ARRAY;
    }
    Language templateDataLanguage = ((DjangoTemplateFileViewProvider)file.getViewProvider()).getTemplateDataLanguage();
    // The instanceof test also admits subclasses of XMLLanguage; files with any other data
    // language get nothing from this descriptor.
    if (!(templateDataLanguage instanceof XMLLanguage)) {
      return PsiElement.EMPTY_ARRAY;
    }
    Pair<PsiElement, PsiElement> pair = DjangoSurroundUtil.findSurroundCandidates(file, startOffset, endOffset);
    // The ends may be null here; like the other descriptors, return an empty array in that
    // case.
    if (pair.first == null || pair.second == null) {
      return PsiElement.EMPTY_ARRAY;
    }
    return new PsiElement[]{pair.first, pair.second};
  }

  @NotNull
  public Surrounder[] getSurrounders() {
    // Only the tag surrounders are offered here, not the variable surrounder.
    return DjangoTemplateTagSurroundDescriptor.SURROUNDERS;
  }

  public boolean isExclusive() {
    return false;
  }
}
