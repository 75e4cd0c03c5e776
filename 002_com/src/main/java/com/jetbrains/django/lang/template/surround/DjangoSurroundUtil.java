/*
 * Trims a selection to its first and last non-whitespace PSI elements so that surround descriptors
 * can judge what the selection covers. Either end of the returned pair is null when no element
 * exists at its offset, and callers check for that.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

public class DjangoSurroundUtil {

  private DjangoSurroundUtil() {}

  @NotNull
  public static Pair<PsiElement, PsiElement> findSurroundCandidates(PsiFile file, int startOffset, int endOffset) {
    PsiElement first = file.getViewProvider().findElementAt(startOffset);
    // endOffset is exclusive, so the last covered character is at endOffset - 1; for example, a
    // selection from 5 to 9 looks up the element at 8.
    PsiElement last = file.getViewProvider().findElementAt(endOffset - 1);
    if (first == null || last == null) {
      return Pair.create(first, last);
    }
    // Steps forward past one whitespace element at a time; if nothing follows, the whitespace
    // element itself is kept. These lookups use the file rather than the view provider.
    while (isWhitespace(first)) {
      startOffset = first.getTextRange().getEndOffset();
      PsiElement next = file.findElementAt(startOffset);
      if (next == null) {
        break;
      }
      first = next;
    }
    while (isWhitespace(last)) {
      endOffset = last.getTextRange().getStartOffset();
      PsiElement previous = file.findElementAt(endOffset - 1);
      if (previous == null) {
        break;
      }
      last = previous;
    }
    return Pair.create(first, last);
  }

  static boolean isWhitespace(PsiElement element) {
    return element instanceof PsiWhiteSpace;
  }
}
