// Stand-in for the IDE host's FileReferenceSet: a path string in an element cut at '/' into one FileReference per
// segment; the first segment is looked up in the default contexts (the element's folder, or the file-system root for
// an absolute path), each later one in what the one before resolves to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import com.intellij.psi.PsiReference;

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

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public FileReference[] getAllReferences() {
    return getReferences().toArray(new FileReference[0]);
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  public boolean isAbsolutePathReference() {
    return myPathString.startsWith("/");
  }

  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    // An absolute path starts at the file-system root here; the IDE's FileReferenceSet starts it
    // at the roots its FileReferenceHelpers give the element's module.
    if (isAbsolutePathReference()) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath("/");
      PsiDirectory directory = root == null ? null : PsiManager.getInstance(myElement.getProject()).findDirectory(root);
      return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
    }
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

  public String getPathString() {
    return myPathString;
  }

  public List<FileReference> getReferences() {
    if (myReferences == null) {
      myReferences = reparse(myPathString, myStartInElement);
    }
    return myReferences;
  }

  /** The references of the path, one per segment, their ranges starting at startInElement. */
  protected List<FileReference> reparse(String path, int startInElement) {
    List<FileReference> references = new ArrayList<>();
    int start = 0;
    int index = 0;
    while (start <= path.length()) {
      int slash = path.indexOf('/', start);
      int end = slash < 0 ? path.length() : slash;
      if (end > start || slash < 0) {
        references.add(createFileReference(new TextRange(startInElement + start, startInElement + end), index++,
                                           path.substring(start, end)));
      }
      if (slash < 0) break;
      start = slash + 1;
    }
    return references;
  }

  public int getStartInElement() {
    return myStartInElement;
  }

  public FileReference getLastReference() {
    List<FileReference> references = getReferences();
    return references.isEmpty() ? null : references.get(references.size() - 1);
  }
}
