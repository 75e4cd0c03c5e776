/*
 * Lets plain markup content in a Django template be wrapped in a variable or in any tag
 * surrounder. It accepts only files whose view provider is the Django template one and trims
 * whitespace from the selection. Both ends must then be the same kind of markup token: text data,
 * an attribute value or a name.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtil;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateVariableSurroundDescriptor implements SurroundDescriptor {

  public static final Surrounder[] SURROUNDERS = new Surrounder[] {
    new DjangoTemplateVariableSurrounder()
  };

  @NotNull
  public PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset) {
    if (!(file.getViewProvider() instanceof DjangoTemplateFileViewProvider)) {
      return PsiElement.EMPTY_ARRAY;
    }
    final Pair<PsiElement, PsiElement> pair = DjangoSurroundUtil.findSurroundCandidates(file, startOffset, endOffset);
    PsiElement first = pair.first;
    PsiElement last = pair.second;
    // Mixed kinds are refused; for example, a selection that starts in text data and ends in an
    // attribute value returns an empty array.
    if (first == null || last == null ||
        !bothHaveType(first, last, XmlTokenType.XML_DATA_CHARACTERS) &&
        !bothHaveType(first, last, XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) &&
        !bothHaveType(first, last, XmlTokenType.XML_NAME)
      ) {
      return PsiElement.EMPTY_ARRAY;
    }
    return new PsiElement[]{first, last};
  }

  private static boolean bothHaveType(PsiElement start, PsiElement end, IElementType elementType) {
    return start.getNode().getElementType() == elementType && end.getNode().getElementType() == elementType;
  }

  @NotNull
  public Surrounder[] getSurrounders() {
    // Tag surrounders come first in the merged array, followed by the variable surrounder.
    return ArrayUtil.mergeArrays(DjangoTemplateTagSurroundDescriptor.SURROUNDERS, SURROUNDERS);
  }

  public boolean isExclusive() {
    return false;
  }
}
