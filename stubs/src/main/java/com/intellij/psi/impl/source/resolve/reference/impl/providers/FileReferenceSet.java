// Stand-in for the IDE host's FileReferenceSet: a path in an element's text split at '/' into FileReferences, each
// resolved in the directories the previous one resolved to (the default contexts first).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private List<FileReference> myReferences;

  public FileReferenceSet(String str, PsiElement element, int startInElement, Object provider, boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getPathString() {
    return myPathString;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    return Collections.emptyList();
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> true;
  }

  public List<FileReference> getReferences() {
    if (myReferences == null) {
      myReferences = new ArrayList<>();
      int start = 0;
      int index = 0;
      String path = myPathString;
      while (start <= path.length()) {
        int slash = path.indexOf('/', start);
        int end = slash < 0 ? path.length() : slash;
        if (end > start || slash < 0) {
          myReferences.add(createFileReference(new TextRange(myStartInElement + start, myStartInElement + end), index++,
                                               path.substring(start, end)));
        }
        if (slash < 0) break;
        start = slash + 1;
      }
    }
    return myReferences;
  }

  public PsiReference[] getAllReferences() {
    return getReferences().toArray(PsiReference.EMPTY_ARRAY);
  }
}
