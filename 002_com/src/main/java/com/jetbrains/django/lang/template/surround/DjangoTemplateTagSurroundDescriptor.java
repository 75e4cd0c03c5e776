/*
 * Decides which stretch of a template selection the tag surrounders may wrap, and offers those
 * surrounders. After whitespace trimming, a selection that starts at a variable opener and ends at
 * a variable closer is taken as it is. Otherwise, an end that lies inside a template tag must sit
 * on that tag's own opening or closing delimiter, and it is widened to the whole tag element. Any
 * other partial tag selection yields an empty array.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateTagSurroundDescriptor implements SurroundDescriptor {

  /**
   * Shared with the variable and XML descriptors, which return or merge this same array.
   */
  public static final Surrounder[] SURROUNDERS = new Surrounder[] {
    new DjangoTemplateIfSurrounder(),
    new DjangoTemplateForSurrounder(),
    new DjangoTemplateWithSurrounder(),
    new DjangoTemplateBlockSurrounder()
  };

  @NotNull
  public PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset) {
    final Pair<PsiElement, PsiElement> pair = DjangoSurroundUtil.findSurroundCandidates(file, startOffset, endOffset);
    PsiElement first = pair.first;
    PsiElement last = pair.second;
    if (first == null || last == null) {
      return PsiElement.EMPTY_ARRAY;
    }
    if (first.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_START &&
        last.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_END) {
      return new PsiElement[]{first, last};
    }
    DjangoTagElementImpl parent = PsiTreeUtil.getParentOfType(first, DjangoTagElementImpl.class);
    if (parent != null) {
      // A selection that starts in the middle of a tag is refused; one that starts on the tag
      // opener is widened to the enclosing tag element.
      if (first.getNode().getElementType() != DjangoTemplateTokenTypes.DJANGO_TAG_START) {
        return PsiElement.EMPTY_ARRAY;
      }
      first = PsiTreeUtil.getParentOfType(first, DjangoTagElementImpl.class);
    }
    parent = PsiTreeUtil.getParentOfType(last, DjangoTagElementImpl.class);
    if (parent != null) {
      // Likewise, an end inside a tag counts only on the tag's closing delimiter, and is then
      // widened to the enclosing tag.
      if (last.getNode().getElementType() != DjangoTemplateTokenTypes.DJANGO_TAG_END) {
        return PsiElement.EMPTY_ARRAY;
      }
      last = PsiTreeUtil.getParentOfType(last, DjangoTagElementImpl.class);
    }
    return first == null || last == null ? PsiElement.EMPTY_ARRAY : new PsiElement[]{first, last};
  }

  @NotNull
  public Surrounder[] getSurrounders() {
    return SURROUNDERS;
  }

  public boolean isExclusive() {
    return false;
  }
}
