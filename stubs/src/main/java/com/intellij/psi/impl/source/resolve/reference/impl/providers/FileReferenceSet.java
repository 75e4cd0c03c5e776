// Stand-in for the IDE host's FileReferenceSet: a path string in an element cut at '/' into one FileReference per
// segment; the first segment is looked up in the default contexts, each later one in what the one before resolves to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;

  public FileReferenceSet(String str, PsiElement element, int startInElement, Object provider, boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public FileReference[] getAllReferences() {
    if (myReferences == null) {
      List<FileReference> references = new ArrayList<>();
      int start = 0;
      int index = 0;
      while (start <= myPathString.length()) {
        int end = myPathString.indexOf('/', start);
        if (end < 0) end = myPathString.length();
        references.add(createFileReference(new TextRange(myStartInElement + start, myStartInElement + end), index++,
                                           myPathString.substring(start, end)));
        start = end + 1;
      }
      myReferences = references.toArray(new FileReference[0]);
    }
    return myReferences;
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    PsiFileSystemItem directory = file == null ? null : file.getOriginalFile().getContainingDirectory();
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  public Collection<PsiFileSystemItem> getDefaultContexts() {
    return computeDefaultContexts();
  }

  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> true;
  }

  Condition<PsiFileSystemItem> completionFilter() {
    return getReferenceCompletionFilter();
  }
}
